/*
 * Finishes a track info request on Radio131480. When the TrackInfo arrives it removes dialog 3,
 * copies title and description from the item and the tag fields from the info, clears pendingItem
 * and metadataTask, and opens dialog 2.
 */
package com.fenvetor.missouri;

final class InfoListenerImpl131480 implements TrackInfoListener {
	InfoListenerImpl131480(final Radio131480 screen, final AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	/**
	 * A null info still opens the track-info dialog, with artist, album and year left blank.
	 */
	public final void onTrackInfo(final TrackInfo info) {
		screen.removeDialog(3);
		// Cleared first so fields from an earlier track don't carry over.
		screen.pendingItem = null;
		screen.trackTitle = item.getTitle();
		if (info != null) {
			screen.trackArtist = info.getArtist();
			screen.trackAlbum = info.getAlbum();
			screen.trackYear = info.getYear();
		}
		else {
			screen.trackArtist = "";
			screen.trackAlbum = "";
			screen.trackYear = "";
		}
		screen.trackShoutcast = "";
		screen.trackDescription = item.getDescription();
		// The scroll goes back to 0, so the new track's text starts at the top.
		screen.scrollY = 0;
		// Set before dialog 2 opens; the dismiss listeners reset it.
		screen.showingTrackInfo = true;
		screen.metadataTask = null;
		screen.showDialog(2);
	}
	private final Radio131480 screen;
	private final AudioItem item;
}
