/*
 * AsyncTask that walks Radio131480's playlist on a worker thread and reconciles each item's entry
 * in the activity's cacheService with its cache file and with the audioService's playback state.
 * doInBackground reads screen's playlist, cacheService and audioService directly and returns a
 * Boolean telling whether any entry was rewritten. onPostExecute then has the list adapter redraw.
 * screen must be set before execute, since nothing here assigns it and every step dereferences it.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache flags in line with the playlist; the result says whether list
 * rows need redrawing.
 */
final class CacheRefreshTask131480 extends AsyncTask {
	CacheRefreshTask131480() {
		super();
	}
	/**
	 * Returns false without touching anything if the playlist or the cache service is missing.
	 */
	protected final Object doInBackground(final Object[] args) {
		// Stays false unless an entry is actually rewritten; starting a download does not set it,
		// so a download alone causes no redraw.
		boolean cacheChanged = false;
		if ((screen.playlist != null) && (screen.cacheService != null)) {
			// Determine what caching options the user has set
			final boolean cacheEnabled = CachePreferences.isCacheEnabled();
			final boolean downloadEnabled = CachePreferences.isDownloadEnabled();
			// Check if we're currently playing. If so we may need to update
			// the cache status of the current item.
			if (screen.audioService != null) {
				final boolean currentList = screen.playlist.matches(screen.audioService.getPlaylist());
				// When the service plays another list, currentList is false and the current item
				// is empty, so no row is treated as current.
				final AudioItem currentItem = (currentList ? screen.audioService.getCurrentItem() : AudioItem.empty());
				// Read once before the walk. isCancelled is checked before each item, so a cancel
				// stops the pass between items and earlier writes stay.
				final int listCount = screen.playlist.size();
				// Iterate over all the items in the playlist
				for (int i = 0; (i < listCount) && !isCancelled(); i++) {
					final AudioItem item = screen.playlist.getItem(i);
					if (item != null) {
						final String itemSource = item.getUri();
						// Computed before the cache checks because both the reset to STOPPED and
						// the live status update below depend on it.
						final boolean currentActive = item.isSameAs(currentItem);
						// Clear the downloaded flag of cached items unless their file is kept
						if (screen.cacheService.hasItem(itemSource)) {
							final CacheItem cached = screen.cacheService.getItem(itemSource);
							// The downloaded flag survives only when caching is on and the
							// cached file exists.
							if (cached.isDownloaded() && !(cacheEnabled && screen.isCached(itemSource))) {
								screen.cacheService.setDownloaded(itemSource, false);
								cacheChanged = true;
							}
							final CacheState itemStatus = cached.getState();
							// Queued items download only when downloading is on and the item
							// is downloadable and not live.
							if (downloadEnabled && (itemStatus == CacheState.QUEUED)) {
								if (item.isDownloadable() && !item.getType().isLive()) {
									screen.cacheService.download(item.getUri(), false, false);
								}
							}
							else if ((itemStatus == CacheState.PLAYING) || (itemStatus == CacheState.STREAMING)) {
								// A playing or streaming status left on any item that isn't
								// current is reset to stopped.
								if (!currentList || !currentActive) {
									screen.cacheService.setStatus(itemSource, CacheState.STOPPED);
									cacheChanged = true;
								}
							}
						}
						// At least insure the status is updated for the current item
						if (currentList && currentActive) {
							// Example: the service plays this list with item 3 current and not
							// streaming, so item 3 becomes PLAYING whether or not it had a cache
							// entry, and cacheChanged is set on every pass while it plays.
							if (screen.audioService.isPlaying()) {
								if (screen.audioService.isStreaming()) {
									screen.cacheService.setStatus(itemSource, CacheState.STREAMING);
								}
								else {
									screen.cacheService.setStatus(itemSource, CacheState.PLAYING);
								}
								cacheChanged = true;
							}
							else if (screen.audioService.isPaused()) {
								screen.cacheService.setStatus(itemSource, CacheState.PAUSED);
								cacheChanged = true;
							}
						}
					}
				}
			}
			// No audio service, so just clean up the cache flags
			else {
				// Iterate over all the items in the playlist
				final int listCount = screen.playlist.size();
				// Without the audio service, only the downloaded flags are brought in line.
				for (int i = 0; (i < listCount) && !isCancelled(); i++) {
					final AudioItem item = screen.playlist.getItem(i);
					if (item != null) {
						// Clear the downloaded flag of cached items unless their file is kept
						final String itemSource = item.getUri();
						if (screen.cacheService.hasItem(itemSource)) {
							final CacheItem cached = screen.cacheService.getItem(itemSource);
							if (cached.isDownloaded() && !(cacheEnabled && screen.isCached(itemSource))) {
								screen.cacheService.setDownloaded(itemSource, false);
								cacheChanged = true;
							}
						}
					}
				}
			}
		}
		// AsyncTask is used raw here, so the flag reaches onPostExecute boxed as an Object.
		return new Boolean(cacheChanged);
	}
	/**
	 * After a cancel, AsyncTask calls this instead of onPostExecute. It is empty, so changes made
	 * before the cancel are not redrawn by this task.
	 */
	protected final void onCancelled() {
	}
	protected final void onPostExecute(final Object result) {
		// Update the list rows of any cache changes
		final Boolean changed = (Boolean)result;
		// A cancelled pass skips the redraw even if flags already changed.
		if (!isCancelled() && changed.booleanValue()) {
			// getListAdapter is null until an adapter is set, so no redraw is attempted without a
			// list.
			final BaseAdapter adapter = (BaseAdapter)screen.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Activity whose fields this task reads and writes from the worker thread; it must be assigned
	 * before execute.
	 */
	Radio131480 screen;
}
