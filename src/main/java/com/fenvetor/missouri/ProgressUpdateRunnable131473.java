package com.fenvetor.missouri;

/**
 * Updates the position display once per second while playing.
 */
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
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00".
                if (i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // It reposts itself every 1000 ms only while playing. Once playback stops, the
                    // loop ends and must be restarted from outside.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else
            {
                // Without a seek bar, only the time text is updated, and the loop is driven by
                // currentTimeView.
                int j = radio.audioService.getPosition();
                if (j != -1)
                {
                    radio.setTimeText(TimeFormatter.format(j));
                } else
                {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                    return;
                }
            }
        }
    }

    final Radio131473 radio;
}
