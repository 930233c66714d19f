/*
 * Two static switches the cache-sync tasks read. Both always return true, so those tasks never
 * take the paths meant for caching or downloading turned off.
 */
package com.fenvetor.missouri;

/**
 * The user's audio cache options, read by the cache-sync tasks once per pass. The app's
 * preferences hold no key for them, so each gives its default.
 */
final class CachePreferences {
	private CachePreferences() {
	}

	/** Downloaded tracks keep their mark while their activity still wants them (default on). */
	static boolean isCacheEnabled() {
		return true;
	}

	/** The tasks start the download of queued tracks (default on). */
	static boolean isDownloadEnabled() {
		return true;
	}
}
