/*
 * Reconciles the cache service's records with the radio's playlist off the UI thread, then
 * refreshes the list if anything changed. doInBackground walks every playlist item. It clears
 * downloaded flags that no longer hold, starts downloads for queued items and sets playing,
 * streaming, paused or stopped status from the audio service. The Boolean it returns tells
 * onPostExecute whether to call notifyDataSetChanged.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground reads it at once.
     */
    Radio131470 radio = null;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean updated = false;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and no refresh follows.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(updated);
        }

        boolean allowDownload = CachePreferences.isCacheEnabled();
        boolean canStream = CachePreferences.isDownloadEnabled();
        boolean playlistPlaying = false;
        AudioItem playingItem = null;

        if (radio.audioService != null) {
            // Status writes apply only when the service plays this same playlist. Otherwise
            // playingItem is AudioItem.empty() rather than null, so isSameAs always receives an
            // object.
            playlistPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
            if (playlistPlaying) playingItem = radio.audioService.getCurrentItem();
            else playingItem = AudioItem.empty();

            int size = radio.playlist.size();
            for (int i=0; i<size; i++) {
                // Cancellation is checked once per item, so a cancelled task stops between items
                // and keeps the updates already written.
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String hash = item.getUri();
                boolean isPlaying = item.isSameAs(playingItem);

                if (radio.audioCacheService.hasItem(hash)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(hash);

                    // Clear the downloaded flag unless downloading is allowed and the item passes the check
                    if (cacheItem.isDownloaded()) {
                        if (!allowDownload || !radio.isCached(hash)) {
                            radio.audioCacheService.setDownloaded(hash, false);
                            updated = true;
                        }
                    }

                    CacheState cacheState = cacheItem.getState();
                    // A QUEUED item gets a download request only when canStream is true and the
                    // item is downloadable and not live; the request does not set updated.
                    if (canStream && cacheState == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getType().isLive()) {
                            radio.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // A PLAYING or STREAMING record is reset to STOPPED unless it is the
                        // current item of the playing playlist. For example, an item still marked
                        // STREAMING after the service moved to the next track becomes STOPPED.
                        if (!playlistPlaying || !isPlaying) {
                            radio.audioCacheService.setStatus(hash, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                }

                // Update playing or paused status for the currently playing item
                if (playlistPlaying && isPlaying) {
                    // updated is set on every write here, even when the status was already the
                    // same, so each run during playback triggers a refresh. If the service is
                    // neither playing nor paused, the status is left alone.
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(hash, CacheState.STREAMING);
                            updated = true;
                        } else {
                            radio.audioCacheService.setStatus(hash, CacheState.PLAYING);
                            updated = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(hash, CacheState.PAUSED);
                        updated = true;
                    }
                }
            }
        } else {
            int size = radio.playlist.size();
            for (int i=0; i<size; i++) {
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;

                String hash = item.getUri();
                // Without the audio service only the downloaded flags are checked
                if (radio.audioCacheService.hasItem(hash)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(hash);
                    if (cacheItem.isDownloaded()) {
                        if (!allowDownload || !radio.isCached(hash)) {
                            radio.audioCacheService.setDownloaded(hash, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Boolean updated = (Boolean) result;
        // A cancelled task skips the refresh; the adapter is cast to BaseAdapter to reach
        // notifyDataSetChanged.
        if (!isCancelled() && updated) {
            // If anything changed, update the views
            ListAdapter listAdapter = radio.getListAdapter();
            if (listAdapter != null) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
