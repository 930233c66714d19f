/*
 * Binds Radio131504 to the cache service, storing the service and raising cacheServiceBound on
 * connect before asking for this screen's cache file, and lowering the flag on disconnect.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection131504 implements ServiceConnection {

	final Radio131504 radio;

	AudioCacheServiceConnection131504( Radio131504 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service ) 
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
		// ClassCastException.
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheServiceBound = true;
		// The cache file is loaded as soon as the service binds.
		radio.audioCacheService.requestPlayback( "Radio131504_cache.dat" );
	}

	@Override
	public void onServiceDisconnected( ComponentName name ) 
	{
		// On disconnect only the bound flag is cleared; the service reference is kept.
		radio.cacheServiceBound = false;
	}
	
}
