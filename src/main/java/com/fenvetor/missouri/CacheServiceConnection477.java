/*
 * Connect stores the bound AudioCacheService in Radio131477, sets audioBound and requests playback
 * of Radio131477_cache.dat. Disconnect clears audioBound and then calls the static
 * Radio131477.clearPendingTask with the radio.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService, written after CacheServiceConnection478. Loads the
 * cache list file on connect and drops the pending task on disconnect.
 */
final class CacheServiceConnection477 implements ServiceConnection {
	final Radio131477 radio;

	CacheServiceConnection477(final Radio131477 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.audioBound = true;
		radio.audioCacheService.requestPlayback("Radio131477_cache.dat");
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Cleared before clearPendingTask, so audioBound already reads false during that call;
		// audioCacheService itself is kept.
		radio.audioBound = false;
		Radio131477.clearPendingTask(radio);
	}
}
