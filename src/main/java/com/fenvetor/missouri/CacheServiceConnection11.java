package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, tracks the binding in serviceBound, and releases the cache on
 * disconnect.
 */
final class CacheServiceConnection11
        implements
        ServiceConnection
{

    final Radio131502 radio;

    CacheServiceConnection11(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        radio.serviceBound = true;
        // Playback from the cache file is requested as soon as the binding arrives.
        radio.audioCacheService
                .requestPlayback("Radio131502_cache.dat");
        Radio131502.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
        Radio131502.releaseCache(radio);
        Radio131502.getRepeatMode();
    }
}
