/*
 * Fills Radio131503's audioCacheService when the cache service binds and at once asks it to play
 * back a cache file, so playback is requested on every new binding.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service; the service reference is kept on disconnect.
 */
final class AudioServiceConnection131503
        implements
        ServiceConnection
{

    final Radio131503 radio;

    AudioServiceConnection131503(Radio131503 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Both the binder and its service are cast, so a binder of any other kind throws
        // ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        // Playback from the cache file is requested as soon as the binding arrives.
        radio.audioCacheService
                .requestPlayback("Radio131503_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
    }
}
