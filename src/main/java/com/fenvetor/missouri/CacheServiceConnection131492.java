/*
 * Sets Radio131492's audioCacheService and cacheServiceConnected when the binding arrives and
 * loads the class's cache file. On disconnect only the flag drops, so audioCacheService still
 * points at the old service.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131492 implements ServiceConnection {

	final Radio131492 radio;

	CacheServiceConnection131492( Radio131492 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service ) 
	{
		// This cast throws ClassCastException unless the binder is a ServiceBinder.
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheServiceConnected = true;
		// The cache file is loaded as soon as the service binds.
		radio.audioCacheService.loadCache( "Radio131492_cache.dat" );
	}

	@Override
	public void onServiceDisconnected( ComponentName name ) 
	{
		// On disconnect the bound flag is cleared.
		radio.cacheServiceConnected = false;
	}
	
}
