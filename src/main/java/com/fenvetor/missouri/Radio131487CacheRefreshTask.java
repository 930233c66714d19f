/*
 * Reconciles, off the UI thread, the cache service's record for each playlist item with the
 * caching preferences and the audio service's playback state. Stale downloaded flags are cleared,
 * queued entries may start downloading, and playback states follow the service's current item.
 * onPostExecute refreshes the host's list adapter on the UI thread only when that pass reported a
 * change. Both methods read radio, so it must be set before execute.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio131487CacheRefreshTask extends AsyncTask {
    Radio131487 radio;

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service, the pass does nothing and reports false.
        if (radio.playlist != null && radio.cacheService != null) {
            boolean cacheEnabled = CachePreferences.isCacheEnabled();
            boolean autoDelete = CachePreferences.isDownloadEnabled();
            if (radio.audioService != null) {
                boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the service plays another playlist, current is AudioItem.empty(), and both
                // later state checks also require isCurrentPlaylist, so no entry counts as the one
                // playing.
                AudioItem current = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;
                    String url = item.getUri();
                    boolean isCurrent = item.isSameAs(current);
                    if (radio.cacheService.hasItem(url)) {
                        CacheItem cachedItem = radio.cacheService.getItem(url);
                        if (cachedItem.isDownloaded()) {
                            // A cached flag stays set only when caching is enabled and
                            // the cached file for this url exists.
                            boolean keepCached = (cacheEnabled && radio.isCached(url));
                            if (!keepCached) {
                                radio.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                        }
                        CacheState state = cachedItem.getState();
                        // With the download preference on, a QUEUED entry starts downloading
                        // unless its item is not downloadable or is live; starting a download does
                        // not set changed.
                        if (autoDelete && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLive()) {
                                radio.cacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                            radio.cacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // changed is set here even when the status was already the same, so a run
                    // during playback or pause always refreshes the adapter.
                    if (isCurrentPlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setStatus(url, CacheState.STREAMING);
                            } else {
                                radio.cacheService.setStatus(url, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service, only downloaded flags are checked, and playback states
                // are left as they are.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;
                    String url = item.getUri();
                    if (!radio.cacheService.hasItem(url)) continue;
                    CacheItem cachedItem = radio.cacheService.getItem(url);
                    if (cachedItem.isDownloaded()) {
                        boolean keepCached = (cacheEnabled && radio.isCached(url));
                        if (!keepCached) {
                            radio.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Cancelled runs leave the list alone; the cast requires the host's list adapter to be a
        // BaseAdapter.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCancelled() {
    }
}
