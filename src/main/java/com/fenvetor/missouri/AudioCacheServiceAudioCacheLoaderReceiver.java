/*
 * Applies an AudioCacheLoader broadcast to the AudioCacheService it was built with, through the
 * service's shared fields loading, loadingFileName, cacheFileName, cache and pendingFileName. A
 * LOADED result installs the parcelled map as the service's cache, attaches a new listener and
 * announces it; CANCELLED and ERROR only announce. Every handled outcome ends by clearing loading
 * and loadingFileName, so the results of a later load can match.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Each branch acts only when the file name matches
 * service.loadingFileName, so results of superseded or unknown loads are ignored.
 */
public class AudioCacheServiceAudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;
    public AudioCacheServiceAudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These are full action strings, AudioCacheLoader.BROADCAST_PREFIX plus a suffix, so
        // renaming either side breaks the match.
        final String ourAction = "com.fenvetor.missouri.AudioCacheLoader.broadcast.LOADED";
        final String ourCancel = "com.fenvetor.missouri.AudioCacheLoader.broadcast.CANCELLED";
        final String ourError = "com.fenvetor.missouri.AudioCacheLoader.broadcast.ERROR";
        // A null action matches none of the three branches.
        final String action = intent.getAction();
        if (ourAction.equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
            // A broadcast without a file name is dropped here.
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // The disk loader loaded the file -- take over the loaded cache and clean up
                service.cacheFileName = fileName;
                // The loaded map replaces the current cache wholesale, and the previous map's
                // listener is not cleared. The extra must be an AudioCacheMap or this cast throws.
                service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.AUDIO_CACHE_EXTRA);
                // loadCache already clears a matching pending name when it starts. This check
                // covers a request queued again while the load was running.
                if (fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // Be sure to let the new cache know that this service is listening for its events
                service.cache.setListener(new LoadedCacheListener(this));
                // Broadcast to the App a message that the audio cache was successfully loaded:
                service.broadcastLoaded(fileName);
                // Both fields are reset only after the new cache is in place, the same way in all
                // three branches.
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if (ourCancel.equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
            // A cancelled load leaves cacheFileName and the current cache unchanged.
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // The disk loader was cancelled -- broadcast the result and clean up
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if (ourError.equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // The disk loader failed -- broadcast the result and clean up
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
