/*
 * Maintains Radio131490's audioCacheService and pendingPlaybackStart across binding changes.
 * Connect stores the service and raises the flag ahead of requestPlayback, and disconnect only
 * lowers the flag.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound cache service and hands it the cache file name.
 */
final class CacheServiceConnection131490 implements ServiceConnection
{
	final Radio131490 radio;
	
	CacheServiceConnection131490(final Radio131490 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
		// ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// Set true on every connect, including a reconnect after onServiceDisconnected; within
		// this class only onServiceDisconnected clears it.
		radio.pendingPlaybackStart = true;
		
		// hand the cache file name to the service
		radio.audioCacheService.requestPlayback("Radio131490_cache.dat");
	}
	
	public void onServiceDisconnected(final ComponentName className)
	{
		// pendingPlaybackStart is cleared; the audioCacheService reference is kept.
		radio.pendingPlaybackStart = false;
	}
}
