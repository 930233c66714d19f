/*
 * Walks the radio's playlist off the UI thread and reconciles each item's cache entry. Downloaded
 * marks are dropped when keeping is off or isCached does not report the URL, queued entries may be
 * handed to download, and PLAYING or STREAMING left on any item but the service's current one
 * becomes STOPPED. The current item then takes the service's live state. doInBackground reads the
 * radio's playlist and services and writes only through audioCacheService. Its Boolean reaches
 * onPostExecute on the UI thread, which notifies the list adapter. With no audio service, only the
 * marks are handled.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns cache entries with the playlist and the playback state. Its Boolean
 * result says whether any entry changed, and the list is redrawn only then.
 */
final class CacheRefreshTask131502
        extends
        AsyncTask
{

    /**
     * Must be assigned before execute(), since every method dereferences it.
     */
    Radio131502 radio;

    /**
     * Returns TRUE once at least one setDownloaded or setStatus call was made, and FALSE
     * otherwise, including when a missing playlist or cache service stops the pass before any
     * work.
     */
    @Override
    protected final Object doInBackground(Object obj[])
    {
        // First means "the service plays this playlist", then is overwritten with "some entry
        // changed".
        boolean playlistDone = false;
        if (radio.playlist != null
                && radio.audioCacheService != null)
        {
            // Both preferences are read once per pass, so toggling one mid-pass affects only the
            // next run.
            boolean cache_keep = CachePreferences
                    .isCacheEnabled();
            boolean cache_check = CachePreferences
                    .isDownloadEnabled();
            if (radio.audioService != null)
            {
                // Whether the service's playlist isSameAs this one. Until the loop ends, this
                // value gates both the stale-state reset and the live-state update.
                playlistDone = radio.playlist.isSameAs(
                        radio.audioService.getPlaylist());
                // When the service plays a different playlist, AudioItem.empty() is compared
                // instead of the service's current item.
                AudioItem service_audio = playlistDone
                        ? radio.audioService.getCurrentItem()
                        : AudioItem.empty();
                // playlist_index holds the item count, read once, and bounds n from 0 to count -
                // 1.
                int playlist_index = radio.playlist
                        .size();
                // Kept apart from playlistDone, so the playlist test stays intact while the loop
                // still needs it.
                boolean altered_item = false;
                // isCancelled() is checked each step so cancellation stops mid-list. The partial
                // result is then ignored by onPostExecute.
                for (int n = 0;
                        n < playlist_index && !isCancelled();
                        n++)
                {
                    AudioItem audio_item = radio.playlist
                            .getItem(n);
                    // A null item is skipped and the loop moves on to the next position.
                    if (audio_item != null)
                    {
                        String url = audio_item.getUri();
                        // When playlistDone is false this value has no effect, because every use
                        // pairs it with playlistDone.
                        boolean same_item = audio_item
                                .isSameAs(service_audio);
                        // Items without a cache entry skip the mark, queue and stale-state rules,
                        // but can still reach the live-state block below.
                        if (radio.audioCacheService
                                .hasItem(url))
                        {
                            CacheItem cache_item = radio.audioCacheService
                                    .getItem(url);
                            // A downloaded mark is cleared unless keeping is enabled and isKept
                            // reports this URL.
                            if (cache_item
                                    .isDownloaded()
                                    && (!cache_keep || !radio
                                            .isCached(url)))
                            {
                                // Worked case: with keeping off, !cache_keep is true, so isCached
                                // is never called and the mark is cleared. With keeping on and
                                // isCached true, the mark stays.
                                radio.audioCacheService
                                        .setDownloaded(
                                                url,
                                                false);
                                altered_item = true;
                            }
                            // Only QUEUED, PLAYING and STREAMING lead to action here. Any other
                            // state waits for the live-state block.
                            CacheState cache_state = cache_item
                                    .getState();
                            // With auto-download on, queued entries start downloading, but only
                            // for downloadable items whose source is not local.
                            if (cache_check
                                    && cache_state == CacheState.QUEUED)
                            {
                                // download is called with both flags false. altered_item is not
                                // set, so starting a download alone never causes a redraw.
                                if (audio_item
                                        .isDownloadable()
                                        && !audio_item
                                                .getType()
                                                .isLive())
                                    radio.audioCacheService
                                            .download(
                                                    audio_item
                                                            .getUri(),
                                                    false,
                                                    false);
                            }
                            else if (cache_state == CacheState.PLAYING
                                    || cache_state == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING mark stays only on the item the service
                                // is currently playing from this playlist. Every other such entry
                                // becomes STOPPED.
                                if (!playlistDone
                                        || !same_item)
                                {
                                    // Example: the service plays item 3 of this playlist while
                                    // item 5 still says PLAYING. Item 5 has same_item false and
                                    // becomes STOPPED, while item 3 keeps its state until the
                                    // block below rewrites it.
                                    radio.audioCacheService
                                            .setStatus(
                                                    url,
                                                    CacheState.STOPPED);
                                    altered_item = true;
                                }
                            }
                        }
                        // The current item gets STREAMING, PLAYING or PAUSED from the live service
                        // state, even when hasItem(url) was false. If the service is neither
                        // playing nor paused, its status is left unchanged.
                        if (playlistDone
                                && same_item)
                            if (radio.audioService
                                    .isPlaying())
                            {
                                if (radio.audioService
                                        .isStreaming())
                                {
                                    radio.audioCacheService
                                            .setStatus(
                                                    url,
                                                    CacheState.STREAMING);
                                    // Each live-state write sets altered_item even when the entry
                                    // already held that state, so a pass made during playback
                                    // always reports a change.
                                    altered_item = true;
                                }
                                else
                                {
                                    radio.audioCacheService
                                            .setStatus(
                                                    url,
                                                    CacheState.PLAYING);
                                    altered_item = true;
                                }
                            }
                            else if (radio.audioService
                                    .isPaused())
                            {
                                // The else-if above pairs with the isPlaying test, not with the
                                // outer playlistDone test, since the outer if has no braces.
                                radio.audioCacheService
                                        .setStatus(
                                                url,
                                                CacheState.PAUSED);
                                altered_item = true;
                            }
                    }
                }

                // From here playlistDone reports only whether any entry changed.
                playlistDone = altered_item;
            }
            else
            {
                // Without a playback service, only downloaded marks are checked and statuses stay
                // as they are.
                int playlist_length = radio.playlist
                        .size();
                // The change flag for this branch. It becomes the result whether the loop finishes
                // or is cut short by cancellation.
                boolean altered_state = false;
                for (int album_index = 0;
                        album_index < playlist_length
                        && !isCancelled(); album_index++)
                {
                    // Null items are skipped here too.
                    AudioItem loop_item = radio.playlist
                            .getItem(album_index);
                    if (loop_item != null)
                    {
                        String source_url = loop_item
                                .getUri();
                        if (radio.audioCacheService
                                .hasItem(source_url))
                        {
                            CacheItem queued_item = radio.audioCacheService
                                    .getItem(source_url);
                            // Same mark rule as the branch above. This entry's state is never read
                            // in this branch.
                            if (queued_item
                                    .isDownloaded()
                                    && (!cache_keep || !radio
                                            .isCached(source_url)))
                            {
                                radio.audioCacheService
                                        .setDownloaded(
                                                source_url,
                                                false);
                                altered_state = true;
                            }
                        }
                    }
                }

                // In this branch playlistDone never held a playlist meaning. It takes the change
                // flag directly.
                playlistDone = altered_state;
            }
        }
        else
        {
            // With no playlist or no cache service, nothing is touched and the result is false.
            playlistDone = false;
        }
        // Boxed because the task's raw result type is Object. onPostExecute casts it back.
        return new Boolean(playlistDone);
    }

    /**
     * Empty, so cancellation rolls nothing back: entries changed before the loop stopped keep
     * their new values.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The cast holds because doInBackground returns a Boolean on every path.
        Boolean check_result = (Boolean) obj;
        // A cancelled task or an unchanged cache skips the redraw.
        if (!isCancelled()
                && check_result.booleanValue())
        {
            // A null adapter means there is nothing to notify, so the redraw is skipped.
            BaseAdapter adapter = (BaseAdapter) radio
                    .getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
