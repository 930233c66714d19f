/*
 * The fill and the scroll reset go through static Radio131477 methods that take the activity as
 * their first argument. The flag and dialog calls are made on the instance directly, and
 * showingTrackInfo is set before showDialog(2).
 */
package com.fenvetor.missouri;

/**
 * Runnable that closes the loading dialog, applies the stream's track info and shows the track info
 * dialog, written after PlayTrack478.
 */
final class PlayTrack477 implements Runnable {
	final Radio131477 radio;
	final AudioItem item;
	final StreamMetadata result;

	PlayTrack477(final Radio131477 radio, final AudioItem item, final StreamMetadata result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Radio131477.setTrackInfo(radio, item, result);
		Radio131477.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
