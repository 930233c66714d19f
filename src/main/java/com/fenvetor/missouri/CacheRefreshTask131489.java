/*
 * Reconciles every playlist item's cache entry with the preferences and the audio service on a
 * background thread. Downloaded marks survive only when caching is on and itemHasBeenPlayed
 * reports the URI, and queued entries may start downloading. Stale PLAYING or STREAMING states
 * become STOPPED, and the current item is given the service's live state. All writes go through
 * audioCacheService. The Boolean result reaches onPostExecute on the UI thread, where it alone
 * decides whether the adapter is told that its data changed.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask to refresh the status of all cached tracks.
 */
final class CacheRefreshTask131489 extends AsyncTask<Object, Object, Object>
{
	/**
	 * Must be set before execute, because doInBackground uses it without a null check.
	 */
	Radio131489 radio;
	
	/**
	 * Nothing is rolled back on cancel. Entries changed before the loop stopped stay changed, and
	 * the list is not redrawn.
	 */
	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected Object doInBackground(final Object[] params)
	{
		// Becomes true only when a cache entry changes, which is what triggers the list redraw.
		boolean result = false;
		
		// With no playlist or no cache service the pass does nothing and returns false.
		if (radio.playlist == null || radio.audioCacheService == null)
			return new Boolean(result);
		
		// Read once, so a preference toggled while the pass runs is only seen on the next pass.
		boolean keepCached = CachePreferences.isCacheEnabled();
		boolean keepQueued = CachePreferences.isDownloadEnabled();
		
		if (radio.audioService != null)
		{
			// A match with the current item is possible only when the service plays this same
			// playlist. Otherwise AudioItem.empty() is used so that nothing matches.
			final boolean serviceIsPlayingPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
			final AudioItem currentItem = serviceIsPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
			// Taken once. Positions 0 to songCount - 1 are visited unless cancellation stops the
			// loop early.
			final int songCount = radio.playlist.size();
    		
			for (int songPosition = 0; songPosition < songCount; songPosition++)
			{
				// regularly check if we should cancel
				if (this.isCancelled())
					break;
				
				final AudioItem item = radio.playlist.getItem(songPosition);
				// Null positions are skipped rather than ending the pass.
				if (item == null) continue;
        		
				final String selection = item.getUri();
				// Needed even when the item has no cache entry, since the final block may still
				// set its state.
				final boolean isCurrentlyPlaying = item.isSameAs(currentItem);
				
				// Without a cache entry, none of the mark, queue or stale-state rules apply to
				// this item.
				if (radio.audioCacheService.hasItem(selection))
				{
					final CacheItem cacheItem = radio.audioCacheService.getItem(selection);
					
					if (cacheItem.isDownloaded())
					{
						// The mark is kept only if keepCached is on and the item has been played.
						// Otherwise it is cleared.
						final boolean hasBeenPlayed = keepCached && radio.itemHasBeenPlayed(selection);
						if (!hasBeenPlayed)
						{
							radio.audioCacheService.setDownloaded(selection, false);
							result = true;
						}
					}
					
					final CacheState cacheState = cacheItem.getState();
					
					// Only remote items with no local location are unqueued. Because of the
					// else-if, queued entries skip the stale play state check.
					if (keepQueued && cacheState == CacheState.QUEUED)
					{
						// Both download flags are false. Because result stays untouched, a
						// download start by itself does not cause a redraw.
						if (item.isDownloadable() && !item.getType().isLive())
							radio.audioCacheService.download(item.getUri(), false, false);
					}
					else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
					{
						// A PLAYING or STREAMING state on an item the service is not on becomes
						// STOPPED.
						if (!serviceIsPlayingPlaylist || !isCurrentlyPlaying)
						{
							// Example: the service plays item 2 of this playlist while item 4
							// still says STREAMING. Item 4 has isCurrentlyPlaying false and is set
							// to STOPPED.
							radio.audioCacheService.setStatus(selection, CacheState.STOPPED);
							result = true;
						}
					}
				}
        		
				// This follows the reset above, so the current item ends with the live state. When
				// the service is neither playing nor paused, the state is left unchanged.
				if (serviceIsPlayingPlaylist && isCurrentlyPlaying)
				{
					// Streaming yields STREAMING, other playback yields PLAYING, and a paused
					// service yields PAUSED. Each write marks a change even if the state was
					// already the same, so a pass during playback always asks for a redraw.
					final boolean isPlaying = radio.audioService.isPlaying();
					
					if (isPlaying)
					{
						if (radio.audioService.isStreaming())
						{
							radio.audioCacheService.setStatus(selection, CacheState.STREAMING);
							result = true;
						}							
						else
						{
							radio.audioCacheService.setStatus(selection, CacheState.PLAYING);
							result = true;
						}
					}
					else if (radio.audioService.isPaused())
					{
						radio.audioCacheService.setStatus(selection, CacheState.PAUSED);
						result = true;
					}
				}
			}
		}
		else
		{
			// With no audio service only the marks are reconciled. Play states are never touched.
			final int songCount = radio.playlist.size();
			
			// Mirrors the loop above, minus the current-item comparison and every state rule.
			for (int songPosition = 0; songPosition < songCount; songPosition++)
			{
				// regularly check if we should cancel
				if (this.isCancelled())
					break;
				
				final AudioItem item = radio.playlist.getItem(songPosition);
				if (item == null) continue;
        		
				final String selection = item.getUri();
				
				// NOTE: if the service is disconnected, ignore paused/playing cache states
				
				if (radio.audioCacheService.hasItem(selection))
				{
					final CacheItem cacheItem = radio.audioCacheService.getItem(selection);
					
					if (cacheItem.isDownloaded())
					{
						final boolean hasBeenPlayed = keepCached && radio.itemHasBeenPlayed(selection);
						if (!hasBeenPlayed)
						{
							radio.audioCacheService.setDownloaded(selection, false);
							result = true;
						}
					}
				}
			}
		}
		
		// Boxed for the raw Object result type and unboxed in onPostExecute.
		return new Boolean(result);
	}
	
	@Override
  protected void onPostExecute(Object param)
	{
  	// doInBackground returns a Boolean on every path, so this cast holds.
  	final boolean refreshList = ((Boolean) param).booleanValue();
  	
  	// A cancelled pass leaves the list unrefreshed, even after it changed entries.
  	if (!this.isCancelled() && refreshList)
  	{
			// With no adapter there is nothing to notify, and the redraw is skipped.
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
  		
			if (adapter != null)
				adapter.notifyDataSetChanged();
  	}
  }
	
}
