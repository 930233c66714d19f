package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that synchronizes UI state with the CacheService state.
 * Checks for:
 * - Downloaded files that should be removed (no longer active in current load)
 * - Queued files that should start downloading
 * - Cache states that need to be updated based on current playback
 */
final class SyncCacheTask477 extends AsyncTask<Object, Void, Object> {
	/**
	 * This field must be set before execute, because doInBackground dereferences it with no null
	 * check.
	 */
	Radio131477 radio;

	@Override
	protected Object doInBackground(final Object... params) {
		boolean viewNeedsUpdate = false;

		// Without a playlist or a cache service, the task returns false and the list is not
		// redrawn.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean cacheEnabled = CachePreferences.isCacheEnabled();
			final boolean downloadViaWiFiOnly = CachePreferences.isDownloadEnabled();

			if (radio.audioService != null) {
				// Find our audio service's AudioItem in the playlist
				final boolean serviceHasPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				// If the service holds another playlist, an empty item stands in so that no entry
				// here matches as active.
				final AudioItem activeItem = serviceHasPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int playlistSize = radio.playlist.size();

				// Cycle through the playlist and perform maintenance on any cached items
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					// The loop checks isCancelled on every pass, so a cancel stops the work
					// between items.
					final AudioItem item = radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					final String url = item.getUri();
					final boolean itemIsActive = item.isSameAs(activeItem);

					if (radio.audioCacheService.hasItem(url)) {
						final CacheItem cacheItem = radio.audioCacheService.getItem(url);
						// If the item is no longer active in the current load, allow it to be removed from cache
						if (cacheItem.isDownloaded()) {
							// With caching off, every downloaded item loses its downloaded mark,
							// even the one playing.
							final boolean activeInPlayerOrAnyTab = cacheEnabled && Radio131477.isCached(radio, url);
							if (!activeInPlayerOrAnyTab) {
								radio.audioCacheService.setDownloaded(url, false);
								viewNeedsUpdate = true;
							}
						}

						final CacheState cacheState = cacheItem.getState();
						// Queued items are pushed only when WiFi-only is on. Local or
						// non-cacheable items are skipped.
						if (downloadViaWiFiOnly && cacheState == CacheState.QUEUED) {
							// Ensure queued downloads actually start
							if (item.isDownloadable() && !item.getType().isLive()) {
								radio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
							// Set back to stopped if this item is not the one being played
							if (!serviceHasPlaylist || !itemIsActive) {
								radio.audioCacheService.setStatus(url, CacheState.STOPPED);
								viewNeedsUpdate = true;
							}
						}
					}

					// This runs whether or not the cache has an entry for the URL. A service that
					// is neither playing nor paused leaves the state unchanged.
					if (serviceHasPlaylist && itemIsActive) {
						// If the audio service is still going, set the state to playing
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(url, CacheState.STREAMING);
								viewNeedsUpdate = true;
							} else {
								radio.audioCacheService.setStatus(url, CacheState.PLAYING);
								viewNeedsUpdate = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(url, CacheState.PAUSED);
							viewNeedsUpdate = true;
						}
					}
				}
			} else {
				// Our audio service is not available
				final int playlistSize = radio.playlist.size();
				// Without the audio service, only downloaded marks are checked, and playback
				// states are left as they are.
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					final AudioItem item = radio.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					final String url = item.getUri();

					if (radio.audioCacheService.hasItem(url)) {
						final CacheItem cacheItem = radio.audioCacheService.getItem(url);
						// If the item is no longer active in the current load, allow it to be removed from cache
						if (cacheItem.isDownloaded()) {
							final boolean activeInPlayerOrAnyTab = cacheEnabled && Radio131477.isCached(radio, url);
							if (!activeInPlayerOrAnyTab) {
								radio.audioCacheService.setDownloaded(url, false);
								viewNeedsUpdate = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(viewNeedsUpdate);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(final Object result) {
		final boolean viewNeedsUpdate = (Boolean) result;
		// The adapter refresh happens here on the UI thread, never inside doInBackground.
		if (!isCancelled() && viewNeedsUpdate) {
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
