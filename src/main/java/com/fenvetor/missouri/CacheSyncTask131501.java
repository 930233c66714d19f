/*
 * Reconciles one playlist's cache entries with the cache preferences and the audio service off the
 * main thread, and redraws the list only when something changed. doInBackground iterates
 * radio.playlist, and through radio.audioCacheService it drops downloaded flags, queues offline
 * downloads and corrects playback marks. It uses the static Radio131501.isCached helper to decide
 * which flags to keep. Its Boolean result travels to onPostExecute, which notifies the adapter on
 * the main thread. Cancellation is checked between items in both passes.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask implementation to synchronize playlist cache status.
 */
final class CacheSyncTask131501 extends AsyncTask<Object, Object, Object> {
	/**
	 * Must be assigned before execute(), because doInBackground dereferences it immediately.
	 */
	Radio131501 radio;
	
    /**
     * Empty, so cache writes already made stay after a cancel. AsyncTask runs this instead of
     * onPostExecute, so no redraw follows.
     */
    @Override
    protected final void onCancelled() {
    }
    
    /**
     * Works off the main thread and only reports whether a redraw is needed. The adapter is
     * touched in onPostExecute.
     */
    @Override
    protected final Object doInBackground(final Object[] params) {
        // Becomes true whenever any cache write happens below, and is returned as the result.
        boolean shouldRefreshList = false;
        
        // A missing playlist or cache service gives false with no changes made.
        if (radio.playlist != null && radio.audioCacheService != null) {                    
            // Preferences are read once per run. Toggling them while the loop runs has no effect
            // until the next run.
            final boolean cacheEnabled = CachePreferences.isCacheEnabled();
            final boolean offlineModeEnabled = CachePreferences.isDownloadEnabled();
            
            // Given a value only in the ready branch, because the fallback branch does no
            // current-item checks.
            AudioItem currentItem;
            // Without the audio service, only the downloaded flags are reconciled.
            final boolean ready = radio.audioService != null;
            
            if (ready) {
                // This flag also guards the restamp at the end of every pass.
                final boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // If the service plays another playlist, no item here is treated as current.
                currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                
                // Read once, so the loop runs over indices 0 to size minus 1.
                final int playlistSize = radio.playlist.size();
                AudioItem playlistItem;
                CacheState status;
                CacheItem cacheItem;
                boolean isCurrentItem;
                String itemId;
                
                // Stops between items once cancelled.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    playlistItem = radio.playlist.getItem(i);
                    
                    // Null entries are skipped, not treated as the end of the list.
                    if (playlistItem == null) continue;
                    
                    // The URI keys every cache-service call that follows.
                    itemId = playlistItem.getUri();
                    // This is only acted on when isCurrentPlaylist is also true, so matching
                    // against AudioItem.empty() never marks anything current.
                    isCurrentItem = playlistItem.isSameAs(currentItem);

                    // Uncached items skip this block, but a current one is still restamped below.
                    if (radio.audioCacheService.hasItem(itemId)) {		                                
                        cacheItem = radio.audioCacheService.getItem(itemId);

                        // Example: with caching off, Radio131501.isCached is not called, because
                        // && short-circuits, and the flag is cleared.
                        if (cacheItem.isDownloaded()) {
                            // With caching disabled, every downloaded item loses its downloaded
                            // flag.
                            boolean isNewTrack = cacheEnabled && Radio131501.isCached(radio, itemId);

                            if (!isNewTrack) {
                                radio.audioCacheService.setDownloaded(itemId, false);
                                shouldRefreshList = true;
                            }
                        } 

                        // This state comes from the CacheItem fetched before any setDownloaded
                        // call in this pass.
                        status = cacheItem.getState();

                        // Offline mode downloads a QUEUED item only if it is cacheable and not
                        // live.
                        if (offlineModeEnabled && status == CacheState.QUEUED) {
                            // Items that are not downloadable, or that are live, stay QUEUED with
                            // no call made.
                            if (playlistItem.isDownloadable()) {
                                if (!playlistItem.getType().isLive()) {
                                    radio.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            }
                        } else {
                            // A stale PLAYING or STREAMING mark on a non-current item becomes
                            // STOPPED.
                            if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                // Example: the service is on item 2. Item 4, still marked
                                // STREAMING, is set to STOPPED, and item 2 keeps its mark.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    shouldRefreshList = true;
                                }                                            
                            }	
                        }
                    }

                    // The current item is restamped from live service state. A stopped service
                    // leaves it unchanged.
                    if (isCurrentPlaylist && isCurrentItem) {
                        // Playing takes precedence over paused, and streaming selects STREAMING
                        // over PLAYING. Each write sets the refresh flag even if the state was
                        // unchanged.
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
                // Downloaded-flag pass only, with no playback-state updates.
                final int playlistSize = radio.playlist.size();  
                String itemId;
                AudioItem playlistItem;
                CacheItem cacheItem;
                
                // Checks for cancellation between items, like the first pass.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    playlistItem = radio.playlist.getItem(i);
                    
                    if (playlistItem == null) continue;
                    
                    itemId = playlistItem.getUri();
                    
                    if (radio.audioCacheService.hasItem(itemId)) {		                                
                        cacheItem = radio.audioCacheService.getItem(itemId);

                        if (cacheItem.isDownloaded()) {
                            // The flag is kept only when caching is on and the static helper
                            // confirms the item.
                            final boolean isNewTrack = cacheEnabled && Radio131501.isCached(radio, itemId);
                            
                            if (!isNewTrack) {
                                radio.audioCacheService.setDownloaded(itemId, false);
                                shouldRefreshList = true;
                            }
                        } 
                    }
                }	
            }
        }

        // Never null, so the unboxing in onPostExecute is safe from null.
        return new Boolean(shouldRefreshList);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // The cast holds because doInBackground always returns a Boolean.
        final Boolean shouldRefresh = (Boolean)result;
        
        // Skips the redraw if cancelled, even after the background work has finished.
        if (!isCancelled() && shouldRefresh) {
            // The adapter is read here on the main thread, and it must be a BaseAdapter for the
            // cast.
            final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

            if (adapter != null) {
                // Makes the list reread the states written in doInBackground.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
