package com.fenvetor.missouri;

/**
 * Callback that receives stream metadata from the parser.
 * Shows the track info on success and stores the message in Radio131478's lastMetadataHtml field
 * for error codes -3 and -1.
 */
final class StreamCallback478 implements TrackLoadCallback {
	final Radio131478 radio;
	final AudioItem item;

	StreamCallback478(final Radio131478 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onLoaded(final StreamMetadata result) {
		radio.showTrackInfo(item, result);
	}

	@Override
	public void onError(final String message, final int code) {
		final String errorText = "onError: " + code + " for: " + message;
		// Only codes -3 and -1 keep the message in lastMetadataHtml. Every other code is ignored
		// and leaves the field unchanged.
		switch (code) {
		case MetadataFetchTask.BAD_URI:
		case MetadataFetchTask.NOT_A_STATUS_PAGE:
			radio.lastMetadataHtml = message;
			break;
		default:
			break;
		}
	}
}
