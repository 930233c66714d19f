/*
 * Replaces dialog 3 with dialog 2 showing the item's track details, resetting the scroll first so
 * the text opens at its top.
 */
package com.fenvetor.missouri;

final class PlayTrackRunnable
implements Runnable {
	final Radio131497 radio; final AudioItem item; final StreamMetadata track;
	PlayTrackRunnable(Radio131497 radio, AudioItem item, StreamMetadata track) { this.radio = radio; this.item = item; this.track = track; }
	@Override
	public final void run() {
		this.radio.removeDialog(3);
		radio.setTrackInfo(this.item, this.track);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
