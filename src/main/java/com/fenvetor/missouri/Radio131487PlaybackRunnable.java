/*
 * Replaces dialog 3 with dialog 2: removes dialog 3, passes item and meta to radio.applyTrackInfo,
 * sets showingTrackInfo and opens dialog 2 at the top.
 */
package com.fenvetor.missouri;

final class Radio131487PlaybackRunnable implements Runnable {
	
	final AudioItem item;
	final Radio131487 radio;
	final StreamMetadata meta;
	
	Radio131487PlaybackRunnable(Radio131487 radio, AudioItem item, StreamMetadata meta) {
		this.radio = radio;
		this.item = item;
		this.meta = meta;
	}
	
	/**
	 * Metadata is displayed and the scroll position reset before showDialog(2).
	 */
	public final void run() {
		radio.removeDialog(3);
		radio.applyTrackInfo(item, meta);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
