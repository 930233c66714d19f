/*
 * Binds a Radio131480 to AudioCacheService through its cacheService, started and pendingRequest
 * fields. Connect fills the first two and sends a playback request. Disconnect resets the last two
 * and leaves cacheService set.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131480 implements ServiceConnection {
	CacheServiceConnection131480(final Radio131480 screen) {
		this.screen = screen;
	}
	/**
	 * Marks the cache active and asks the service to play from this screen's cache file.
	 */
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		screen.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		screen.started = true;
		screen.cacheService.requestPlayback("Radio131480_cache.dat");
	}
	public final void onServiceDisconnected(final ComponentName className) {
		// On disconnect the screen drops its pending request as well as the active flag.
		screen.started = false;
		// Only pendingRequest is nulled; the cacheService reference stored on connect stays in
		// place.
		screen.pendingRequest = null;
	}
	private final Radio131480 screen;
}
