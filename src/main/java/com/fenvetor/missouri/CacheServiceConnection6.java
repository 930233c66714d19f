package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

	final Radio131492 radio;

	CacheServiceConnection6( Radio131492 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service ) 
	{
		LocalBinder binder = (LocalBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.audioCacheBound = true;
		// The cache file is loaded as soon as the service binds, before the playlist key sync.
		radio.audioCacheService.loadCache( "Radio131492_cache.dat" );
		Radio131492.syncPlaylistKey();
	}

	@Override
	public void onServiceDisconnected( ComponentName name ) 
	{
		radio.audioCacheBound = false;
		// On disconnect the cached state is cleared along with the bound flag.
		Radio131492.clearCacheState( radio );
		Radio131492.syncPlaylistKey();
	}
	
}
