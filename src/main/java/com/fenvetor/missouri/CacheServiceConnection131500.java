/*
 * Hands the bound AudioCacheService to Radio131500 and tracks the connection in playerBound. The
 * flag is set before loadCache is called and cleared on disconnect, while audioCacheService is
 * never reset here.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this class's cache file.
 */
final class CacheServiceConnection131500 implements ServiceConnection {
    final Radio131500 radio;

    CacheServiceConnection131500(Radio131500 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast throws ClassCastException unless the binder is a ServiceBinder, and in that
        // case playerBound stays unchanged.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.playerBound = true;
        // The file name follows the activity class, keeping each class's cache separate.
        this.radio.audioCacheService.loadCache("Radio131500_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.playerBound = false;
    }
}
