/*
 * When file metadata arrives, closes the loading dialog and fills the activity's track-info fields
 * from the item and the result. Then it opens the track info dialog.
 */
package com.fenvetor.missouri;

/**
 * Callback that receives parsed file metadata (TrackInfo) from the parser.
 * Populates the track info dialog fields and displays them.
 */
final class TrackInfoCallback477 implements TrackInfoListener {
	final Radio131477 radio;
	final AudioItem item;

	TrackInfoCallback477(final Radio131477 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(final TrackInfo result) {
		radio.removeDialog(3);
		Radio131477.clearGettingTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year, so no values from an earlier track remain.
		if (result != null) {
			radio.trackInfoArtist = result.getArtist();
			radio.trackInfoAlbum = result.getAlbum();
			radio.trackInfoYear = result.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio131477.resetTrackInfoScroll(radio);
		// Set before showDialog(2). ClickDismiss477 and CancelDismiss477 clear it again.
		radio.showingTrackInfo = true;
		Radio131477.clearActiveTask(radio);
		radio.showDialog(2);
	}
}
