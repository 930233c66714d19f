/*
 * Stores the bound AudioCacheService in Radio131497 and requests playback from its cache file.
 * pendingRestart follows whether the binding is currently up.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131497
implements ServiceConnection {
	final Radio131497 radio;
	CacheServiceConnection131497(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast through ServiceBinder throws ClassCastException for any other binder type,
		// before pendingRestart changes.
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		// The flag is raised before playback is requested and cleared again when the cache service
		// disconnects.
		this.radio.pendingRestart = true;
		this.radio.audioCacheService.requestPlayback("Radio131497_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.pendingRestart = false;
	}
}
