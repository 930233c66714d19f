/*
 * Receives the saver's saved, cancelled and error broadcasts and, for the save the service is
 * tracking, relays the outcome, clears the service's saving flag and name, and then starts any
 * cache load that was queued behind that save. All three branches keep the same order: report the
 * result, clear the in-progress fields, start the pending load, clear the pending name. The
 * receiver keeps no state of its own and writes straight into the service's fields.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for the save named in service.savingFileName. Results for other
 * file names are ignored.
 */
public class AudioCacheServiceAudioCacheSaverReceiver extends BroadcastReceiver {

    /**
     * The service whose savingFileName, saving and pendingFileName fields this receiver reads and
     * resets.
     */
    final AudioCacheService service;
    public AudioCacheServiceAudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The actions are matched here by string, so an intent with any other action falls through
        // all three branches and changes nothing.
        final String ourAction = "com.fenvetor.missouri.AudioCacheSaver.broadcast.SAVED";
        final String ourCancel = "com.fenvetor.missouri.AudioCacheSaver.broadcast.CANCELLED";
        final String ourError = "com.fenvetor.missouri.AudioCacheSaver.broadcast.ERROR";
        final String action = intent.getAction();
        if (ourAction.equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
            // Once savingFileName is reset below, a second SAVED for the same file no longer
            // matches, so each save is reported and cleaned up only once.
            if (fileName != null && fileName.equals(service.savingFileName)) {
                // The disk saver saved the file -- broadcast the result and clean up
                service.broadcastSaved(fileName);
                // In-progress state is cleared before the pending load starts, so a later save of
                // the same file is not absorbed.
                service.saving = false;
                service.savingFileName = "";
                // A queued file switch proceeds on success, cancel and error alike. cacheFileName
                // changes only when the loader later reports LOADED.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // Initiate loading the pending file
                    service.loadCache(service.pendingFileName);
                    // This also clears the name when loadCache returned early because that file
                    // was already loading.
                    service.pendingFileName = "";
                }
            }
        }
        else if (ourCancel.equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
            // Cancel goes through the same clean-up as success: the name is passed on and a queued
            // load still starts.
            if (fileName != null && fileName.equals(service.savingFileName)) {
                // The disk saver was cancelled -- broadcast the result and clean up
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // Initiate loading the pending file
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }

        }
        else if (ourError.equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
            // Unlike the other two branches, a failure is reported through broadcastError, which
            // carries no file name.
            if (fileName != null && fileName.equals(service.savingFileName)) {
                // The disk saver failed -- broadcast the result and clean up
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                // Even a failed save does not block the pending switch.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // Initiate loading the pending file
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
