/*
 * Contract of a cache keyed by the track uri string. Readers answer unknown uris with empty values
 * such as "", NONE or CacheItem.empty() rather than null, and the setters create entries on
 * demand, so callers need no separate add step.
 */
package com.fenvetor.missouri;

/**
 * The audio cache: for each track uri, the local file it is downloaded to, whether the download
 * is complete, its progress and its CacheState.
 */
public interface TrackInfoTask2 {
	/** The track's entry, or CacheItem.empty() when the cache holds none. */
	CacheItem getItem(String trackUri);

	/**
	 * Asks only whether an entry exists for the uri; the other readers are the ones that describe
	 * its contents.
	 */
	boolean hasItem(String trackUri);

	/** The directory downloads go to. */
	String getCacheDirectory();

	/** The local file of the track, or "" when it has none. */
	String getFilePath(String trackUri);

	/** The name of the track's local file, or "" when it has none. */
	String getFileName(String trackUri);

	/** A new local path in the cache directory for the track. */
	String generatePath(String trackUri);

	/** The track is downloaded. */
	boolean isCached(String trackUri);

	/** The track's state, NONE when the cache holds no entry. */
	CacheState getStatus(String trackUri);

	// The setters add an entry for a track the cache doesn't hold yet.
	void setDownloaded(String trackUri, boolean isDownloaded);

	/**
	 * Sets only the state and leaves the progress as it was.
	 */
	void setStatus(String trackUri, CacheState status);

	/**
	 * Sets progress and state in one call, for a report that moves both at once.
	 */
	void setProgressAndStatus(String trackUri, int percentage, CacheState status);

	/**
	 * Records where the track's local copy lives; getFilePath and getFileName read it back.
	 */
	void setFilePath(String trackUri, String localPath);

	void setProgress(String trackUri, int percentage);

	/** Told of each change of state; null for none. */
	void setListener(CacheListener listener);
}
