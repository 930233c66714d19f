/*
 * Single-method callback taking a track's URI and the CacheState it now has.
 */
package com.fenvetor.missouri;

/**
 * Told by the audio cache map when an item's state changes.
 */
public interface CacheListener {
	void onStatusChanged(String trackUri, CacheState status);
}
