/*
 * Listener that writes one item's lookup result into Radio131492's shared track-info fields, then
 * replaces dialog 3 with dialog 2. The loader reference is cleared last, just before the dialog
 * shows.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131492 implements TrackInfoListener {

	private final Radio131492 radio;
	private final AudioItem item;
	
	TrackInfoCallback131492( Radio131492 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo( TrackInfo trackInfo )
	{
		// Closes dialog 3 and clears the pending item before showing dialog 2.
		radio.removeDialog( 3 );
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result shows the title and description with blank artist, album and year.
		if ( trackInfo != null ) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Shoutcast text is cleared on both branches, so no earlier value remains.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
		radio.trackInfoLoader = null;
		radio.showDialog( 2 );
	}
}
