/*
 * Runnable that closes dialog 3 and clears the activity's pending item and task. It then opens
 * dialog 2 after writing the shared fields the dialog reads.
 */
package com.fenvetor.missouri;

/**
 * Shows the info dialog with only the item's title and description. Artist, album, year and
 * Shoutcast are left empty.
 */
final class ShowTrackInfoRunnable131497
implements Runnable {
	final Radio131497 radio;
	final AudioItem item;
	ShowTrackInfoRunnable131497(Radio131497 radio, AudioItem item) { this.radio = radio; this.item = item; }
	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// The scroll offset goes back to 0 and showingTrackInfo is set before showDialog(2), so
		// both are in place when the dialog is built.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
