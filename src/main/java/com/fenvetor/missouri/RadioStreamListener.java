/*
 * Passes loaded metadata, along with the item captured at construction, to the activity's
 * scheduleMetadataUpdate.
 */
package com.fenvetor.missouri;

/**
 * TrackLoadCallback that hands loaded stream metadata back to Radio131500.
 */
final class RadioStreamListener implements TrackLoadCallback {
	final Radio131500 radio;
	final AudioItem item;
	
	RadioStreamListener(final Radio131500 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onLoaded(final StreamMetadata stream) {
		radio.scheduleMetadataUpdate(item, stream);
	}

	@Override
	public final void onError(final String url, final int statusCode) {
		final String message = "onError: " + statusCode + " for: " + url;
		
		// Only BAD_URI and NOT_A_STATUS_PAGE record the url in lastBadHtml. Any other status code
		// changes nothing.
		switch (statusCode) {
			case MetadataFetchTask.BAD_URI:
			case MetadataFetchTask.NOT_A_STATUS_PAGE:
				radio.lastBadHtml = url;
				break;
		}
	}
}
