/*
 * Receives the tags read for an AudioItem, fills the screen's track-info fields from them and from
 * the item, then opens dialog 2.
 */
package com.fenvetor.missouri;

final class AssetInfoCallback131481 implements TrackInfoListener {
	AssetInfoCallback131481(final Radio131481 screen, final AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	/**
	 * A null info still opens the track-info dialog, with artist, album and year left blank.
	 */
	public final void onTrackInfo(final TrackInfo info) {
		// Dialog 3 is discarded, so a later showDialog(3) builds it again.
		screen.removeDialog(3);
		screen.pendingItem = null;
		screen.trackInfoTitle = item.getTitle();
		if (info != null) {
			screen.trackInfoArtist = info.getArtist();
			screen.trackInfoAlbum = info.getAlbum();
			screen.trackInfoYear = info.getYear();
		}
		else {
			screen.trackInfoArtist = "";
			screen.trackInfoAlbum = "";
			screen.trackInfoYear = "";
		}
		// Shoutcast is always blank here.
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		// Set before dialog 2 opens; the dismiss listeners reset it.
		screen.showingTrackInfo = true;
		// Cleared along with pendingItem above, to mark the lookup finished.
		screen.trackInfoTask = null;
		screen.showDialog(2);
	}
	private final Radio131481 screen;
	private final AudioItem item;
}
