/*
 * Runs on a background thread and walks the radio's playlist, bringing each item's cache entry in
 * line with the caching preferences and the audio service. Downloaded flags are cleared unless
 * caching is on and the file is cached, and queued entries may be handed to download. PLAYING or
 * STREAMING states left on items the service is not playing become STOPPED, and the current item
 * takes the service's live state. doInBackground reads the radio's playlist and services and
 * writes only through cacheService. Its Boolean goes to onPostExecute on the UI thread, which
 * decides whether the list adapter is notified.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache marker and play state of every playlist item with the
 * audio service. The Boolean it returns tells onPostExecute whether the list must be redrawn.
 */
final class CacheRefreshTask131488 extends AsyncTask<Object, Object, Object>
{
	/**
	 * Must be set before execute, because doInBackground uses it without a null check.
	 */
	Radio131488 radio;
	
	/**
	 * Empty, so cancelling undoes nothing: entries already changed before the loop stopped keep
	 * their new values.
	 */
	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected Object doInBackground(final Object[] params)
	{
		// Becomes true whenever a cache entry is changed, so the list is redrawn only when
		// something actually changed.
		boolean result = false;
		
		// With no playlist or no cache service there is nothing to reconcile, and false leaves the
		// list alone.
		if (radio.playlist == null || radio.cacheService == null)
			return new Boolean(result);
		
		// Both preferences are read once per pass, so changing them mid-pass affects only the next
		// run.
		boolean keepCached = CachePreferences.isCacheEnabled();
		boolean keepQueued = CachePreferences.isDownloadEnabled();
		
		if (radio.audioService != null)
		{
			// An item can be the current one only when the service plays this same playlist.
			// Otherwise AudioItem.empty() is used so that no item matches.
			final boolean serviceIsPlayingPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
			final AudioItem currentItem = serviceIsPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
			// The count is read once and bounds the loop from 0 to songCount - 1.
			final int songCount = radio.playlist.size();
    		
			for (int songPosition = 0; songPosition < songCount; songPosition++)
			{
				// regularly check if we should cancel
				if (this.isCancelled())
					break;
				
				final AudioItem item = radio.playlist.getItem(songPosition);
				// A null item is skipped and the loop goes on with the next position.
				if (item == null) continue;
        		
				final String selection = item.getUri();
				// Computed even for items with no cache entry, because the live-state block at the
				// end can still write their state.
				final boolean isCurrentlyPlaying = item.isSameAs(currentItem);
				
				// Items without a cache entry skip the flag, queue and stale-state checks
				// entirely.
				if (radio.cacheService.hasItem(selection))
				{
					final CacheItem cacheItem = radio.cacheService.getItem(selection);
					
					if (cacheItem.isDownloaded())
					{
						// A downloaded entry stays so only when keepCached is on and its cached file
						// exists. In every other case the flag is cleared.
						final boolean hasBeenPlayed = keepCached && radio.isCached(selection);
						if (!hasBeenPlayed)
						{
							radio.cacheService.setDownloaded(selection, false);
							result = true;
						}
					}
					
					final CacheState cacheState = cacheItem.getState();
					
					// Queued entries start downloading only for downloadable items that are not live.
					// Because of the else-if, a queued entry is never checked for a stale play
					// state.
					if (keepQueued && cacheState == CacheState.QUEUED)
					{
						// download is called with both flags false, and result is not set here, so
						// starting a download alone never triggers a redraw.
						if (item.isDownloadable() && !item.getType().isLive())
							radio.cacheService.download(item.getUri(), false, false);
					}
					else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
					{
						// A PLAYING or STREAMING state left on an item the service is not on is
						// reset to STOPPED.
						if (!serviceIsPlayingPlaylist || !isCurrentlyPlaying)
						{
							radio.cacheService.setStatus(selection, CacheState.STOPPED);
							result = true;
						}
					}
				}
        		
				// This runs after the reset above, so the current item ends with the live state.
				// When the service is neither playing nor paused, the state is left as it is.
				if (serviceIsPlayingPlaylist && isCurrentlyPlaying)
				{
					// Example: if the service is playing a stream, the entry becomes STREAMING, if
					// it is playing anything else, PLAYING, and if it is paused, PAUSED. Each
					// write sets result even when the entry already held that state, so every pass
					// during playback reports a change.
					final boolean isPlaying = radio.audioService.isPlaying();
					
					if (isPlaying)
					{
						if (radio.audioService.isStreaming())
						{
							radio.cacheService.setStatus(selection, CacheState.STREAMING);
							result = true;
						}							
						else
						{
							radio.cacheService.setStatus(selection, CacheState.PLAYING);
							result = true;
						}
					}
					else if (radio.audioService.isPaused())
					{
						radio.cacheService.setStatus(selection, CacheState.PAUSED);
						result = true;
					}
				}
			}
		}
		else
		{
			// Without the audio service only the marks are reconciled. Play states are left
			// untouched.
			final int songCount = radio.playlist.size();
			
			// Same loop shape as above, but there is no current item to compare against.
			for (int songPosition = 0; songPosition < songCount; songPosition++)
			{
				// regularly check if we should cancel
				if (this.isCancelled())
					break;
				
				final AudioItem item = radio.playlist.getItem(songPosition);
				if (item == null) continue;
        		
				final String selection = item.getUri();
				
				// NOTE: if the service is disconnected, ignore paused/playing cache states
				
				if (radio.cacheService.hasItem(selection))
				{
					final CacheItem cacheItem = radio.cacheService.getItem(selection);
					
					if (cacheItem.isDownloaded())
					{
						final boolean hasBeenPlayed = keepCached && radio.isCached(selection);
						if (!hasBeenPlayed)
						{
							radio.cacheService.setDownloaded(selection, false);
							result = true;
						}
					}
				}
			}
		}
		
		// Boxed because the task's result type is Object. onPostExecute casts it back.
		return new Boolean(result);
	}
	
	@Override
  protected void onPostExecute(Object param)
	{
  	// The cast holds because doInBackground returns a Boolean on every path.
  	final boolean refreshList = ((Boolean) param).booleanValue();
  	
  	// A cancelled pass never redraws the list, even if it already changed entries.
  	if (!this.isCancelled() && refreshList)
  	{
			// A null adapter leaves nothing to notify, so the redraw is simply skipped.
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
  		
			if (adapter != null)
				adapter.notifyDataSetChanged();
  	}
  }
	
}
