/*
 * Task that replaces the track info dialog with one built from a single item, with only its title
 * and description filled in.
 */
package com.fenvetor.missouri;

final class ResetTrackInfoTask131501 implements Runnable {
	ResetTrackInfoTask131501(final Radio131501 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	final Radio131501 radio;
	final AudioItem item;
	
	@Override
	public final void run() {
		// Dialog 3 is removed and the old item and task are cleared before dialog 2 is shown at
		// the end.
		radio.removeDialog(3);	
		Radio131501.clearTrackInfoItem(radio);
		// The task is cleared before the fields are set, unlike in TrackInfoListener131501.
		Radio131501.clearTrackInfoTask(radio);
		// The item's title and description are read when the task runs, not when it is created.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";						
		// Only the title and description come from the item. All other fields are blanked.
		radio.trackInfoDescription = item.getDescription();
		Radio131501.resetScrollY(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);			
	}
}
