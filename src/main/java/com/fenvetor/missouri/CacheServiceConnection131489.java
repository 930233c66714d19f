/*
 * Maintains Radio131489's audioCacheService and cacheServiceBound as the binding comes and goes.
 * Connect sets both before requestPlayback, so cacheServiceBound already reads true while that
 * call runs.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound cache service and hands it the cache file name.
 */
final class CacheServiceConnection131489 implements ServiceConnection
{
	final Radio131489 radio;
	
	CacheServiceConnection131489(final Radio131489 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
		// ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// Raised after the service is stored and before requestPlayback; onServiceDisconnected is
		// the only other place in this class that writes it.
		radio.cacheServiceBound = true;
		
		// hand the cache file name to the service
		radio.audioCacheService.requestPlayback("Radio131489_cache.dat");
	}
	
	public void onServiceDisconnected(final ComponentName className)
	{
		// The bound flag is cleared; the audioCacheService reference is kept.
		radio.cacheServiceBound = false;
	}
}
