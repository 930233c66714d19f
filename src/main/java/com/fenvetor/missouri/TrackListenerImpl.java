/*
 * Receives track-load results for one item: on success the metadata goes to screen.showTrackInfo,
 * and certain errors record the failing source.
 */
package com.fenvetor.missouri;

final class TrackListenerImpl implements TrackLoadCallback {
	TrackListenerImpl(final Radio131479 screen, final AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	public final void onLoaded(final StreamMetadata metadata) {
		screen.showTrackInfo(item, metadata);
	}
	public final void onError(final String source, final int errorCode) {
		final String message = "onError: " + errorCode + " for: " + source;
		// Only BAD_URI and NOT_A_STATUS_PAGE store the source in lastBad7Html; other codes change
		// nothing.
		switch (errorCode) {
			case MetadataFetchTask.BAD_URI:
			case MetadataFetchTask.NOT_A_STATUS_PAGE:
				screen.lastBad7Html = source;
				break;
			default:
				break;
		}
	}
	private final Radio131479 screen;
	private final AudioItem item;
}
