/*
 * Runnable built with a Radio131480, an item and its loaded metadata; run applies them through
 * applyTrackInfo and then swaps the dialogs, in that order.
 */
package com.fenvetor.missouri;

/**
 * Replaces dialog 3 with dialog 2 and fills it with the metadata loaded for this item.
 */
final class TrackLoadRunnable131480 implements Runnable {
	TrackLoadRunnable131480(final Radio131480 screen, final AudioItem item, final StreamMetadata track) {
		this.screen = screen;
		this.item = item;
		this.track = track;
	}
	public final void run() {
		screen.removeDialog(3);
		screen.applyTrackInfo(item, track);
		// Zero resets the saved scroll position so dialog 2 opens at its top, not where it was
		// last left.
		screen.scrollY = 0;
		// Set before dialog 2 opens; the dismiss and cancel listeners reset it.
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	private final Radio131480 screen;
	private final AudioItem item;
	private final StreamMetadata track;
}
