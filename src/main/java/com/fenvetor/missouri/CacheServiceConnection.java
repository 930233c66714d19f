/*
 * Handles binding to the audio cache service for Radio131471. On connect it stores the service,
 * marks the radio ready and at once requests playback of a fixed cache file name. On disconnect it
 * drops readiness.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio131471 radio;

    CacheServiceConnection(Radio131471 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder boundService) {
        AudioCacheService svc = (AudioCacheService) ((ServiceBinder) boundService).getService();
        radio.cacheService = svc;
        radio.ready = true;

        // This runs only after cacheService and ready are set, so the request goes to the service
        // that was just bound.
        radio.cacheService.requestPlayback("Radio131471_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // ready drops to false before the pending loader is cleared; the cacheService reference
        // itself is kept.
        radio.ready = false;
        Radio131471.clearPendingLoader(radio);
    }
}
