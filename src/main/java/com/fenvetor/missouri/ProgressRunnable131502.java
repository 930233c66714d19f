/*
 * Keeps a Radio131502 screen's seek bar and time text in step with its audioService. Each run
 * reads getPosition once, formats it with TimeFormatter and hands it to setTimeText. It then
 * reposts the screen's progressUpdater one second later while playback continues. The view that
 * carries the repost is the seek bar when present, otherwise timeCurrentView.
 */
package com.fenvetor.missouri;

/**
 * Refreshes the elapsed time, and the seek bar when present. It reposts itself every second while
 * playback continues.
 */
final class ProgressRunnable131502
        implements
        Runnable
{

    final Radio131502 radio;

    ProgressRunnable131502(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void run()
    {
        // Returning early means no repost, so the loop stays stopped until progressUpdater is
        // posted again.
        if (radio.audioService == null)
            return;
        if (radio.seekBar != null)
        {
            // Read once per run, so the bar and the text always show the same value.
            int position = radio.audioService.getPosition();
            // A position of -1 shows "0:00". The bar still receives -1 as its progress.
            if (position != -1)
            {
                radio.seekBar.setProgress(
                        position);
                radio.setTimeText(
                        TimeFormatter.format(position));
            }
            else
            {
                radio.seekBar.setProgress(
                        position);
                radio.setTimeText(
                        "0:00");
            }
            // Reposting stops once playback stops, so a new start must post progressUpdater again.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(
                        radio.progressUpdater, 1000L);
        }
        else
        {
            // Without a seek bar, timeCurrentView carries the repeated posting instead.
            int position = radio.audioService.getPosition();
            if (position != -1)
                radio.setTimeText(
                        TimeFormatter.format(position));
            else
                radio.setTimeText(
                        "0:00");
            if (radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(
                        radio.progressUpdater, 1000L);
        }
    }
}
