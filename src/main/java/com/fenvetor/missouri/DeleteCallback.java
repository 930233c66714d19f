/*
 * Holds the cache service, source URI and local path of one deletion, so that FileDeleteTask's
 * result can be applied later through onDeleted.
 */
package com.fenvetor.missouri;

/**
 * Brings the cache up to date once FileDeleteTask has deleted a track's local file: the track is
 * no longer downloaded, and the app hears DELETED (or ERROR when the file stayed).
 */
public class DeleteCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String localFile;

	public DeleteCallback(AudioCacheService service, String fromUri, String localFile) {
		this.service = service;
		this.fromUri = fromUri;
		this.localFile = localFile;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			// The same update deleteItem makes when the file is already gone:
			service.setDownloaded(fromUri, false);
			// The entry goes back to READY with its flag cleared before the broadcast, so
			// receivers see the updated state.
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, localFile);
		} else {
			// On failure the cache entry is left as it was, and only an error naming the path is
			// broadcast.
			service.broadcastErrorMessage(fromUri, "Could not delete " + localFile);
		}
	}
}
