package com.fenvetor.missouri;

/**
 * Callback that receives stream metadata from the parser.
 * Shows the track info on success and stores the message in Radio131477's lastHtml field
 * for error codes -3 and -1.
 */
final class StreamCallback477 implements TrackLoadCallback {
	final Radio131477 radio;
	final AudioItem item;

	StreamCallback477(final Radio131477 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onLoaded(final StreamMetadata result) {
		Radio131477.postTrackInfo(radio, item, result);
	}

	@Override
	public void onError(final String message, final int code) {
		final String errorText = "onError: " + code + " for: " + message;
		// Only codes -3 and -1 keep the message in lastHtml. Every other code is ignored and
		// leaves the field unchanged.
		switch (code) {
		case MetadataFetchTask.BAD_URI:
		case MetadataFetchTask.NOT_A_STATUS_PAGE:
			radio.lastHtml = message;
			break;
		default:
			break;
		}
	}
}
