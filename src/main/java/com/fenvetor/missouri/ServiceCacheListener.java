/*
 * Forwards each cache status change, with the track uri and new state unchanged, to its
 * AudioCacheService's broadcastStatusChange, and keeps no other state.
 */
package com.fenvetor.missouri;

/**
 * The listener AudioCacheService gives its own cache map: each state change goes out as a
 * STATUS_CHANGE broadcast.
 */
public class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	public ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String trackUri, CacheState status) {
		service.broadcastStatusChange(trackUri, status);
	}
}
