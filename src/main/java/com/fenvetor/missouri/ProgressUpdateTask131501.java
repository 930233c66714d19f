/*
 * Runnable that refreshes a Radio131501 screen from its audio service. The position drives the
 * seek bar, when one is present, and the elapsed time, which is shown through the static helpers
 * showTime and formatPosition.
 */
package com.fenvetor.missouri;

/**
 * Runnable for updating progress bar with playback position.
 */
final class ProgressUpdateTask131501 implements Runnable {
	/**
	 * The screen whose service and views each run reads. The repost goes to
	 * radio.updateTimeRunnable, which need not be this object.
	 */
	final Radio131501 radio;
	
	ProgressUpdateTask131501(final Radio131501 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// No service means no update and no repost, so the loop ends here.
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// A position of -1 is shown as 0:00.
				final int currentPosition = radio.audioService.getPosition();
			
				if (currentPosition != -1) {
					radio.seekBar.setProgress(currentPosition);
					Radio131501.showTime(radio, Radio131501.formatPosition(currentPosition));
				} else {
					// The bar still receives -1 unchanged; only the text falls back.
					radio.seekBar.setProgress(currentPosition);
					Radio131501.showTime(radio, "0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					// Reposts itself every 1000 ms only while playing. Once playback stops, the
					// updates end.
					radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
				}
			} else {
				final int currentPosition = radio.audioService.getPosition();
				
				if (currentPosition != -1) {
					Radio131501.showTime(radio, Radio131501.formatPosition(currentPosition));
				} else {
					Radio131501.showTime(radio, "0:00");
				}
			
				if (radio.audioService.isPlaying()) {
					// With no seek bar, the time view carries the repost instead.
					radio.timeCurrentView.postDelayed(radio.updateTimeRunnable, 1000L);
				}	
			}
		}			
	}
}
