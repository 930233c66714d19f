/*
 * Cache entries carry one of these values; the sync tasks test QUEUED, PLAYING and STREAMING and
 * write back STOPPED, PLAYING, STREAMING or PAUSED.
 */
package com.fenvetor.missouri;

/**
 * Where a track stands in the audio cache: its download (QUEUED to DOWNLOADED, CANCELLED or ERROR)
 * and its playback (PLAYING, STREAMING, PAUSED, STOPPED). NONE is a track the cache doesn't hold.
 */
public enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
