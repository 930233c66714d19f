package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService (download/cache service).
 * Loads the cache list file on connect and clears the ready flag on disconnect.
 */
final class CacheServiceConnection478 implements ServiceConnection {
	final Radio131478 radio;

	CacheServiceConnection478(final Radio131478 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// The ready flag is set before the cache list file is requested, so it is already true
		// while that call runs.
		radio.mediaServiceReady = true;
		radio.cacheService.requestPlayback("Radio131478_cache.dat");
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared, and cacheService keeps its last reference.
		radio.mediaServiceReady = false;
	}
}
