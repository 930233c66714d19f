/*
 * Connects the radio to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and requests playback of this radio's cache file. On disconnect it only clears
 * the bound flag.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection131495 implements ServiceConnection {
    final com.fenvetor.missouri.Radio131495 radio;

    CacheConnection131495(com.fenvetor.missouri.Radio131495 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // These casts throw ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        radio.audioCacheService = (com.fenvetor.missouri.AudioCacheService) ((com.fenvetor.missouri.ServiceBinder) iBinder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestPlayback("Radio131495_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // audioCacheService is not nulled here. Only the bound flag is reset.
        radio.cacheServiceBound = false;
    }
}
