package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service.
 */
final class CacheServiceConnection131473
    implements ServiceConnection
{

    CacheServiceConnection131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // cacheServiceBound is set before requestPlayback is called on the new service.
        radio.cacheServiceBound = true;
        radio.cacheService.requestPlayback("Radio131473_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // On disconnect, the flag is cleared before the pending loader is.
        radio.cacheServiceBound = false;
        radio.pendingTrackInfoLoader = null;
    }

    final Radio131473 radio;
}
