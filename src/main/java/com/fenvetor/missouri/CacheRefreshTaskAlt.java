package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask to refresh the status of all cached tracks.
 */
final class CacheRefreshTaskAlt extends AsyncTask<Object, Object, Object>
{
	/**
	 * Must be set before execute, because doInBackground uses it without a null check.
	 */
	Radio131489 radio;
	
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
		
		boolean keepCached = CachePreferences.keepCached();
		boolean keepQueued = CachePreferences.keepQueued();
		
		if (radio.audioService != null)
		{
			// A match with the current item is possible only when the service plays this same
			// playlist. Otherwise AudioItem.none() is used so that nothing matches.
			final boolean serviceIsPlayingPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
			final AudioItem currentItem = serviceIsPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.none();
			final int songCount = radio.playlist.size();
    		
			for (int songPosition = 0; songPosition < songCount; songPosition++)
			{
				// regularly check if we should cancel
				if (this.isCancelled())
					break;
				
				final AudioItem item = radio.playlist.getItem(songPosition);
				if (item == null) continue;
        		
				final String selection = item.getKey();
				final boolean isCurrentlyPlaying = item.isSameAs(currentItem);
				
				if (radio.audioCacheService.contains(selection))
				{
					final CacheItem cacheItem = radio.audioCacheService.getItem(selection);
					
					if (cacheItem.isMarked())
					{
						// The mark is kept only if keepCached is on and the item has been played.
						// Otherwise it is cleared.
						final boolean hasBeenPlayed = keepCached && radio.itemHasBeenPlayed(selection);
						if (!hasBeenPlayed)
						{
							radio.audioCacheService.setMarked(selection, false);
							result = true;
						}
					}
					
					final CacheState cacheState = cacheItem.getState();
					
					// Only remote items with no local location are unqueued. Because of the
					// else-if, queued entries skip the stale play state check.
					if (keepQueued && cacheState == CacheState.QUEUED)
					{
						if (item.isRemote() && !item.getLocation().isLocal())
							radio.audioCacheService.setQueued(item.getKey(), false, false);
					}
					else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
					{
						// A PLAYING or STREAMING state on an item the service is not on becomes
						// STOPPED.
						if (!serviceIsPlayingPlaylist || !isCurrentlyPlaying)
						{
							radio.audioCacheService.setState(selection, CacheState.STOPPED);
							result = true;
						}
					}
				}
        		
				// This follows the reset above, so the current item ends with the live state. When
				// the service is neither playing nor paused, the state is left unchanged.
				if (serviceIsPlayingPlaylist && isCurrentlyPlaying)
				{
					final boolean isPlaying = radio.audioService.isPlaying();
					
					if (isPlaying)
					{
						if (radio.audioService.isStreaming())
						{
							radio.audioCacheService.setState(selection, CacheState.STREAMING);
							result = true;
						}							
						else
						{
							radio.audioCacheService.setState(selection, CacheState.PLAYING);
							result = true;
						}
					}
					else if (radio.audioService.isPaused())
					{
						radio.audioCacheService.setState(selection, CacheState.PAUSED);
						result = true;
					}
				}
			}
		}
		else
		{
			// With no audio service only the marks are reconciled. Play states are never touched.
			final int songCount = radio.playlist.size();
			
			for (int songPosition = 0; songPosition < songCount; songPosition++)
			{
				// regularly check if we should cancel
				if (this.isCancelled())
					break;
				
				final AudioItem item = radio.playlist.getItem(songPosition);
				if (item == null) continue;
        		
				final String selection = item.getKey();
				
				// NOTE: if the service is disconnected, ignore paused/playing cache states
				
				if (radio.audioCacheService.contains(selection))
				{
					final CacheItem cacheItem = radio.audioCacheService.getItem(selection);
					
					if (cacheItem.isMarked())
					{
						final boolean hasBeenPlayed = keepCached && radio.itemHasBeenPlayed(selection);
						if (!hasBeenPlayed)
						{
							radio.audioCacheService.setMarked(selection, false);
							result = true;
						}
					}
				}
			}
		}
		
		return new Boolean(result);
	}
	
	@Override
  protected void onPostExecute(Object param)
	{
  	final boolean refreshList = ((Boolean) param).booleanValue();
  	
  	// A cancelled pass leaves the list unrefreshed, even after it changed entries.
  	if (!this.isCancelled() && refreshList)
  	{
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
  		
			if (adapter != null)
				adapter.notifyDataSetChanged();
  	}
  }
	
}
