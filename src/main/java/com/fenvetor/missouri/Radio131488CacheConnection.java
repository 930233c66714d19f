/*
 * Connects the host to the audio cache service. On connect it keeps the service taken from the
 * binder, sets cacheBound, and calls requestPlayback with the host's cache file name.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio131488CacheConnection implements ServiceConnection {
    private final Radio131488 radio;

    Radio131488CacheConnection(Radio131488 host) {
        this.radio = host;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the bound service to return a ServiceBinder; any other binder throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        radio.cacheService = (AudioCacheService) binder.getService();
        radio.cacheBound = true;
        radio.cacheService.requestPlayback("Radio131488_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On loss, only the flag is cleared; the cacheService reference is kept.
        radio.cacheBound = false;
    }
}
