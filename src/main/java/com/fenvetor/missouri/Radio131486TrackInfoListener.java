/*
 * Handles fetched track info for item: it removes dialog 3 and clears trackInfoItem. It takes
 * title and description from the item and artist, album and year from info, writes them into
 * radio's trackInfo fields, then opens dialog 2.
 */
package com.fenvetor.missouri;

final class Radio131486TrackInfoListener implements TrackInfoListener {

	final AudioItem item;
	final Radio131486 radio;

	Radio131486TrackInfoListener(Radio131486 radioExtra, AudioItem item) {
		this.radio = radioExtra;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info gives empty strings, not nulls, for artist, album and year;
		// trackInfoShoutcast is blanked either way.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The fields are filled and the scroll position reset before the dialog shows them.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.metadataTask = null;
		radio.showDialog(2);
	}
}
