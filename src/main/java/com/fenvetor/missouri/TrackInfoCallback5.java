package com.fenvetor.missouri;

final class TrackInfoCallback5 implements TrackInfoListener {

	private final Radio131492 radio;
	private final AudioItem item;
	
	TrackInfoCallback5( Radio131492 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onInfo( TrackInfo trackInfo )
	{
		// Closes dialog 3 and the progress before showing dialog 2.
		radio.removeDialog( 3 );
		Radio131492.hideProgress( radio );
		radio.trackInfoTitle = item.getTitle();
		// A null result shows the title and source with blank artist, album and year.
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
		radio.trackInfoShoutcast = "";
		radio.trackInfoSource = item.getSource();
    	Radio131492.refreshTrackInfoView( radio );
    	radio.showingTrackInfo = true;
		Radio131492.clearTrackInfo( radio );
		radio.showDialog( 2 );
	}
}
