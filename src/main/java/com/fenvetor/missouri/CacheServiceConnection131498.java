/*
 * Stores the bound AudioCacheService in Radio131498 and requests playback from its cache file.
 * playerActive follows the binding: it is true after connect and false after disconnect.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131498
implements ServiceConnection {
	final Radio131498 radio;
	CacheServiceConnection131498(Radio131498 radio) { this.radio = radio; }
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// playerActive is raised before playback is requested and cleared again when the cache
		// service disconnects.
		this.radio.playerActive = true;
		this.radio.audioCacheService.requestPlayback("Radio131498_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioCacheService is left set, so it can still be non-null while playerActive is false.
		this.radio.playerActive = false;
	}
}
