package com.fenvetor.missouri;

final class Radio131485TrackInfoListener implements TrackInfoListener {

	final AudioItem item;
	final Radio131485 radio;

	Radio131485TrackInfoListener(Radio131485 radioExtra, AudioItem item) {
		this.radio = radioExtra;
		this.item = item;
	}
	
	@Override
	public final void onInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.clearMetadataTask();
		radio.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with artist, album and year left blank.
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
		radio.trackInfoLink = item.getUrl();
		// Fields are filled before refreshInfoLayouts so the layouts read the new values.
		radio.refreshInfoLayouts();
		radio.showingTrackInfo = true;
		radio.updateButtons();
		radio.showDialog(2);
	}
}
