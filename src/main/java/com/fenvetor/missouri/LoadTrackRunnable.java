package com.fenvetor.missouri;

final class LoadTrackRunnable implements Runnable {
	LoadTrackRunnable(final Radio131479 screen, final AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	/**
	 * Opens the track-info dialog with only title and description; the other metadata fields are blank.
	 */
	public final void run() {
		screen.removeDialog(3);
		screen.pendingItem = null;
		screen.pendingTask = null;
		screen.trackInfoTitle = item.getTitle();
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		// Set before dialog 2 opens; the dismiss listeners reset it.
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	private final Radio131479 screen;
	private final AudioItem item;
}
