package com.fenvetor.missouri;

/**
 * Runnable that updates the SeekBar progress and elapsed time display.
 * Keeps rescheduling itself while playback is active.
 */
final class ProgressTicker478 implements Runnable {
	final Radio131478 radio;

	ProgressTicker478(final Radio131478 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// Full player view — update SeekBar progress and text
				final int ms = radio.audioService.getPosition();

				// A position of -1 is treated as having no position, so the text falls back to
				// 0:00 rather than being formatted.
				if (ms != -1) {
					radio.seekBar.setProgress(ms);
					radio.setTimeText(Radio131478.formatTime(ms));
				} else {
					radio.seekBar.setProgress(ms);
					radio.setTimeText("0:00");
				}

				// The task re-posts itself only while playing, so the one-second loop stops on
				// pause or stop and must be posted again to restart.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				// Mini player view — just update time text
				final int ms = radio.audioService.getPosition();

				if (ms != -1) {
					radio.setTimeText(Radio131478.formatTime(ms));
				} else {
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
