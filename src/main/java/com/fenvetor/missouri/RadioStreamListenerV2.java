/*
 * Hands loaded metadata for the captured item to Radio131501.deliverTrackInfo. On a load error it
 * records the url only for the two bad-page codes.
 */
package com.fenvetor.missouri;

final class RadioStreamListenerV2 implements TrackLoadCallback {
RadioStreamListenerV2(final Radio131501 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	final Radio131501 radio;
	final AudioItem item;

	@Override
	public final void onLoaded(final StreamMetadata stream) {
		Radio131501.deliverTrackInfo(radio, item, stream);
	}

	@Override
	public final void onError(final String url, final int error) {				
		final String message = "onError: " + error + " for: " + url;
		
		// Only codes -3 and -1 store the url, in mLastBad7Html. Any other code is ignored.
		switch (error) {
			case MetadataFetchTask.BAD_URI:
			case MetadataFetchTask.NOT_A_STATUS_PAGE:
				radio.mLastBad7Html = url;
				break;
		}	
	}	
}
