package com.fenvetor.missouri;

final class Radio131486TrackInfoRunnable implements Runnable {
	
	final AudioItem item;
	final Radio131486 radio;
	
	Radio131486TrackInfoRunnable(Radio131486 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Same as the info listener given null info: only title and description come from the item, the rest
	 * are blank.
	 */
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.metadataTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
