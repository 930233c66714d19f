package com.fenvetor.missouri;

/**
 * Runnable that updates the SeekBar progress and elapsed time display.
 * Keeps rescheduling itself while playback is active.
 */
final class ProgressTicker477 implements Runnable {
	final Radio131477 radio;

	ProgressTicker477(final Radio131477 radio) {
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
					Radio131477.showTimeText(radio, Radio131477.positionText(ms));
				} else {
					radio.seekBar.setProgress(ms);
					Radio131477.showTimeText(radio, "0:00");
				}

				// The task re-posts itself only while playing, so the one-second loop stops on
				// pause or stop and must be posted again to restart.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			} else {
				// Mini player view — just update time text
				final int ms = radio.audioService.getPosition();

				if (ms != -1) {
					Radio131477.showTimeText(radio, Radio131477.positionText(ms));
				} else {
					Radio131477.showTimeText(radio, "0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
				}
			}
		}
	}
}
