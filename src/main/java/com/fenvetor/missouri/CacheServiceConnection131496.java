/*
 * On binding, stores the AudioCacheService in Radio131496, sets its boolean pendingRequest and
 * asks for playback of the class's cache file. On disconnect pendingRequest goes back to false
 * while audioCacheService is kept.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection that wires the radio client to AudioCacheService.
 */
final class CacheServiceConnection131496 implements ServiceConnection {
    final Radio131496 radio;

    CacheServiceConnection131496(Radio131496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Marks state dirty, then requests playback with the fixed name Radio131496_cache.dat.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
        // pendingRequest is a boolean here and becomes true on each connect, before the playback
        // request is sent.
        radio.pendingRequest = true;
        radio.audioCacheService.requestPlayback("Radio131496_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // On disconnect, the dirty flag is cleared.
        radio.pendingRequest = false;
    }
}
