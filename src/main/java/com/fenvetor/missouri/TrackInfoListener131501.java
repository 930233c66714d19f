/*
 * Delivers a track-info result for one AudioItem to Radio131501: it closes dialog 3, fills the
 * activity's track-info fields and opens dialog 2. Title and description always come from the
 * item, and artist, album and year from the TrackInfo. The clearing and the scroll reset go
 * through the activity's static helpers.
 */
package com.fenvetor.missouri;

final class TrackInfoListener131501 implements TrackInfoListener {
	TrackInfoListener131501(final Radio131501 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	final Radio131501 radio;
	final AudioItem item;
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {					 
		// Dialog 3 is removed before the fields are rewritten.
		radio.removeDialog(3);	
		// The activity is passed in as an argument because the helper is static.
		Radio131501.clearTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		
		// A null trackInfo leaves artist, album and year blank, not stale.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
	
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The saved scroll position is reset before dialog 2 shows. The shoutcast field is always blank on this
		// path.
		Radio131501.resetScrollY(radio);
		radio.showingTrackInfo = true;
		// The task reference is cleared only after every field is written, just before dialog 2
		// opens.
		Radio131501.clearTrackInfoTask(radio);
		radio.showDialog(2);			
	}
}
