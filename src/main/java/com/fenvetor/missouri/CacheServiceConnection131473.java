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
        // active is set before requestPlayback is called on the new service.
        radio.active = true;
        radio.cacheService.requestPlayback("Radio131473_cache.dat");
        Radio131473.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // On disconnect, the flag is cleared before access$7500 runs.
        radio.active = false;
        Radio131473.access$7500(radio);
        Radio131473.access$4600();
    }

    final Radio131473 radio;
}
