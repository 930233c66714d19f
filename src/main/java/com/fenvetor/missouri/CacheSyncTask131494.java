/*
 * Reconciles each playlist item's cache record with the cache preferences and the audio service's
 * playback state, off the UI thread. doInBackground walks the radio's playlist. It drops
 * downloaded flags whose file should not be kept, starts queued downloads when enabled, stops
 * stale PLAYING or STREAMING records, and writes the live state of the service's current item.
 * With no audio service, only the downloaded-flag pass runs. The boolean result tells
 * onPostExecute whether to refresh the list adapter.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background sync of cache status with playback state
final class CacheSyncTask131494 extends AsyncTask {
    /**
     * Has to be assigned before execute, because doInBackground uses it without a null check; it
     * is read from both the worker thread and the UI thread.
     */
    com.fenvetor.missouri.Radio131494 radio;

    @Override
    protected Object doInBackground(Object[] objs) {
        // Remains false when the playlist or cache service is missing, so no refresh follows.
        boolean updated = false;

        // No record is changed unless both the playlist and the cache service exist.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                com.fenvetor.missouri.AudioCacheService service = radio.audioCacheService;
            }
        } else {
            // Read once per run; a preference change made mid-loop is seen only on the next run.
            boolean allowKeepCached = com.fenvetor.missouri.CachePreferences.isCacheEnabled();
            boolean autoDownload = com.fenvetor.missouri.CachePreferences.isDownloadEnabled();
            if (radio.audioService != null) {
                // When the service holds a different playlist, the current item becomes
                // AudioItem.empty(), and every current-item test below also requires samePlaylist.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                com.fenvetor.missouri.AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : com.fenvetor.missouri.AudioItem.empty();
                int count = radio.playlist.size();
                boolean changed = false;

                // The loop checks isCancelled before each item, so cancelling stops it between
                // items without rolling back earlier writes.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    com.fenvetor.missouri.AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        // Only items with a cache record get the downloaded and status checks; the
                        // current item's playback state is still written below either way.
                        if (radio.audioCacheService.hasItem(id)) {
                            com.fenvetor.missouri.CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isDownloaded()) {
                                // The downloaded flag is cleared unless keep-cached is on and its
                                // file is cached.
                                boolean shouldKeep = allowKeepCached && radio.isCached(id);
                                if (!shouldKeep) {
                                    radio.audioCacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                            }

                            com.fenvetor.missouri.CacheState status = cacheItem.getState();
                            // Downloads start only for QUEUED items that are downloadable and not
                            // live, and only with auto-download on.
                            if (autoDownload && status == com.fenvetor.missouri.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLive()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (status == com.fenvetor.missouri.CacheState.PLAYING || status == com.fenvetor.missouri.CacheState.STREAMING) {
                                // Example: while item 5 of the same playlist plays, a leftover
                                // STREAMING record on item 1 is set to STOPPED; so is every
                                // PLAYING or STREAMING record when the playlists differ.
                                if (!samePlaylist || !isCurrentItem) {
                                    radio.audioCacheService.setStatus(id, com.fenvetor.missouri.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // Streaming takes precedence over PLAYING, and PAUSED is written only when
                        // not playing. Each write sets changed even if the stored value was
                        // already the same, so a playing or paused item refreshes the list on
                        // every run.
                        if (samePlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(id, com.fenvetor.missouri.CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(id, com.fenvetor.missouri.CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(id, com.fenvetor.missouri.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                // True when at least one record was written.
                updated = changed;
            } else {
                // With no audio service, nothing can be current, so only downloaded flags are
                // reconciled and status records stay unchanged.
                int count = radio.playlist.size();
                boolean changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    com.fenvetor.missouri.AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.audioCacheService.hasItem(id)) {
                            com.fenvetor.missouri.CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isDownloaded()) {
                                boolean shouldKeep = allowKeepCached && radio.isCached(id);
                                if (!shouldKeep) {
                                    radio.audioCacheService.setDownloaded(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                updated = changed;
            }
        }

        // Wrapped in a Boolean because the task is untyped; onPostExecute unboxes it.
        return new Boolean(updated);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // Once cancelled, the task skips the refresh even if some records were already written.
        if (!isCancelled()) {
            if (updated.booleanValue()) {
                // The list adapter must be a BaseAdapter for this cast, so that its rows can be
                // redrawn from the new cache records.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Cancellation needs no cleanup here; partial writes stay and no refresh happens.
     */
    @Override
    protected void onCancelled() {
    }
}
