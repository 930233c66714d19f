/*
 * Receives the outcome of a track-info task for one AudioItem and copies it into Radio131500's
 * track-info fields, then swaps dialog 3 for dialog 2. Title and description always come from the
 * item and the rest from the TrackInfo. Clearing gettingTrackItem and trackInfoTask marks the
 * lookup as finished.
 */
package com.fenvetor.missouri;

/**
 * TrackInfoListener implementation for Radio131500.
 */
final class TrackInfoListener131500 implements TrackInfoListener {
	final Radio131500 radio;
	final AudioItem item;
	
	TrackInfoListener131500(final Radio131500 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		// Dialog 3 is removed before any field changes.
		radio.removeDialog(3);
		radio.gettingTrackItem = null;
		// The title comes from the item even when info is null, so dialog 2 always has one.
		radio.trackInfoTitle = item.getTitle();
		
		// A null info blanks artist, album and year rather than keeping earlier values.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
	
		// The shoutcast field is always blanked on this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The saved scroll position is reset before dialog 2 is shown.
		radio.trackInfoScrollY = 0;
		// The flag is set after every field is written and just before dialog 2 is shown.
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
