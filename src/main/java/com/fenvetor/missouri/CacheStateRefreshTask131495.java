/*
 * Reconciles each item in Radio131495's playlist with its AudioCacheService entry on a background
 * thread, then redraws the list if anything was written. doInBackground reads radio.playlist,
 * audioCacheService and audioService directly, so the radio field must be assigned before execute.
 * It clears downloaded flags unless caching is enabled and isCached confirms the key. It also
 * starts downloads for queued items, stops stale playing statuses and stamps the current track's
 * status from audioService. The Boolean it returns goes to onPostExecute, which calls
 * notifyDataSetChanged on the list adapter.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask used by Radio131495 to keep playlist view in sync with cache state.
 */
final class CacheStateRefreshTask131495 extends AsyncTask {

    /**
     * Null by default; a null radio throws NullPointerException at the first field read in
     * doInBackground.
     */
    Radio131495 radio;

    /**
     * Runs off the main thread and reads radio fields directly. Returns TRUE only if some cache
     * flag or status was written, so onPostExecute can skip the adapter refresh.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dataChanged = false;

        // With no playlist or no cache service, nothing is touched and FALSE is returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both preferences are read once per pass, so a change made during the pass takes
            // effect on the next run.
            boolean cacheEnabled = CachePreferences.isCacheEnabled();
            boolean downloadEnabled = CachePreferences.isDownloadEnabled();
            int playlistSize;
            int i;

            if (radio.audioService != null) {
                // Playback status is tied to items only when this playlist contains the service's
                // playlist. Otherwise the empty item is compared instead.
                boolean playlistMatches = radio.playlist.matches(radio.audioService.getPlaylist());
                // With another playlist playing, isSameAs is compared against the
                // AudioItem.empty() placeholder instead of that playlist's current track.
                AudioItem currentItem = playlistMatches ? radio.audioService.getCurrentItem() : AudioItem.empty();

                // The size is read once, so items added during the pass are not visited.
                playlistSize = radio.playlist.size();

                // isCancelled is checked before every item, so a cancel stops between items and
                // keeps earlier writes.
                for(i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    // Null items are skipped without touching the cache or dataChanged.
                    if (item != null) {
                        String itemKey = item.getUri();
                        boolean isCurrentTrack = item.isSameAs(currentItem);
                        // hasItem guards getItem, so the download and status branches only see
                        // entries the cache already holds.
                        if (radio.audioCacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);
                            if (cacheItem.isDownloaded()) {
                                boolean hasCompleteDownload = false;
                                // The downloaded flag survives only when caching is enabled and
                                // a cached file exists for the key; otherwise it is cleared.
                                if (cacheEnabled && radio.isCached(itemKey)) {
                                    hasCompleteDownload = true;
                                }

                                if (!hasCompleteDownload) {
                                    // Example: an entry marked downloaded while cacheEnabled is
                                    // false is reset to not downloaded and the pass reports a
                                    // change, because isCached is never reached.
                                    radio.audioCacheService.setDownloaded(itemKey, false);
                                    dataChanged = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // A queued, downloadable, incomplete item starts a download only when
                            // downloads are enabled. This does not count as a change.
                            if (downloadEnabled && state == CacheState.QUEUED) {
                                // Live items and non-downloadable items stay QUEUED; download is
                                // called with both flags false and its result is not checked.
                                if (item.isDownloadable() && !item.getType().isLive()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING status on any non-current track becomes
                                // STOPPED. This block and the one below never both apply to the
                                // same item.
                                if (!playlistMatches || !isCurrentTrack) {
                                    // Example: item 3 shows PLAYING but the service now plays item
                                    // 5 of this playlist, so item 3 becomes STOPPED and the pass
                                    // returns TRUE.
                                    radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                    dataChanged = true;
                                }
                            }
                        }

                        // Runs even for keys the cache lacks. Because it writes on every pass
                        // while playing or paused, each run during playback returns TRUE.
                        if (playlistMatches && isCurrentTrack) {
                            if (radio.audioService.isPlaying()) {
                                // isStreaming decides between the two playing states; neither is
                                // written unless isPlaying is true.
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                // A current track that is neither playing nor paused keeps
                                // whatever status it had, and dataChanged is left alone.
                                radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service, only the downloaded flags are checked and statuses
                // are left as they are.
                playlistSize = radio.playlist.size();

                // Same cancellation check as the branch above, so a cancel leaves flags that were
                // already cleared in place.
                for(i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (radio.audioCacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);
                            if (cacheItem.isDownloaded()) {
                                boolean hasCompleteDownload = false;
                                // Same rule as with the audio service: a downloaded flag stays
                                // only if caching is on and isCached finds the key.
                                if (cacheEnabled && radio.isCached(itemKey)) {
                                    hasCompleteDownload = true;
                                }

                                if (!hasCompleteDownload) {
                                    radio.audioCacheService.setDownloaded(itemKey, false);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed so the untyped AsyncTask can return it as an Object; onPostExecute casts it back
        // to Boolean.
        Boolean changedFlag = dataChanged ? Boolean.TRUE : Boolean.FALSE;
        return changedFlag;
    }

    /**
     * Nothing extra happens on cancel, and the adapter is not refreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object param) {
        // doInBackground returns only Boolean.TRUE or Boolean.FALSE, so this cast holds and
        // unboxing never meets null.
        Boolean requiresUpdate = (Boolean)param;
        // Skips the refresh after a cancel or when nothing changed. A null adapter is tolerated.
        if (!isCancelled() && requiresUpdate) {
            // The cast throws ClassCastException if the list adapter is not a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
