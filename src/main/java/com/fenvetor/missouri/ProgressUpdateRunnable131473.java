/*
 * Shows the playback position as text, and on the seek bar when there is one, then reposts itself
 * every second while audio plays.
 */
package com.fenvetor.missouri;

final class ProgressUpdateRunnable131473
    implements Runnable
{

    ProgressUpdateRunnable131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // With no service, nothing is updated and no repost happens, so the loop ends.
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00, but the seek bar still receives -1.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Reposting only while playing ends the loop on pause or stop; other code must
                // post progressUpdater again to restart it.
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else
            {
                int position = radio.audioService.getPosition();
                if (position != -1)
                {
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // Without a seek bar the repost goes through currentTimeView, which must not
                    // be null on this path.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                    return;
                }
            }
        }
    }

    final Radio131473 radio;
}
