/*
 * Runnable that drops the activity's pendingItem and pendingTask references. It then swaps dialog
 * 3 for dialog 2, showing only the item's own title and description.
 */
package com.fenvetor.missouri;

/**
 * Shows the info dialog with only the item's title and description. Artist, album, year and
 * Shoutcast are left empty.
 */
final class ShowTrackInfoRunnable131498
implements Runnable {
	final Radio131498 radio;
	final AudioItem item;
	ShowTrackInfoRunnable131498(Radio131498 radio, AudioItem item) { this.radio = radio; this.item = item; }
	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.pendingItem = null;
		this.radio.pendingTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// The scroll offset is reset so the text starts at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
