/*
 * Tracks the binding to the cache service: on connect it keeps the service, marks it bound and
 * requests playback of this activity's cache file.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection131475
implements ServiceConnection
{
    CacheConnection131475(Radio131475 radio)
    {
        this.radio = radio;
    }
	
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        radio.cacheBound = true;
        radio.audioCacheService.requestPlayback("Radio131475_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // On disconnect the bound flag drops first, then the activity's cache state is cleared.
        radio.cacheBound = false;
        Radio131475.clearCacheState(radio);
    }
	
	final Radio131475 radio;
}
