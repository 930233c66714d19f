/*
 * Reconciles each playlist entry's cache record with the disk check and the audio service in the
 * background. onPostExecute then redraws the list on the UI thread when doInBackground reports a
 * change. The pass clears downloaded flags whose file check fails, starts downloads for queued
 * entries, stops leftover PLAYING or STREAMING states and copies the player's state onto the
 * current item. Without an audio service only the flag check runs. radio supplies every input and
 * must be assigned before execute.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Typed as AsyncTask<Object, Object, Object>: the parameters and progress are unused, and the
 * result is the Boolean that onPostExecute reads.
 */
final class CacheSyncTask131490
extends AsyncTask<Object, Object, Object> {
    /**
     * Read by doInBackground on a worker thread and by onPostExecute on the UI thread; nothing in
     * this class assigns it, so the creator must.
     */
    Radio131490 radio;

    CacheSyncTask131490() {
    }

    // Brings the cache entries in line with the files on disk and the player state
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a bound cache service nothing is checked and false is returned, so
        // the list is not redrawn.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService audioCacheService = this.radio.audioCacheService;
            }
            return new Boolean(false);
        }
        // Read once per pass; a download flag is cleared when storage is unavailable or the file
        // check fails.
        boolean storageAvailable = CachePreferences.isCacheEnabled();
        boolean downloadAllowed = CachePreferences.isDownloadEnabled();
        if (this.radio.audioService != null) {
            // Evaluated once per pass, so a playlist switch in the service during the loop is not
            // seen until the next run.
            boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            // An item counts as current only when both sides hold the same playlist; otherwise the
            // empty item matches nothing.
            AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            // The size is read once and bounds the loop; null entries inside that range are
            // skipped.
            int n = this.radio.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel stops the pass between entries.
            for (int i = 0; i < n && !this.isCancelled(); ++i) {
                AudioItem audioItem = this.radio.playlist.getItem(i);
                if (audioItem == null) continue;
                String string = audioItem.getUri();
                // Needed after the cache block as well, so it is computed before hasItem and
                // applies even to entries with no cache record.
                boolean isCurrent = audioItem.isSameAs(currentItem);
                if (this.radio.audioCacheService.hasItem(string)) {
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(string);
                    // Example: with storageAvailable false, && stops before isTrackCached, so
                    // every downloaded flag is cleared; with it true, only entries whose track
                    // check fails are cleared.
                    if (cacheItem.isDownloaded() && !(storageAvailable && this.radio.isTrackCached(string))) {
                        this.radio.audioCacheService.setDownloaded(string, false);
                        changed = true;
                    }
                    // The else-if means a QUEUED entry is never checked for a leftover play state,
                    // and when downloadAllowed is false, a QUEUED entry reaches a test it cannot
                    // pass.
                    CacheState cacheState = cacheItem.getState();
                    // Queued entries start a download only when downloads are allowed and the item
                    // is downloadable and not live; this does not set changed.
                    if (downloadAllowed && cacheState == CacheState.QUEUED) {
                        if (audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                            this.radio.audioCacheService.download(audioItem.getUri(), false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        // Reached for a PLAYING or STREAMING entry that is not the current item of
                        // the shared playlist.
                        this.radio.audioCacheService.setStatus(string, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // The current item's status is set even when hasItem returned false; a service
                // neither playing nor paused leaves it untouched.
                if (samePlaylist && isCurrent) {
                    // isPlaying wins over isPaused and isStreaming picks STREAMING over PLAYING;
                    // changed is set even when the stored state already matched.
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setStatus(string, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.radio.audioCacheService.setStatus(string, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(string, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without an audio service only download flags are checked; play states stay as they
            // are.
            int n = this.radio.playlist.size();
            changed = false;
            for (int i = 0; i < n && !this.isCancelled(); ++i) {
                AudioItem audioItem = this.radio.playlist.getItem(i);
                if (audioItem == null) continue;
                String string = audioItem.getUri();
                // The short-circuit order keeps getItem behind hasItem and isTrackCached behind
                // storageAvailable, the same rule the full pass uses.
                if (this.radio.audioCacheService.hasItem(string) && this.radio.audioCacheService.getItem(string).isDownloaded() && !(storageAvailable && this.radio.isTrackCached(string))) {
                    this.radio.audioCacheService.setDownloaded(string, false);
                    changed = true;
                }
            }
        }
        // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so a partial
        // result is dropped.
        return new Boolean(changed);
    }

    /**
     * Empty: cache writes made before the cancel remain in audioCacheService, and the adapter is
     * not refreshed.
     */
    protected final void onCancelled() {
    }

    /**
     * Runs on the UI thread; the list is redrawn only when an entry changed and the task was not
     * cancelled.
     */
    protected final void onPostExecute(Object object) {
        // The cast holds because doInBackground returns a Boolean on every path.
        Boolean changed = (Boolean)object;
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
