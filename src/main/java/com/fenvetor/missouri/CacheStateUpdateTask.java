/*
 * Updates cached item state in the background: for each playlist entry it drops a downloaded flag
 * that caching settings or the missing cached file no longer support, starts downloads for queued
 * items, and sets playback statuses from the audio service. The changed flag from doInBackground
 * travels to onPostExecute, which notifies radio's list adapter only when it is true. radio must
 * be set before execute.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Refreshes cache states in the background off the UI thread. */
final class CacheStateUpdateTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Read by every callback without a null check.
	 */
	Radio131483 radio;

	@Override
	protected Object doInBackground(Object[] params) {
		boolean changed = false;

		if (radio.playlist == null || radio.audioCacheService == null) {
			if (radio.playlist != null) {
				AudioCacheService audioCacheService = radio.audioCacheService;
			}
			// Nothing can be compared without both a playlist and a cache service, so false is
			// returned.
			return new Boolean(changed);
		}

		final boolean cacheEnabled = CachePreferences.isCacheEnabled();
		final boolean downloadAllowed = CachePreferences.isDownloadEnabled();

		// Get current playback state
		if (radio.audioService != null) {
			boolean playlistMatches = radio.playlist.matches(radio.audioService.getPlaylist());

			// A mismatched playlist means no entry can count as the current song.
			AudioItem currentItem = playlistMatches ? radio.audioService.getCurrentItem() : AudioItem.empty();

			// Update cache states for items in the playlist
			int size = radio.playlist.size();

			for (int i = 0; i < size; i++) {
				// Lets cancellation end the pass between items; writes already made stay in place.
				if (isCancelled()) {
					return new Boolean(changed);
				}

				AudioItem item = radio.playlist.getItem(i);

				if (item == null) {
					continue;
				}

				String itemKey = item.getUri();
				boolean isCurrentSong = item.isSameAs(currentItem);

				if (radio.audioCacheService.hasItem(itemKey)) {
					CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);

					// A saved entry keeps its downloaded flag only while caching is enabled and its
					// cached file exists.
					if (cacheItem.isDownloaded() && !(cacheEnabled && radio.isCached(itemKey))) {
						radio.audioCacheService.setDownloaded(itemKey, false);
						changed = true;
					}

					CacheState cacheState = cacheItem.getState();

					if (downloadAllowed && cacheState == CacheState.QUEUED) {
						if (item.isDownloadable() && !item.getType().isLive()) {
							radio.audioCacheService.download(item.getUri(), false, false);
						}
					} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						// Items marked as playing that are no longer the current one are stopped
						if (!playlistMatches || !isCurrentSong) {
							radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// Runs even for items without a cache record, so the current item can get a status
				// it did not have before.
				if (playlistMatches && isCurrentSong) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
							changed = true;
						} else {
							radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
							changed = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
						changed = true;
					}
				}
			}

		} else {
			// With no audio service, playback statuses and queued downloads are left untouched.
			int size = radio.playlist.size();

			for (int i = 0; i < size; i++) {
				if (isCancelled()) {
					return new Boolean(changed);
				}

				AudioItem item = radio.playlist.getItem(i);

				if (item == null) {
					continue;
				}

				String itemKey = item.getUri();

				if (radio.audioCacheService.hasItem(itemKey)) {
					CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);
					if (cacheItem.isDownloaded() &&
						!(cacheEnabled && radio.isCached(itemKey))) {
						radio.audioCacheService.setDownloaded(itemKey, false);
						changed = true;
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Guards against a cancel that arrives after doInBackground has returned.
		if (isCancelled()) {
			return;
		}

		boolean changed = ((Boolean) result).booleanValue();

		if (changed) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Nothing to clean up
	}
}
