package com.fenvetor.missouri;

/**
 * Runnable that closes the loading dialog, applies the parsed track info,
 * and shows the track info dialog.
 */
final class PlayTrack478 implements Runnable {
	final Radio131478 radio;
	final AudioItem item;
	final StreamMetadata result;

	PlayTrack478(final Radio131478 radio, final AudioItem item, final StreamMetadata result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public void run() {
		// Dialog 3 goes before dialog 2 opens. The fields are filled before showing.
		radio.removeDialog(3);
		radio.applyTrackInfo(item, result);
		radio.updateTrackInfoFields();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
