/*
 * Passes the Android binding of AudioCacheService to a Radio131479 by writing its
 * audioCacheService and active fields. Connect stores the service before requestPlayback, so that
 * call always goes to the service that was just bound.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131479 implements ServiceConnection {
	CacheServiceConnection131479(final Radio131479 screen) {
		this.screen = screen;
	}
	/**
	 * Marks the cache active and asks the service to play from this screen's cache file.
	 */
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		screen.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		screen.active = true;
		screen.audioCacheService.requestPlayback("Radio131479_cache.dat");
	}
	public final void onServiceDisconnected(final ComponentName className) {
		// On disconnect the screen drops the active flag.
		screen.active = false;
	}
	/**
	 * Set once in the constructor; both callbacks write through it.
	 */
	private final Radio131479 screen;
}
