/*
 * Links Radio131501 to AudioCacheService. Connect stores the service, raises cacheServiceBound and
 * requests playback of the class's cache file. Disconnect lowers the flag and then calls the
 * static Radio131501.clearPendingRequest.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation for AudioCacheService binding.
 */
final class CacheServiceConnection131501 implements ServiceConnection {
    /**
     * Fixed at construction; both callbacks write only to this radio.
     */
    final Radio131501 radio;
    
    CacheServiceConnection131501(final Radio131501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound is set before requestPlayback, so it is already true during that call.
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestPlayback("Radio131501_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Lowered before clearPendingRequest, so the flag is already false while that call runs.
        radio.cacheServiceBound = false;
        // Cache status is reset on disconnect. radio.audioCacheService itself is not cleared.
        Radio131501.clearPendingRequest(radio);
    }
}
