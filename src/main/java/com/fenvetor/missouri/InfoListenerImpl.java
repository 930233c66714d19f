/*
 * Receives fetched track info for one playlist item, copies it into the screen's trackInfo fields
 * with the scroll offset reset to 0, and swaps dialog id 3 for dialog id 2.
 */
package com.fenvetor.missouri;

final class InfoListenerImpl implements TrackInfoListener {
	InfoListenerImpl(final Radio131479 screen, final AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	public final void onTrackInfo(final TrackInfo info) {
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
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.pendingTask = null;
		screen.showDialog(2);
	}
	private final Radio131479 screen;
	private final AudioItem item;
}
