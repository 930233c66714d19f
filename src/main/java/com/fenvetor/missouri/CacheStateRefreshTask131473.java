/*
 * Runs on a background thread and brings every playlist entry's cache record into line with the
 * cache preferences and the audio service. It clears stale downloaded flags, hands queued entries
 * to download, stops entries wrongly left playing and writes the live state of the current entry.
 * The boolean result tells onPostExecute whether to notify the list adapter on the UI thread. The
 * radio field must be set before execute.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask131473 extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        // True after any setDownloaded or setStatus call; download calls leave it unchanged.
        boolean changed = false;
        // No playlist or no cache service means an immediate false result.
        if (radio.playlist != null && radio.cacheService != null)
        {
            // Read once here, so the whole walk uses one consistent pair of settings.
            final boolean enablePersistence = CachePreferences.isCacheEnabled();
            final boolean allowPreloading = CachePreferences.isDownloadEnabled();
            // With no audio service bound, only stale downloaded flags are cleared, in the else
            // branch.
            if (radio.audioService != null)
            {
                // matches decides whether the service is playing this screen's playlist; if not,
                // no entry is treated as current.
                boolean playlistActive = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = playlistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                int j = 0;
                do
                {
                    // Cancellation is seen only between entries; earlier writes stay in the cache
                    // service.
                    if (j >= count || isCancelled())
                    {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(j);
                    // Null entries are skipped.
                    if (item != null)
                    {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (radio.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            // A downloaded flag survives only when persistence is on and
                            // radio.isCached confirms the file; either failing clears it.
                            if (cacheItem.isDownloaded() && (!enablePersistence || !radio.isCached(id)))
                            {
                                radio.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is downloaded only when preloading is allowed, it is
                            // downloadable and its type is not live.
                            if (allowPreloading && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getType().isLive())
                                {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistActive || !isCurrent))
                            {
                                // Non-current PLAYING or STREAMING entries become STOPPED, as do
                                // all such entries when the service holds another playlist.
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs even when the cache had no record for the entry, and overrides the
                        // stop above. Every write here sets changed, even when it repeats the old
                        // status.
                        if (playlistActive && isCurrent)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    j++;
                } while (true);
            } else
            {
                int count = radio.playlist.size();
                int j = 0;
                do
                {
                    if (j >= count || isCancelled())
                    {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(j);
                    if (item != null)
                    {
                        String id = item.getUri();
                        if (radio.cacheService.hasItem(id) && radio.cacheService.getItem(id).isDownloaded() && (!enablePersistence || !radio.isCached(id)))
                        {
                            radio.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                    j++;
                } while (true);
            }
        }
        // Boxed because the raw AsyncTask returns Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // Skipped after cancel or when nothing changed.
        if (!isCancelled() && result.booleanValue())
        {
            // A null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Owning screen; doInBackground dereferences it unchecked.
     */
    Radio131473 radio;
}
