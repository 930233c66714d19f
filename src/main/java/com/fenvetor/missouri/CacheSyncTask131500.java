/*
 * Runs on a background thread to bring a playlist's cache entries into line with the cache
 * preferences and the audio service, then asks the list to redraw if anything changed.
 * doInBackground walks radio.playlist one item at a time and writes through
 * radio.audioCacheService. It clears downloaded flags, starts queued downloads in offline mode,
 * and resets or restamps playback states against the service's current item. It returns a Boolean,
 * and onPostExecute uses that on the main thread to decide whether to call notifyDataSetChanged.
 * Both passes stop early once the task is cancelled.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask implementation to synchronize playlist cache status.
 */
final class CacheSyncTask131500 extends AsyncTask<Object, Object, Object> {
	/**
	 * Must be assigned before execute(), because doInBackground dereferences it at once.
	 */
	Radio131500 radio;
	
    /**
     * Left empty, so a cancel keeps any cache writes already made. AsyncTask calls this instead of
     * onPostExecute, so no redraw follows.
     */
    @Override
    protected final void onCancelled() {
    }
    
    /**
     * Runs off the main thread and only returns whether the list needs redrawing. The adapter is
     * touched only in onPostExecute.
     */
    @Override
    protected final Object doInBackground(final Object[] params) {
        // Set to true by every cache write below, and returned as the task's result.
        boolean shouldRefreshList = false;
        
        // With no playlist or no cache service, nothing changes and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {                    
            // Both preferences are read once per run, so a change made while the loop runs takes
            // effect only on the next run.
            final boolean cacheEnabled = CachePreferences.isCacheEnabled();
            final boolean offlineModeEnabled = CachePreferences.isDownloadEnabled();
            
            // Assigned only in the ready branch, because the other branch never compares items.
            AudioItem currentItem;
            // Without the audio service, only the downloaded flags are reconciled. Playback states
            // are left as they are.
            final boolean ready = radio.audioService != null;
            
            if (ready) {
                // This result is used again at the end of each pass, where it guards the restamp
                // of the current item.
                final boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // If the service holds a different playlist, no item in this one counts as
                // current.
                currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                
                // The size is read once, and the loop indexes from 0 up to that count.
                final int playlistSize = radio.playlist.size();
                AudioItem playlistItem;
                CacheState status;
                CacheItem cacheItem;
                boolean isCurrentItem;
                String itemId;
                
                // Checks isCancelled() each pass so a cancel stops between items.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    playlistItem = radio.playlist.getItem(i);
                    
                    // Null entries are skipped and do not end the loop.
                    if (playlistItem == null) continue;
                    
                    // The URI is the key for every cache-service call below.
                    itemId = playlistItem.getUri();
                    // isCurrentItem is only acted on together with isCurrentPlaylist, so its value
                    // for an item of another playlist does not matter.
                    isCurrentItem = playlistItem.isSameAs(currentItem);

                    // Items the cache service does not hold skip this block, but they can still be
                    // restamped below if they are current.
                    if (radio.audioCacheService.hasItem(itemId)) {		                                
                        cacheItem = radio.audioCacheService.getItem(itemId);

                        // Example: with caching on and radio.isCached true, the flag stays. With
                        // caching off, isCached is never called because && short-circuits, and the
                        // flag is cleared.
                        if (cacheItem.isDownloaded()) {
                            // With caching disabled, every downloaded item has its downloaded flag
                            // cleared.
                            boolean isNewTrack = cacheEnabled && radio.isCached(itemId);

                            if (!isNewTrack) {
                                radio.audioCacheService.setDownloaded(itemId, false);
                                shouldRefreshList = true;
                            }
                        } 

                        // The state is read from the cacheItem fetched above, after any
                        // setDownloaded call.
                        status = cacheItem.getState();

                        // In offline mode a QUEUED item is downloaded only if it is cacheable and
                        // not live.
                        if (offlineModeEnabled && status == CacheState.QUEUED) {
                            // A live item, or one that is not downloadable, is left QUEUED with no
                            // call made.
                            if (playlistItem.isDownloadable()) {
                                if (!playlistItem.getType().isLive()) {
                                    radio.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            }
                        } else {
                            // A PLAYING or STREAMING mark left on an item that is not now current
                            // is reset to STOPPED.
                            if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                // Example: the service plays item 3 of this playlist. Item 5,
                                // still marked PLAYING, becomes STOPPED, while item 3 keeps its
                                // mark and is restamped below.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    shouldRefreshList = true;
                                }                                            
                            }	
                        }
                    }

                    // The current item is always restamped, even when its state was just set to
                    // STOPPED above. A stopped service leaves it unchanged.
                    if (isCurrentPlaylist && isCurrentItem) {
                        // Playing wins over paused, and within playing, streaming picks STREAMING
                        // over PLAYING. Each restamp sets the refresh flag even if the stored
                        // state was already the same.
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                shouldRefreshList = true;
                            } else {
                                radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                shouldRefreshList = true;
                            }
                        } else {
                            if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                shouldRefreshList = true;
                            }  
                        }
                    }
                }
            } else {
                // Same downloaded-flag pass as above, with no current-item handling.
                final int playlistSize = radio.playlist.size();  
                String itemId;
                AudioItem playlistItem;
                CacheItem cacheItem;
                
                // The cancel check is repeated so this pass also stops between items.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    playlistItem = radio.playlist.getItem(i);
                    
                    if (playlistItem == null) continue;
                    
                    itemId = playlistItem.getUri();
                    
                    if (radio.audioCacheService.hasItem(itemId)) {		                                
                        cacheItem = radio.audioCacheService.getItem(itemId);

                        if (cacheItem.isDownloaded()) {
                            // The same rule as the first pass: the flag survives only if caching
                            // is on and radio.isCached confirms the item.
                            final boolean isNewTrack = cacheEnabled && radio.isCached(itemId);
                            
                            if (!isNewTrack) {
                                radio.audioCacheService.setDownloaded(itemId, false);
                                shouldRefreshList = true;
                            }
                        } 
                    }
                }	
            }
        }

        // Always non-null, so the unboxing in onPostExecute cannot see null.
        return new Boolean(shouldRefreshList);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // The cast holds because doInBackground only ever returns a Boolean.
        final Boolean shouldRefresh = (Boolean)result;
        
        // A cancel that arrives after doInBackground finished still skips the redraw.
        if (!isCancelled() && shouldRefresh) {
            // The adapter is read on the main thread. The cast requires the list adapter to be a
            // BaseAdapter.
            final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

            if (adapter != null) {
                // Makes the list reread the cache states written by doInBackground.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
