/*
 * Binds Radio131481 to the cache service: on connect it stores the service on the screen, sets
 * pendingRefresh and asks for playback of the screen's own cache file; on disconnect it clears
 * pendingRefresh and pendingAction.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection131481 implements ServiceConnection {
	AudioCacheServiceConnection131481(final Radio131481 screen) {
		this.screen = screen;
	}
	/**
	 * Marks the cache bound and asks the service to play from this screen's cache file.
	 */
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// throw ClassCastException.
		screen.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		screen.pendingRefresh = true;
		screen.audioCacheService.requestPlayback("Radio131481_cache.dat");
	}
	public final void onServiceDisconnected(final ComponentName className) {
		// On disconnect the screen drops its pending cache pass as well as the bound flag.
		screen.pendingRefresh = false;
		// The screen's audioCacheService reference is left in place here.
		screen.pendingAction = null;
	}
	private final Radio131481 screen;
}
