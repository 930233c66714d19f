/*
 * Connects a Radio131470 screen to its AudioCacheService. On connect it writes the service and the
 * bound flag straight into the screen's fields and then asks the service to play a fixed cache
 * file. On disconnect it undoes the flag and drops the screen's playlist task. The screen and this
 * connection share those three fields, and the screen keeps no copy of its own.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection131470 implements ServiceConnection {
    final Radio131470 radio;

    PlaylistServiceConnection131470(Radio131470 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder boundService) {
        // The binder must wrap an AudioCacheService. isPlaybackBound becomes true before
        // requestPlayback is called.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) boundService).getService();
        radio.isPlaybackBound = true;

        // The file name is fixed, so every connection asks for the same cache file.
        radio.audioCacheService.requestPlayback("Radio131470_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // The flag drops and the pending task is cleared; the audioCacheService reference is kept.
        radio.isPlaybackBound = false;
        radio.playlistTask = null;
    }
}
