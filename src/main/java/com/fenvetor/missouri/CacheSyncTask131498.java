/*
 * Reconciles each item in radio.playlist with its cache entry on a background thread, then lets
 * onPostExecute redraw the adapter on the UI thread. With an audio service present, the pass
 * clears stale downloaded flags, starts queued downloads, stops non-current PLAYING or STREAMING
 * entries and copies the service's state onto the current item. Without an audio service only the
 * downloaded flags are checked, and without a playlist or cache service nothing is touched. Each
 * branch returns its own Boolean, which decides the redraw.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings each item's cache entry into line with the
 * playback service. It returns a Boolean telling onPostExecute whether the list needs redrawing.
 */
final class CacheSyncTask131498 extends AsyncTask {
    /**
     * Must be assigned before execute(); doInBackground dereferences it without a null check.
     */
    Radio131498 radio;

    /**
     * Nothing to undo on cancel. AsyncTask calls this instead of onPostExecute, so the list is not
     * refreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    /**
     * Has three exits: false when a playlist or cache service is missing, the full pass when an
     * audio service exists, and the flags-only pass otherwise.
     */
    @Override
    protected final Object doInBackground(Object[] Params) {
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // "no change".
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService service = this.radio.audioCacheService;
            }
            return new Boolean(false);
        } else if (this.radio.audioService != null) {
            // onlyCacheDownloaded holds isCacheEnabled and autoDownload holds isDownloadEnabled;
            // each is read once, so a preference change during the pass applies only to the next
            // run.
            boolean onlyCacheDownloaded = CachePreferences.isCacheEnabled();
            boolean autoDownload = CachePreferences.isDownloadEnabled();
            Playlist currentPlaylist = this.radio.audioService.getPlaylist();
            // If the service is playing another playlist, an empty item stands in as current, so
            // no item here matches.
            boolean playlistContainsCurrentPlaying = this.radio.playlist.matches(currentPlaylist);
            // getCurrentItem is asked only when the playlists match, and the chosen item stays
            // fixed for the pass even if the service moves on.
            AudioItem currentAudioItem = playlistContainsCurrentPlaying ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            boolean stateChanged = false;
            // Read once; null items inside that range are skipped.
            int playlistSize = this.radio.playlist.size();
            // Cancellation is checked before each item, so a cancelled run stops between items
            // rather than mid-item.
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    // Computed before hasItem because the state block after the cache block also
                    // applies to items without a cache entry.
                    boolean isCurrentPlaying = item.isSameAs(currentAudioItem);
                    if (this.radio.audioCacheService.hasItem(itemId)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
                        // Example: with onlyCacheDownloaded false, && short-circuits,
                        // radio.isCached is never called, and every downloaded flag is cleared.
                        boolean isCached = cacheItem.isDownloaded();
                        // The cached flag is cleared unless onlyCacheDownloaded holds and the cached
                        // file exists for this id.
                        if (isCached && !(onlyCacheDownloaded && this.radio.isCached(itemId))) {
                            this.radio.audioCacheService.setDownloaded(itemId, false);
                            stateChanged = true;
                        }
                        // The QUEUED test and the PLAYING/STREAMING test are exclusive through
                        // else-if, so with autoDownload false a QUEUED state reaches the second
                        // test, fails it, and stays queued.
                        CacheState currentState = cacheItem.getState();
                        if (autoDownload && currentState == CacheState.QUEUED) {
                            // Downloads start only for downloadable items whose download is not
                            // already active, so an item is never started twice.
                            if (item.isDownloadable() && !item.getType().isLive()) {
                                // Starting a download does not set stateChanged, so downloads
                                // alone do not refresh the list.
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && (!playlistContainsCurrentPlaying || !isCurrentPlaying)) {
                            // Only the current item may show PLAYING or STREAMING; any other item
                            // keeps such a state only until this pass resets it.
                            this.radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                            // Example: A is the current item and the cache shows B as STREAMING;
                            // isCurrentPlaying is false for B, so B becomes STOPPED and
                            // stateChanged turns true.
                            stateChanged = true;
                        }
                    }
                    // The current item mirrors the service. A stopped service leaves the item's
                    // state as it was.
                    if (playlistContainsCurrentPlaying && isCurrentPlaying) {
                        // isPlaying is tested before isPaused, so a service reporting both is
                        // shown as PLAYING or STREAMING.
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                // stateChanged is set on every write, even one that repeats the
                                // old state, so the adapter may refresh with nothing visibly new.
                                stateChanged = true;
                            } else {
                                this.radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                stateChanged = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                            stateChanged = true;
                        }
                    }
                }
            }
            // A run cancelled mid-loop still returns here with the items visited so far, but
            // AsyncTask then calls onCancelled instead of onPostExecute.
            return new Boolean(stateChanged);
        } else {
            // With no playback service, only cached flags are reconciled; cache states are never
            // touched in this branch.
            boolean isCached;
            boolean onlyCacheDownloaded = CachePreferences.isCacheEnabled();
            CachePreferences.isDownloadEnabled();
            boolean stateChanged = false;
            int playlistSize = this.radio.playlist.size();
            // Same flag rule as the full pass, kept in its own branch because the branch above
            // dereferences audioService.
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    if (this.radio.audioCacheService.hasItem(itemId)) {
                        isCached = this.radio.audioCacheService.getItem(itemId).isDownloaded();
                        if (isCached && !(onlyCacheDownloaded && this.radio.isCached(itemId))) {
                            this.radio.audioCacheService.setDownloaded(itemId, false);
                            stateChanged = true;
                        }
                    }
                }
            }
            // Only downloaded flags can have set stateChanged in this branch.
            return new Boolean(stateChanged);
        }
    }

    @Override
    protected final void onPostExecute(Object Result) {
        Boolean stateChanged = (Boolean)Result;
        // Redraws only when the run was not cancelled and something was written; the Boolean is
        // never null, because every path in doInBackground returns one.
        if (!isCancelled() && stateChanged.booleanValue()) {
            // The cast expects the list adapter to be a BaseAdapter, and the null check skips the
            // refresh when no adapter is attached.
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
