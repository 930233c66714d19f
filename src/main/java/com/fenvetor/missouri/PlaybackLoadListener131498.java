/*
 * The callback given to a metadata lookup for one AudioItem of Radio131498. It pairs the loaded
 * StreamMetadata with that item for postTrackInfo, and on failure only lastBadHtml can change.
 */
package com.fenvetor.missouri;

final class PlaybackLoadListener131498
implements TrackLoadCallback {
	final Radio131498 radio;
	final AudioItem item;
	PlaybackLoadListener131498(Radio131498 radio, AudioItem item) { this.radio = radio; this.item = item; }

	@Override
	public final void onError(String url, int errorCode) {
		String message = "onError: " + errorCode + " for: " + url;
		// Only codes -3 and -1 keep the failing string in lastBadHtml; every other code is
		// ignored.
		switch(errorCode) {
			case MetadataFetchTask.BAD_URI:
			case MetadataFetchTask.NOT_A_STATUS_PAGE: {
				this.radio.lastBadHtml = url;
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public final void onLoaded(StreamMetadata track) {
		radio.postTrackInfo(this.item, track);
	}
}
