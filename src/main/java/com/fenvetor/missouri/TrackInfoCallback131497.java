/*
 * Listener that takes one item's lookup result, writes Radio131497's shared track-info fields, and
 * swaps dialog 3 for dialog 2. It drops the pending item first and the task reference just before
 * the dialog opens.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131497
implements TrackInfoListener {
	final Radio131497 radio;
	final AudioItem item;
	TrackInfoCallback131497(Radio131497 radio, AudioItem item) { this.radio = radio; this.item = item; }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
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

		// The Shoutcast field is always cleared.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = this.item.getDescription();
		// The scroll reset and the flag are in place before showDialog(2) builds the dialog.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
