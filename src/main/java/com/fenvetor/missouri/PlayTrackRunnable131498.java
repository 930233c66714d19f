/*
 * Carries an item and its StreamMetadata to Radio131498. When run, setTrackInfo fills the details,
 * the scroll goes back to the top and showingTrackInfo is set before the dialog opens.
 */
package com.fenvetor.missouri;

/**
 * Shows track info for a loaded track. Dialog 3 is discarded first, then dialog 2 is shown.
 */
final class PlayTrackRunnable131498
implements Runnable {
	final Radio131498 radio;
	final AudioItem item;
	final StreamMetadata track;
	PlayTrackRunnable131498(Radio131498 radio, AudioItem item, StreamMetadata track) { this.radio = radio; this.item = item; this.track = track; }
	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.setTrackInfo(this.item, this.track);
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
