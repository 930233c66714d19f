/*
 * Connect stores the bound AudioCacheService in Radio131502, raises cacheServiceConnected and
 * requests playback from the class's cache file; disconnect only lowers the flag.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and tracks the binding in cacheServiceConnected; the service reference
 * is kept on disconnect.
 */
final class CacheServiceConnection131502
        implements
        ServiceConnection
{

    final Radio131502 radio;

    CacheServiceConnection131502(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        // Raised after audioCacheService is assigned and before requestPlayback, so the flag
        // already reads true during that call.
        radio.cacheServiceConnected = true;
        // Playback from the cache file is requested as soon as the binding arrives.
        radio.audioCacheService
                .requestPlayback("Radio131502_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Nothing else is reset here; a later connect overwrites audioCacheService with the new
        // service.
        radio.cacheServiceConnected = false;
    }
}
