package com.fenvetor.missouri;

/**
 * Runnable that shows the track info dialog with only the item's own details.
 */
final class ResetTrackInfoTask implements Runnable {
	final Radio131500 radio;
	final AudioItem item;
	
	ResetTrackInfoTask(final Radio131500 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same result as a null TrackInfo, but the task is cleared before the fields are set.
		radio.removeDialog(3);
		radio.gettingTrackItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";						
		// Only the item's own title and description survive. Every metadata field is blanked.
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
