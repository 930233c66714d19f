/*
 * Runnable that reads the position from a Radio131480 screen's audio service and shows it on the
 * seek bar and time text. While playing, it reschedules screen.progressUpdater one second later.
 */
package com.fenvetor.missouri;

final class ProgressUpdater131480 implements Runnable {
	ProgressUpdater131480(final Radio131480 screen) {
		this.screen = screen;
	}
	public final void run() {
		if (screen.audioService != null) {
			if (screen.seekBar != null) {
				final int pos = screen.audioService.getPosition();
				// -1 means there is no position; the bar still gets -1, but the text shows 0:00.
				if (pos != -1) {
					screen.seekBar.setProgress(pos);
					screen.setTimeText(TimeFormatter.format(pos));
				}
				else {
					screen.seekBar.setProgress(pos);
					screen.setTimeText("0:00");
				}
				// Reposts itself every second only while playing, so pausing or stopping ends the
				// loop.
				if (screen.audioService.isPlaying()) {
					screen.seekBar.postDelayed(screen.progressUpdater, 1000L);
				}
			}
			else {
				// Without a seek bar only the time text is set, and timeView carries the repost,
				// so timeView must exist on this path.
				final int pos = screen.audioService.getPosition();
				if (pos != -1) {
					screen.setTimeText(TimeFormatter.format(pos));
				}
				else {
					screen.setTimeText("0:00");
				}
				if (screen.audioService.isPlaying()) {
					screen.timeView.postDelayed(screen.progressUpdater, 1000L);
				}
			}
		}
	}
	private final Radio131480 screen;
}
