/*
 * Applies loaded metadata to the activity, resets the info scroll offset and swaps dialog 3 for
 * dialog 2. The showing flag is set before dialog 2 opens.
 */
package com.fenvetor.missouri;

/**
 * Runnable that shows the track info dialog from loaded stream metadata.
 */
final class PlayTrackTask implements Runnable {
	final Radio131501 radio;
	final AudioItem item;
	final StreamMetadata stream;
	
	PlayTrackTask(final Radio131501 radio, final AudioItem item, final StreamMetadata stream) {
		this.radio = radio;
		this.item = item;
		this.stream = stream;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio131501.applyTrackInfo(radio, item, stream);	
		Radio131501.resetScrollY(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
