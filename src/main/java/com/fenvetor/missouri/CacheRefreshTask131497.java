/*
 * Walks the radio's playlist in the background and fixes each item's cache entry. Downloaded flags
 * are cleared when caching is off or the file is not cached, queued items may start downloading,
 * and stale play states are reset. The current item mirrors the player. doInBackground writes only
 * through audioCacheService, and its Boolean drives onPostExecute, which notifies the list adapter
 * on the UI thread. radio must be assigned before execute, since every method dereferences it.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries in line with the playlist and player off the UI thread. The result says
 * whether any entry changed.
 */
final class CacheRefreshTask131497
extends AsyncTask {
	Radio131497 radio;
	CacheRefreshTask131497() { super(); }

	/**
	 * Returns TRUE once any setDownloaded or setStatus call was made, and FALSE otherwise,
	 * including when the playlist or cache service is missing.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed;
		if(this.radio.playlist != null && this.radio.audioCacheService != null) {
			// Preferences are read once, so a change during the pass applies only to the next run.
			boolean cacheEnabled = CachePreferences.isCacheEnabled();
			boolean downloadEnabled = CachePreferences.isDownloadEnabled();
			if(this.radio.audioService != null) {
				boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
				// When the service holds a different playlist, an empty item is used so no entry
				// counts as current.
				AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.radio.playlist.size();
				changed = false;
				// Cancellation is checked before each item. The partial result still reaches
				// onPostExecute, which ignores it when the task was cancelled.
				for(int index = 0; (index < count) && !this.isCancelled(); ++index) {
					AudioItem audioItem = this.radio.playlist.getItem(index);
					// Null items are skipped and the loop continues.
					if(audioItem != null) {
						String key = audioItem.getUri();
						boolean isCurrent = audioItem.isSameAs(currentItem);
						if(this.radio.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
							// A downloaded flag is kept only while caching is enabled and the cached
							// file exists.
							if((cacheItem.isDownloaded()) && !(cacheEnabled && this.radio.isCached(key))) {
								this.radio.audioCacheService.setDownloaded(key, false);
								changed = true;
							}

							CacheState state = cacheItem.getState();
							if(downloadEnabled && state == CacheState.QUEUED) {
								// Queued entries start downloading only when downloads are
								// allowed, the item is cacheable and it is not a live stream or a
								// link to one.
								if(audioItem.isDownloadable() && !audioItem.getType().isLive()) {
									// Both flags are false, and changed is not set, so a started
									// download alone never redraws the list.
									this.radio.audioCacheService.download(audioItem.getUri(), false, false);
								}
							}
							else if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!samePlaylist || !isCurrent)) {
								// only the current item of the playing playlist may show as playing
								this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}

						// The current item gets STREAMING, PLAYING or PAUSED from the player. A
						// stopped player leaves its status unchanged.
						if(samePlaylist && isCurrent) {
							// Each of these writes sets changed even when the entry already had
							// that state, so a pass during playback always reports a change.
							if(this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								}
								else {
									this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							}
							else if(this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else {
				// Without a player, only the downloaded flags are checked.
				int count = this.radio.playlist.size();
				changed = false;
				// Same bounds and cancellation check as the loop above.
				for(int index = 0; (index < count) && !this.isCancelled(); ++index) {
					AudioItem audioItem = this.radio.playlist.getItem(index);
					if(audioItem != null) {
						String key = audioItem.getUri();
						// The three tests run left to right, so getItem is only called for keys
						// that hasItem reports.
						if(this.radio.audioCacheService.hasItem(key) && this.radio.audioCacheService.getItem(key).isDownloaded() && !(cacheEnabled && this.radio.isCached(key))) {
							this.radio.audioCacheService.setDownloaded(key, false);
							changed = true;
						}
					}
				}
			}
		}
		else {
			if(this.radio.playlist != null) {
				AudioCacheService cacheService = this.radio.audioCacheService;
			}

			// No playlist or no cache service means nothing was touched.
			changed = false;
		}

		return Boolean.valueOf(changed);
	}

	/**
	 * Empty, so entries changed before cancellation keep their new values.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because doInBackground returns a Boolean on every path.
		Boolean changed = (Boolean)result;
		BaseAdapter adapter;
		// The adapter is refreshed only for a finished task that changed something.
		if((this.isCancelled()) || !changed.booleanValue()) {
		}
		else {
			// A null adapter leaves nothing to notify.
			adapter = (BaseAdapter)this.radio.getListAdapter();
			if(adapter == null) {
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
