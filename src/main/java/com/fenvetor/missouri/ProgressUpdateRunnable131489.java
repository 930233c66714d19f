/*
 * Polls a Radio131489 screen's audioService once per run. It shows the position on the seek bar,
 * when present, and in the time text formatted by TimeFormatter. While playing, it reposts the
 * screen's progressUpdater after 1000 ms. A null service stops the chain with nothing updated.
 */
package com.fenvetor.missouri;

final class ProgressUpdateRunnable131489 implements Runnable
{
	final Radio131489 radio;
	
	ProgressUpdateRunnable131489(final Radio131489 radio)
	{
		this.radio = radio;
	}
	
	public void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				final int progress = radio.audioService.getPosition();
				// A position of -1 is shown as "0:00".
				if (progress != -1)
				{
					radio.seekBar.setProgress(progress);
					radio.setTimeText(TimeFormatter.format(progress));
				}
				else
				{
					// The seek bar still receives -1 as its progress here.
					radio.seekBar.setProgress(progress);
					radio.setTimeText("0:00");
				}
				
				// Reposts itself every second only while playing, so updates stop once playback
				// stops or pauses.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			}
			else
			{
				// Without a seek bar only the time text is updated, and the repost goes through
				// timeView.
				final int progress = radio.audioService.getPosition();
				if (progress != -1)
				{
					radio.setTimeText(TimeFormatter.format(progress));
				}
				else
				{
					radio.setTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying())
					radio.timeView.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
