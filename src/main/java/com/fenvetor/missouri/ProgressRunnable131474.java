/*
 * Refreshes the playback position display and, while the audio service is playing, posts itself
 * again one second later. With a seek bar both the bar and time text update; without one only the
 * time text, scheduled through the time view.
 */
package com.fenvetor.missouri;

final class ProgressRunnable131474
implements Runnable
{
    ProgressRunnable131474(Radio131474 radio)
    {
        this.radio = radio;
    }
	
    public final void run()
    {
        int pos;
        Radio131474 radio131474;
        // With no audio service nothing updates and the one-second chain stops.
        if (radio.audioService != null)
		{
            if (radio.seekBar != null)
			{
                pos = radio.audioService.getPosition();
                // A position of -1 shows as "0:00" instead of being formatted, though the seek bar
                // still receives -1.
                if (pos != -1)
				{
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(Radio131474.formatTime(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                radio131474 = radio;
                pos = radio.audioService.getPosition();
                if (pos != -1)
                    radio.setTimeText(Radio131474.formatTime(pos));
                else
                    radio.setTimeText("0:00");
				if (radio.audioService.isPlaying())
                    radio.timeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
	
	final Radio131474 radio;
}
