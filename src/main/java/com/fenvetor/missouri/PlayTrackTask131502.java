/*
 * A Runnable holding one item and its loaded StreamMetadata for Radio131502; running it hands both
 * to fillTrackInfo, scrolls the details back to the top and flags them as showing.
 */
package com.fenvetor.missouri;

final class PlayTrackTask131502 implements Runnable {
	PlayTrackTask131502(final Radio131502 radio, final AudioItem item, final StreamMetadata stream) {
		this.radio = radio;
		this.item = item;
		this.stream = stream;
	}
	
	final Radio131502 radio;
	final AudioItem item;
	final StreamMetadata stream;
	
	@Override
	public final void run() {
		// Dialog 3 is removed before the track info is filled and dialog 2 is shown.
		radio.removeDialog(3);
		radio.fillTrackInfo(item, stream);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
