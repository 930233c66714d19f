package com.fenvetor.missouri;

/**
 * Runnable that populates the track info dialog fields with the item's
 * basic title and description and shows the track info dialog.
 */
final class TrackLoadTask477 implements Runnable {
	final Radio131477 radio;
	final AudioItem item;

	TrackLoadTask477(final Radio131477 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Radio131477.clearGettingTrackInfo(radio);
		Radio131477.clearActiveTask(radio);
		radio.trackInfoTitle = item.getTitle();
		// Only the title and description come from the item. The other fields are blanked so
		// values from an earlier item never show.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio131477.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
