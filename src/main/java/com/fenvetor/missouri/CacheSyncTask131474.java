/*
 * Background pass that reconciles the cache service's per-item records with this activity's
 * playlist and, when an audio service exists, with what that service is playing. doInBackground
 * returns whether any record changed, and onPostExecute refreshes the list adapter only for a
 * changed, uncancelled pass. The constructor leaves radio null, so it must be assigned before the
 * task runs.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask131474 extends AsyncTask
{
	protected final void onCancelled()
	{}
	
	protected final Object doInBackground(Object objects[])
	{
		boolean changed;
		// Without both a playlist and a cache service nothing is touched and the result is false.
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean keepCached = CachePreferences.isCacheEnabled();
			boolean autoDownload = CachePreferences.isDownloadEnabled();
			
			if (radio.audioService != null)
			{
				// When the audio service holds another playlist, items are compared against
				// AudioItem.empty() instead of its current item.
				boolean samePlaylistPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem currentItem;
				if (samePlaylistPlaying)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = radio.playlist.size();
				changed = false;
				// Cancellation ends the loop early, so updates already applied to earlier items
				// remain.
				for (int i=0;i<count && !isCancelled();i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
    					String cacheId = item.getUri();
    					boolean sameItem = item.isSameAs(currentItem);
    					if (radio.audioCacheService.hasItem(cacheId))
    					{
        					CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
        					if (cacheItem.isDownloaded())
        					{
            					// With caching disabled every downloaded item is cleared; with it
            					// enabled only items not in use are.
            					boolean inUse = keepCached && Radio131474.isItemInUse(radio, cacheId);
            					if (!inUse)
            					{
                					radio.audioCacheService.setDownloaded(cacheId, false);
                					changed = true;
            					}
        					}
        					CacheState state = cacheItem.getState();
        					// A queued item starts downloading only with auto-download on, a
        					// downloadable item and a non-live type; queued items never reach the
        					// stop branch.
        					if (autoDownload && state == CacheState.QUEUED)
        					{
            					if (item.isDownloadable() && !item.getType().isLive())
            						radio.audioCacheService.download(item.getUri(), false, false);
        					}
        					else
						    if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylistPlaying || !sameItem))
        					{
            					// A playing or streaming record that is not this playlist's
            					// current item is set to STOPPED.
            					changed = true;
            					radio.audioCacheService.setStatus(cacheId, CacheState.STOPPED);
        					}
    					}
    					// The current item's status follows the player, STREAMING or PLAYING while
    					// playing and PAUSED when paused, even if the cache held no record for it.
    					if (samePlaylistPlaying && sameItem)
    					{
        					if (radio.audioService.isPlaying())
        					{
            					if (radio.audioService.isStreaming())
            					{
                					changed = true;
                					radio.audioCacheService.setStatus(cacheId, CacheState.STREAMING);
            					} else
            					{
                					changed = true;
                					radio.audioCacheService.setStatus(cacheId, CacheState.PLAYING);
            					}
        					} else if (radio.audioService.isPaused())
        					{
            					changed = true;
            					radio.audioCacheService.setStatus(cacheId, CacheState.PAUSED);
        					}
    					}
					}
				}
			} else
			{
				// Without an audio service only downloaded flags are reconciled; statuses stay as
				// they are.
				int count = radio.playlist.size();
				changed = false;
				for (int i=0;i<count && !isCancelled();i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
    					String cacheId = item.getUri();
    					if (radio.audioCacheService.hasItem(cacheId))
    					{
        					CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
        					if (cacheItem.isDownloaded())
        					{
        						boolean inUse = keepCached && Radio131474.isItemInUse(radio, cacheId);
            					if (!inUse)
            					{
                					radio.audioCacheService.setDownloaded(cacheId, false);
                					changed = true;
            					}        					    					
        					}
    					}
					}
				}

			}			
		} else
		{
			if (radio.playlist != null)
			{
				AudioCacheService cacheService = radio.audioCacheService;
			}
			changed = false;
		}
		return new Boolean(changed);
	}
	
	protected final void onPostExecute(Object objects)
	{
		Boolean bool = (Boolean)objects;
        // A cancelled task or an unchanged pass leaves the adapter alone.
        if (!isCancelled())
        	if (bool.booleanValue())
        	{
            	BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            	if (adapter != null)
            		adapter.notifyDataSetChanged();
        	}
	}
	
	CacheSyncTask131474()
	{
	}
	
	Radio131474 radio;
}
