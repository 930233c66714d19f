/*
 * Holds only the receiver. Every status change is forwarded unchanged, uri and state, to
 * broadcastStatusChange on the receiver's service.
 */
package com.fenvetor.missouri;

/**
 * The listener the loader receiver gives a cache map loaded from disk: each state change goes out
 * as the service's STATUS_CHANGE broadcast.
 */
public class LoadedCacheListener implements CacheListener {
	private final AudioCacheServiceAudioCacheLoaderReceiver receiver;

	public LoadedCacheListener(AudioCacheServiceAudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String trackUri, CacheState status) {
		receiver.service.broadcastStatusChange(trackUri, status);
	}
}
