/*
 * Hands the bound AudioCacheService to Radio131499 and keeps its bound flag in step with the
 * connection. Connect stores the service and sets bound before loadCache runs, and disconnect only
 * clears bound.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads its saved cache file.
 */
final class CacheServiceConnection131499 implements ServiceConnection {
    final Radio131499 radio;

    CacheServiceConnection131499(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.bound = true;
        // The file name follows the activity class, so each class reads its own cache file.
        this.radio.audioCacheService.loadCache("Radio131499_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioCacheService reference from the last connect stays assigned after this.
        this.radio.bound = false;
    }
}
