/*
 * Feeds the AudioCacheService from an Android binding into Radio131491, with audioCacheBound
 * tracking whether the connection is live. Connect stores the service before requesting playback,
 * and disconnect leaves the stored reference in place.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection131491
implements ServiceConnection {
    final Radio131491 radio;

    CacheServiceConnection131491(Radio131491 radio2) {
        this.radio = radio2;
    }

    /**
     * Marks the cache service bound and requests playback with this activity's cache file name.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        // Set between storing the service and calling requestPlayback, so it already reads true
        // during that call.
        this.radio.audioCacheBound = true;
        this.radio.audioCacheService.requestPlayback("Radio131491_cache.dat");
    }

    /**
     * Clears audioCacheBound; Android calls this only when the service's
     * process goes away, not on unbind.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.audioCacheBound = false;
    }
}
