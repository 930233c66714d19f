/*
 * On connection it stores the AudioCacheService on Radio131484 and sets cacheBindingActive. It
 * then asks the service to play back from this activity's cache file, on every connection,
 * reconnects included.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the Activity to AudioCacheService. */
final class PlayerCacheConnection131484 implements ServiceConnection {
    final Radio131484 radio;

    PlayerCacheConnection131484(Radio131484 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The same ServiceBinder cast as the audio connection, so a different binder type throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // A separate flag from bindingActive, which the activity's audio connection sets.
        radio.cacheBindingActive = true;
        // This file name belongs to this activity class. Radio131485's connection passes its own.
        radio.audioCacheService.requestPlayback("Radio131484_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioCacheService reference is kept.
        radio.cacheBindingActive = false;
    }
}
