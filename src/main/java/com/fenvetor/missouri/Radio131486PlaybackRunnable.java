/*
 * Replaces dialog 3 with dialog 2: removes dialog 3, passes item and meta to radio.setTrackInfo,
 * sets showingTrackInfo and opens dialog 2 at the top.
 */
package com.fenvetor.missouri;

final class Radio131486PlaybackRunnable implements Runnable {
	
	final AudioItem item;
	final Radio131486 radio;
	final StreamMetadata meta;
	
	Radio131486PlaybackRunnable(Radio131486 radio, AudioItem item, StreamMetadata meta) {
		this.radio = radio;
		this.item = item;
		this.meta = meta;
	}
	
	/**
	 * Metadata is displayed and the scroll position reset before showDialog(2).
	 */
	public final void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, meta);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
