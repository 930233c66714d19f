/*
 * Passes over radio.playlist on a background thread and makes each item's cache entry agree with
 * radio.isCached and the playback service. With a service, stale downloaded flags are cleared,
 * queued downloads are started, non-current PLAYING or STREAMING entries are stopped and the
 * current item copies the service's state. Without a service only the flags are checked. Both
 * paths store their outcome in one Boolean that is returned at the end, and onPostExecute uses it
 * to decide whether to redraw the adapter.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that lines up cache entries with playback, reporting through its Boolean result
 * whether the list must be redrawn.
 */
final class CacheSyncTask131499 extends AsyncTask {
    /**
     * Must be set before execute(); doInBackground uses it with no null check.
     */
    Radio131499 radio;

    /**
     * Leaves radio unset; the creator assigns it after construction.
     */
    CacheSyncTask131499() {
    }

    /**
     * AsyncTask calls this in place of onPostExecute after a cancel, so the list is not redrawn,
     * while cache writes made before the cancel are kept.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] Params) {
        // Assigned on both branches and returned once at the end, so the result is never null.
        Boolean bool;
        // A missing playlist or cache service ends the pass with "no change".
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService service = this.radio.audioCacheService;
            }
            bool = new Boolean(false);
        } else {
            // cacheDownloadedOnly holds isCacheEnabled and autoCache holds isDownloadEnabled;
            // reading them once keeps the whole pass on one setting even if a preference changes
            // meanwhile.
            boolean cacheDownloadedOnly = CachePreferences.isCacheEnabled();
            boolean autoCache = CachePreferences.isDownloadEnabled();
            boolean anythingChanged;
            if (this.radio.audioService != null) {
                Playlist currentPlaylist = this.radio.audioService.getPlaylist();
                // When the service holds another playlist, an empty item is used as current, so no
                // item here counts as playing.
                boolean isInPlaylist = this.radio.playlist.matches(currentPlaylist);
                // getCurrentItem is asked only when the playlists match, and the choice stays
                // fixed for the rest of the pass.
                AudioItem currentItem = isInPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                anythingChanged = false;
                // Read once; null items inside that range are skipped.
                int count = this.radio.playlist.size();
                // Cancellation is checked before each item; a cancelled run stops between items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String trackId = item.getUri();
                        // Computed before the hasItem test because the state block after it also
                        // covers a current item with no cache entry.
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.hasItem(trackId)) {
                            boolean isCached;
                            CacheItem cacheInfo = this.radio.audioCacheService.getItem(trackId);
                            // Example: with cacheDownloadedOnly false, the test below is true for
                            // every downloaded entry without calling isCached, so all flags are
                            // cleared.
                            isCached = cacheInfo.isDownloaded();
                            // The cached flag is cleared unless cacheDownloadedOnly holds and
                            // the cached file exists for this id.
                            if (isCached && !(cacheDownloadedOnly && this.radio.isCached(trackId))) {
                                this.radio.audioCacheService.setDownloaded(trackId, false);
                                anythingChanged = true;
                            }
                            // The else-if makes the two tests exclusive, so with autoCache off a
                            // QUEUED entry reaches the second test, fails it, and stays queued.
                            CacheState state = cacheInfo.getState();
                            if (autoCache && state == CacheState.QUEUED) {
                                // A download starts only for a downloadable item with no active
                                // download, so one is never started twice.
                                if (item.isDownloadable() && !item.getType().isLive()) {
                                    // Starting a download does not set anythingChanged, so it
                                    // alone never redraws the list.
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isInPlaylist || !isCurrent)) {
                                // Any non-current item still marked PLAYING or STREAMING is set
                                // back to STOPPED.
                                this.radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                                // Example: A is the current item and the cache shows C as PLAYING;
                                // isCurrent is false for C, so C becomes STOPPED.
                                anythingChanged = true;
                            }
                        }
                        // The current item takes its state from the service; neither playing nor
                        // paused leaves the state unchanged.
                        if (isInPlaylist && isCurrent) {
                            // isPlaying is tested before isPaused, and isStreaming then picks
                            // STREAMING over PLAYING.
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                                    // anythingChanged is set on every write, even when the state
                                    // is unchanged.
                                    anythingChanged = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                                    anythingChanged = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                                anythingChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only cached flags are reconciled and states stay as
                // they are.
                anythingChanged = false;
                int count = this.radio.playlist.size();
                // Same flag rule as the full pass, kept separate because the branch above
                // dereferences audioService.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String trackId = item.getUri();
                        if (this.radio.audioCacheService.hasItem(trackId)) {
                            boolean isCached;
                            CacheItem cacheInfo = this.radio.audioCacheService.getItem(trackId);
                            isCached = cacheInfo.isDownloaded();
                            if (isCached && !(cacheDownloadedOnly && this.radio.isCached(trackId))) {
                                this.radio.audioCacheService.setDownloaded(trackId, false);
                                anythingChanged = true;
                            }
                        }
                    }
                }
            }
            // A run cancelled mid-loop still reaches here with the items visited so far, but
            // onPostExecute is then not called.
            bool = new Boolean(anythingChanged);
        }
        return bool;
    }

    @Override
    protected final void onPostExecute(Object Result) {
        Boolean bool = (Boolean) Result;
        // The adapter is redrawn only for an uncancelled run that wrote something; the result is
        // always a non-null Boolean.
        if (!isCancelled() && bool.booleanValue()) {
            // The cast expects the adapter to be a BaseAdapter, and a null adapter skips the
            // refresh.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
