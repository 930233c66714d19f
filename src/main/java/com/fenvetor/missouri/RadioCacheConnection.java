/*
 * Connects Radio131487 to the audio cache service. On connect it keeps the service from the
 * binder, sets serviceReady, and calls requestPlayback with the host's cache file name. On
 * disconnect it clears serviceReady but keeps the reference.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
    private final Radio131487 radio;

    RadioCacheConnection(Radio131487 host) {
        this.radio = host;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.cacheService = (AudioCacheService) binder.getService();
        radio.serviceReady = true;
        radio.cacheService.requestPlayback("Radio131487_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
    }
}
