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
	 * Metadata is displayed and layouts refreshed before showDialog(2), then the item key is
	 * logged.
	 */
	public final void run() {
		radio.removeDialog(3);
		radio.display(item, meta);
		radio.refreshInfoLayouts();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.logPackageDebugMessage(item.getKey());
	}
}
