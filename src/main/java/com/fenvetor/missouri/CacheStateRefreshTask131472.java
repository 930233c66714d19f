/*
 * Keeps each playlist entry's cache record in step with the cache preferences and the audio
 * service, on a background thread. doInBackground walks the shared radio.playlist and clears
 * downloaded flags that no longer hold. It also starts downloads for queued entries, stops stale
 * playing or streaming states and writes the live state of the current item. It returns whether
 * any write happened, and onPostExecute uses that on the UI thread to redraw the list. The radio
 * field must be assigned before execute, since doInBackground reads it without a null check.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask131472 extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Set by every write to the cache service except download, and decides whether
        // onPostExecute redraws the list.
        boolean changed = false;
        // With no playlist or no cache service the task writes nothing and returns false.
        if (radio.playlist != null && radio.cacheService != null)
        {
            // Both preferences are read once per run, so a change made mid-run only takes effect
            // on the next run.
            final boolean enablePersistence = CachePreferences.isCacheEnabled();
            final boolean allowPreloading = CachePreferences.isDownloadEnabled();
            // Without an audio service no entry can be current, so the else branch runs only the
            // downloaded-flag pass.
            if (radio.audioService != null)
            {
                // An entry only counts as current when this screen's playlist is the one the
                // service holds; otherwise AudioItem.empty() is compared against instead.
                boolean playlistActive = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (playlistActive)
                {
                    currentItem = radio.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                int count = radio.playlist.size();
                int j = 0;
                do
                {
                    // The bound and isCancelled are checked before each entry, so a cancel stops
                    // the walk between entries and keeps the writes already made.
                    if (j >= count || isCancelled())
                    {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(j);
                    // Null entries are skipped but still advance j.
                    if (item != null)
                    {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (radio.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            // The cached flag is kept only when persistence is enabled and the
                            // cached file exists; otherwise it is cleared.
                            if (cacheItem.isDownloaded() && (!enablePersistence || !radio.isCached(id)))
                            {
                                radio.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With preloading allowed, a QUEUED item is handed to download
                            // only if it is cacheable and not local. This does not set changed.
                            if (allowPreloading && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getType().isLive())
                                {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistActive || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry is reset to STOPPED when it is not
                                // the current one, or when the service holds another playlist.
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This block runs whether or not the cache holds the entry, and after the
                        // stop check, so the current entry ends with its live status. changed is
                        // set on each write even if the status was already the same, so a playing
                        // or paused current entry redraws the list on every run. When the service
                        // is neither playing nor paused, nothing is written.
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
        // The flag is boxed because the raw AsyncTask passes results as Object.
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
        // Runs on the UI thread; a cancelled task or a run without changes leaves the list
        // untouched.
        if (!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Owning screen, read from both the background thread and the UI thread without locking.
     */
    Radio131472 radio;
}
