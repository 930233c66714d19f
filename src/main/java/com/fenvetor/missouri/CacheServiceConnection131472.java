/*
 * Connects a Radio131472 to the bound AudioCacheService. On connect it stores the service, raises
 * cacheEnabled and requests playback of the class's own cache file name. On disconnect it lowers
 * cacheEnabled and does nothing else.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131472 implements ServiceConnection {
    /**
     * The radio whose cacheService and cacheEnabled fields both callbacks write; it is set once in
     * the constructor.
     */
    final Radio131472 radio;

    CacheServiceConnection131472(Radio131472 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder boundService) {
        // The binder must wrap an AudioCacheService. cacheEnabled is set before requestPlayback is
        // called.
        AudioCacheService svc = (AudioCacheService) ((ServiceBinder) boundService).getService();
        radio.cacheService = svc;
        radio.cacheEnabled = true;

        radio.cacheService.requestPlayback("Radio131472_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // cacheEnabled drops to false; the cacheService reference is kept.
        radio.cacheEnabled = false;
    }
}
