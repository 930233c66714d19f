/*
 * On connect, stores the cache service taken from the binder in radio, marks it ready, and asks it
 * to begin playback with the name Radio131486_cache.dat.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio131486CacheServiceConnection implements ServiceConnection {

	final Radio131486 radio;
	
	Radio131486CacheServiceConnection(Radio131486 radio) {
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        radio.serviceReady = true;
        radio.audioCacheService.requestPlayback("Radio131486_cache.dat");
	}

	/**
	 * Only clears readiness; the audioCacheService reference is kept.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceReady = false;
	}

}
