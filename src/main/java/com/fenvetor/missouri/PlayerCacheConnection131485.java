/*
 * On connection it stores the AudioCacheService on Radio131485 and marks serviceBound. It then
 * asks the service to play back from this activity's own cache file, on every connection,
 * reconnects included.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the Activity to AudioCacheService. */
final class PlayerCacheConnection131485 implements ServiceConnection {
    final Radio131485 radio;

    PlayerCacheConnection131485(Radio131485 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The same ServiceBinder cast as the audio connection, so a different binder type throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // This activity records the cache binding in serviceBound, where Radio131484 uses
        // cacheBindingActive.
        radio.serviceBound = true;
        // This file name belongs to this activity class. Radio131484's connection passes its own.
        radio.audioCacheService.requestPlayback("Radio131485_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioCacheService reference is kept.
        radio.serviceBound = false;
    }
}
