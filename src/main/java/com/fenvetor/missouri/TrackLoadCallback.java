package com.fenvetor.missouri;

/**
 * Hears the outcome of a MetadataFetchTask on the main thread.
 */
public interface TrackLoadCallback {
	/**
	 * The stream server's status, or null when it could not be had (onError came first).
	 */
	void onLoaded(StreamMetadata metadata);

	/**
	 * url is the stream uri the task was given. code is MetadataFetchTask.NOT_A_STATUS_PAGE (-1),
	 * UNREACHABLE (-2) or BAD_URI (-3); -1 and -3 will fail again for the same uri.
	 */
	void onError(String url, int code);
}
