/*
 * Fills the screen's track-info fields from an AudioItem alone and opens dialog 2.
 */
package com.fenvetor.missouri;

final class AssetErrorRunnable131480 implements Runnable {
	AssetErrorRunnable131480(final Radio131480 screen, final AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	/**
	 * Opens the track-info dialog with only title and description; the other metadata fields are
	 * blank.
	 */
	public final void run() {
		// Removing dialog 3 makes it be built anew on its next show.
		screen.removeDialog(3);
		screen.pendingItem = null;
		// Clearing pendingItem and metadataTask marks that no lookup is running.
		screen.metadataTask = null;
		screen.trackTitle = item.getTitle();
		screen.trackArtist = "";
		screen.trackAlbum = "";
		screen.trackYear = "";
		screen.trackShoutcast = "";
		screen.trackDescription = item.getDescription();
		// Dialog 2 opens scrolled to the top.
		screen.scrollY = 0;
		// Set before dialog 2 opens; the dismiss listeners reset it.
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	private final Radio131480 screen;
	private final AudioItem item;
}
