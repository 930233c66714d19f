/*
 * Reconciles each playlist item's cache record with the audio service's playback state off the UI
 * thread and then refreshes the list if anything changed. radio must be assigned before execute.
 * doInBackground reads radio.playlist, audioCacheService and audioService and returns a Boolean
 * flag that onPostExecute unboxes to choose whether to call notifyDataSetChanged. isCancelled is
 * checked before each item and before the refresh.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio131486CacheSyncTask extends AsyncTask {
	
	/**
	 * The constructor leaves this null; it must be set before execute, because doInBackground
	 * reads it right away.
	 */
	Radio131486 radio;
	Radio131486CacheSyncTask() {
		super();
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// update cache service to match current audio service state
		boolean cacheUpdated = false;
		// If either the playlist or the cache service is missing, no record changes and false is
		// returned.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean autoCache = CachePreferences.isCacheEnabled();
			final boolean downloadQueue = CachePreferences.isDownloadEnabled();
			if (radio.audioService != null) {
				boolean isServicePlaylist = radio.playlist.matches(radio.audioService.getPlaylist()); 
				// When the service holds another playlist, current is AudioItem.empty(). The
				// active-item block below needs isServicePlaylist as well, so it never runs then.
				AudioItem current = (isServicePlaylist) ? radio.audioService.getCurrentItem() : AudioItem.empty();  
				final int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) break;
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						boolean isServiceItem = item.isSameAs(current);
						if (radio.audioCacheService.hasItem(key)) {
							// update downloaded status, clear if appropriate
							final CacheItem c = radio.audioCacheService.getItem(key);
							// The downloaded flag is kept only when auto-cache is on and
							// the cached file exists.
							if (c.isDownloaded() && !(autoCache && radio.isCached(key))) {
								radio.audioCacheService.setDownloaded(key, false);
								cacheUpdated = true;
							}
							// reset playback status for inactive cache items
							CacheState state = c.getState();
							// A queued item is only started and does not set cacheUpdated. For
							// example, QUEUED with downloadQueue false fails the next test too, so
							// the record is left alone.
							if (downloadQueue && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getType().isLive()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state ==CacheState.STREAMING) && !(isServicePlaylist && isServiceItem)) {
								radio.audioCacheService.setStatus(key, CacheState.STOPPED);
								cacheUpdated = true;
							}
						}
						// check for active item in this playlist
						if (isServicePlaylist && isServiceItem) {
							// cacheUpdated is set even if the record already holds this state, so
							// a playing or paused active item always causes an adapter refresh.
							// Other player states write nothing.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(key, CacheState.STREAMING);
									cacheUpdated = true;
								} else {
									radio.audioCacheService.setStatus(key, CacheState.PLAYING);
									cacheUpdated = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(key, CacheState.PAUSED);
								cacheUpdated = true;
							}
						}
					}
				}
			} else {
				// no audio service running, ensure no stale downloaded items
				final int count = radio.playlist.size();
				// Only the downloaded flag is checked on this path; PLAYING or STREAMING records
				// keep their state.
				for (int i = 0; i < count; i++) {
					if (isCancelled()) break;
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						// update downloaded status, clear if appropriate
						if (radio.audioCacheService.hasItem(key)) {
							final CacheItem c = radio.audioCacheService.getItem(key);
							if (c.isDownloaded() && !(autoCache && radio.isCached(key))) {
								radio.audioCacheService.setDownloaded(key, false);
								cacheUpdated = true;
							}
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(cacheUpdated);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean cacheUpdated = (Boolean)result;
		if (!isCancelled()) {
			// refresh list view adapter
			if (cacheUpdated) {
		    	BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}	
		}
	}
}
