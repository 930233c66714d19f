/*
 * Listener that writes one item's lookup result into Radio131498's shared track-info fields, then
 * swaps dialog 3 for dialog 2. pendingItem is cleared first, and pendingTask only after the fields
 * are written.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131498
implements TrackInfoListener {
	final Radio131498 radio;
	final AudioItem item;
	TrackInfoCallback131498(Radio131498 radio, AudioItem item) { this.radio = radio; this.item = item; }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = this.item.getTitle();
		// Without track info, artist, album and year become empty. Title and description always
		// come from the item.
		if(trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// The Shoutcast field is always cleared, whether or not track info arrived.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = this.item.getDescription();
		// The text starts at the top, and showingTrackInfo is true before showDialog(2) runs.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}
}
