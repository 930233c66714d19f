/*
 * Links a metadata load for item back to radio: success hands the item and metadata on, and
 * failure can only record the source text.
 */
package com.fenvetor.missouri;

/**
 * Forwards loaded metadata for item to radio.postTrackInfo.
 */
final class Radio131486TrackLoadCallback implements TrackLoadCallback {

	final AudioItem item;
	final Radio131486 radio;
	
	Radio131486TrackLoadCallback(Radio131486 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(StreamMetadata meta) {
		radio.postTrackInfo(item, meta);
	}

	@Override
	public final void onError(String source, int errorCode) {
		final String msg = "onError: " + errorCode + " for: " + source;
		// Only BAD_URI and NOT_A_STATUS_PAGE store source in radio.lastBadHtml; every other error
		// code changes nothing.
		switch (errorCode) {
			case MetadataFetchTask.BAD_URI:
			case MetadataFetchTask.NOT_A_STATUS_PAGE:
				radio.lastBadHtml = source;
				break;
		}
	}
}
