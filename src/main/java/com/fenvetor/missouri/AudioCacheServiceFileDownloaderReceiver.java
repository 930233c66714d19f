/*
 * Turns the downloader's progress, finished, cancelled and error broadcasts into status changes on
 * service.cache, keyed by the source URI, and re-broadcasts all but the cancel to the app through
 * the service. Each branch first reads FROM_URI_EXTRA and does nothing for a null or empty URI or
 * one the cache holds no item for. A finished download records the item as downloaded and passes
 * on the target path and the autoplay flag; an error passes on either its message or nothing.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache status changes and app broadcasts. URIs unknown to the
 * cache are ignored.
 */
public class AudioCacheServiceFileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The service whose cache gets the status changes and whose broadcast helpers relay each
     * event.
     */
    final AudioCacheService service;
    public AudioCacheServiceFileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The actions are matched by string here, so any other action leaves the cache untouched.
        final String ourAction = "com.fenvetor.missouri.FileDownloader.broadcast.DOWNLOADED";
        final String ourCancel = "com.fenvetor.missouri.FileDownloader.broadcast.CANCELLED";
        final String ourError = "com.fenvetor.missouri.FileDownloader.broadcast.ERROR";
        final String ourProgress = "com.fenvetor.missouri.FileDownloader.broadcast.DOWNLOADING";
        final String action = intent.getAction();
        // Progress marks the item DOWNLOADING on every update. The next check is a separate if,
        // but the actions are distinct, so only one branch runs.
        if (ourProgress.equals(action)) {
            String fromUri = intent.getStringExtra(AudioCacheService.FROM_URI_EXTRA);
            // service.cache is assumed non-null, which holds while this receiver is registered.
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                // The target path is passed on without a null check.
                String file = intent.getStringExtra(AudioCacheService.TO_PATH_EXTRA);
                service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, file);
            }
        }
        if (ourAction.equals(action)) {
            String fromUri = intent.getStringExtra(AudioCacheService.FROM_URI_EXTRA);
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                String file = intent.getStringExtra(AudioCacheService.TO_PATH_EXTRA);
                // The downloaded flag is set before the DOWNLOADED status, and the app is notified
                // only after both.
                service.cache.setDownloaded(fromUri, true);
                service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                // A sender that omits AUTOPLAY_EXTRA gets false, so the app is told not to play on
                // load.
                boolean playOnLoad = intent.getBooleanExtra(AudioCacheService.AUTOPLAY_EXTRA, false);
                service.broadcastDownloaded(fromUri, file, playOnLoad);
            }
        }
        else if (ourCancel.equals(action)) {
            String fromUri = intent.getStringExtra(AudioCacheService.FROM_URI_EXTRA);
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                // A cancelled download only changes the item's status, and no app broadcast is
                // sent.
                service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
        }
        else if (ourError.equals(action)) {
            // Some error occurred while downloading
            String fromUri = intent.getStringExtra(AudioCacheService.FROM_URI_EXTRA);
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                service.cache.setStatus(fromUri, CacheState.ERROR);
                String message = intent.getStringExtra(AudioCacheService.ERROR_MESSAGE_EXTRA);
                // The app receives the message text in FILE_EXTRA, not the URI. Without a message,
                // FILE_EXTRA is empty.
                if (message != null && message.length() > 0) {
                    service.broadcastErrorFile(message);
                }
                else {
                    service.broadcastError();
                }
            }
        }
    }
}
