/*
 * Stores the item and its metadata through screen.setTrackInfo, resets the scroll offset to the
 * top, and replaces dialog id 3 with dialog id 2.
 */
package com.fenvetor.missouri;

final class TrackLoadRunnable implements Runnable {
	TrackLoadRunnable(final Radio131479 screen, final AudioItem item, final StreamMetadata track) {
		this.screen = screen;
		this.item = item;
		this.track = track;
	}
	public final void run() {
		screen.removeDialog(3);
		screen.setTrackInfo(item, track);
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	private final Radio131479 screen;
	private final AudioItem item;
	private final StreamMetadata track;
}
