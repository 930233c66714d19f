/*
 * Sets Radio131493's audioCacheService and cacheServiceConnected on connect and loads its cache
 * file. On disconnect it lowers the flag and then calls the static Radio131493.clearTrackLoader
 * with the radio, leaving audioCacheService assigned.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131493 implements ServiceConnection {

	final Radio131493 radio;

	CacheServiceConnection131493( Radio131493 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service ) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheServiceConnected = true;
		// The cache file is loaded as soon as the service binds.
		radio.audioCacheService.loadCache( "Radio131493_cache.dat" );
	}

	@Override
	public void onServiceDisconnected( ComponentName name ) 
	{
		// Cleared before clearTrackLoader runs, so the flag is already false during that call.
		radio.cacheServiceConnected = false;
		// On disconnect the cached state is cleared along with the bound flag.
		Radio131493.clearTrackLoader( radio );
	}
	
}
