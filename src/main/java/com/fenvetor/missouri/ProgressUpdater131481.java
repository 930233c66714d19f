/*
 * Runnable that reads a Radio131481 screen's playback position once per run and shows it on the
 * seek bar, when present, and on the time text.
 */
package com.fenvetor.missouri;

final class ProgressUpdater131481 implements Runnable {
	ProgressUpdater131481(final Radio131481 screen) {
		this.screen = screen;
	}
	public final void run() {
		if (screen.audioService != null) {
			final int pos = screen.audioService.getPosition();
			// -1 means there is no position; the bar still gets -1, but the text shows 0:00.
			if (screen.seekBar != null) {
				screen.seekBar.setProgress(pos);
			}
			screen.setTimeText((pos != -1) ? TimeFormatter.format(pos) : "0:00");
			// Reposts itself every second only while playing, so pausing or stopping ends the loop.
			if (screen.audioService.isPlaying()) {
				// The repost uses the seek bar when there is one and otherwise timeCurrentView,
				// which must then be non-null.
				if (screen.seekBar != null) {
					screen.seekBar.postDelayed(screen.progressUpdater, 1000L);
				}
				else {
					screen.timeCurrentView.postDelayed(screen.progressUpdater, 1000L);
				}
			}
		}
	}
	private final Radio131481 screen;
}
