package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {

	final Radio131493 radio;

	CacheServiceConnectionAlt3( Radio131493 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service ) 
	{
		LocalBinder binder = (LocalBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.isReady = true;
		// The cache file is loaded as soon as the service binds, before the playlist key sync.
		radio.audioCacheService.loadCache( "Radio131493_cache.dat" );
		Radio131493.syncPlaylistKey();
	}

	@Override
	public void onServiceDisconnected( ComponentName name ) 
	{
		radio.isReady = false;
		// On disconnect the cached state is cleared along with isReady.
		Radio131493.clearCacheState( radio );
		Radio131493.syncPlaylistKey();
	}
	
}
