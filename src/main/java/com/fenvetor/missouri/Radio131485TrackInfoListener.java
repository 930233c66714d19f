/*
 * Handles fetched track info for item: it removes dialog 3 and clears the pending item. It takes
 * title and description from the item and artist, album and year from info, writes them into
 * radio's trackInfo fields, then opens dialog 2.
 */
package com.fenvetor.missouri;

final class Radio131485TrackInfoListener implements TrackInfoListener {

	final AudioItem item;
	final Radio131485 radio;

	Radio131485TrackInfoListener(Radio131485 radioExtra, AudioItem item) {
		this.radio = radioExtra;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year as empty strings rather than null;
		// trackInfoShoutcast is blanked in either case.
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
