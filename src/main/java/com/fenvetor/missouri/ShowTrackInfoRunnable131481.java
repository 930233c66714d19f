/*
 * Runnable that fills the screen's track-info fields from an item and its stream metadata through
 * applyTrackMetadata. It then shows dialog 2 in place of dialog 3, with the scroll offset reset.
 */
package com.fenvetor.missouri;

final class ShowTrackInfoRunnable131481 implements Runnable {
	ShowTrackInfoRunnable131481(final Radio131481 screen, final AudioItem item, final StreamMetadata track) {
		this.screen = screen;
		this.item = item;
		this.track = track;
	}
	public final void run() {
		screen.removeDialog(3);
		screen.applyTrackMetadata(item, track);
		screen.trackInfoScrollY = 0;
		// Set before dialog 2 opens; the dismiss and cancel listeners reset it.
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	private final Radio131481 screen;
	private final AudioItem item;
	private final StreamMetadata track;
}
