package com.fenvetor.missouri;

final class PlayTrackTaskV3 implements Runnable {
	PlayTrackTaskV3(final Radio131502 radio, final AudioItem item, final StreamMetadata stream) {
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
		Radio131502.showTrackInfo(radio, item, stream);	
		Radio131502.refreshTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// The title is set after dialog 2 is already showing.
		Radio131502.setTrackTitle(radio, item.getId());
	}
}
