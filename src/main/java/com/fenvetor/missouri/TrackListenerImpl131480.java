/*
 * Callback for one metadata fetch on Radio131480. A success goes to postTrackInfo together with
 * the item, and errors that will recur for the uri are noted in lastBadHtml.
 */
package com.fenvetor.missouri;

final class TrackListenerImpl131480 implements TrackLoadCallback {
	TrackListenerImpl131480(final Radio131480 screen, final AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	/**
	 * Passes on the loaded metadata together with the item it was requested for.
	 */
	public final void onLoaded(final StreamMetadata metadata) {
		screen.postTrackInfo(item, metadata);
	}
	/**
	 * Codes -3 and -1 record the failing source on the screen; other codes change nothing.
	 */
	public final void onError(final String source, final int errorCode) {
		final String message = "onError: " + errorCode + " for: " + source;
		switch (errorCode) {
			case MetadataFetchTask.BAD_URI:
			case MetadataFetchTask.NOT_A_STATUS_PAGE:
				// Per TrackLoadCallback, source is the stream uri the task was given.
				screen.lastBadHtml = source;
				break;
			// UNREACHABLE (-2) may succeed on a retry, so nothing is recorded for it.
			default:
				break;
		}
	}
	private final Radio131480 screen;
	private final AudioItem item;
}
