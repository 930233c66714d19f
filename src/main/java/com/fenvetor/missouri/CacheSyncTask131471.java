/*
 * Runs one reconciliation pass over Radio131471's playlist against its cacheService off the UI
 * thread, then redraws the list on the UI thread if the pass wrote anything. The radio field
 * starts null and must be set before execute, because doInBackground dereferences it first. With
 * audioService present, each item gets the downloaded-flag check, queued downloads, stale-status
 * stops and current-track status. Without audioService, only the downloaded flags are checked.
 * Cancellation stops the loop between items and suppresses the redraw.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Same reconciliation pass, done against cacheService. The Boolean result decides whether the list
 * is redrawn.
 */
final class CacheSyncTask131471 extends AsyncTask {
    /**
     * Explicitly null and not set by any constructor, so it has to be assigned after construction
     * and before execute.
     */
    Radio131471 radio = null;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean updated = false;

        // Without a playlist and the cache service there is nothing to check, so it reports no
        // change.
        if (radio.playlist == null || radio.cacheService == null) {
            return new Boolean(updated);
        }

        // The network rules are sampled once, so all items in this pass see the same values.
        boolean allowDownload = CachePreferences.isCacheEnabled();
        boolean canStream = CachePreferences.isDownloadEnabled();
        boolean playlistPlaying = false;
        AudioItem playingItem = null;

        if (radio.audioService != null) {
            playlistPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
            // If the service plays another playlist, items are matched against AudioItem.empty()
            // rather than null. The status updates below also require playlistPlaying.
            if (playlistPlaying) playingItem = radio.audioService.getCurrentItem();
            else playingItem = AudioItem.empty();

            // The size is read once before the loop, so items appended during the pass are
            // skipped.
            int size = radio.playlist.size();
            for (int i=0; i<size; i++) {
                // Checked per item. A cancelled pass keeps the changes made so far, and
                // onPostExecute skips the refresh.
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String hash = item.getUri();
                // isPlaying is not used alone; both status paths below also test playlistPlaying.
                boolean isPlaying = item.isSameAs(playingItem);

                if (radio.cacheService.hasItem(hash)) {
                    CacheItem cacheItem = radio.cacheService.getItem(hash);

                    // Clear the downloaded flag unless downloading is allowed and the item passes the check
                    if (cacheItem.isDownloaded()) {
                        // Example: when allowDownload is false the flag is cleared without calling
                        // hasCachedFile; when it is true the flag is cleared only if hasCachedFile
                        // returns false.
                        if (!allowDownload || !Radio131471.hasCachedFile(radio, hash)) {
                            radio.cacheService.setDownloaded(hash, false);
                            updated = true;
                        }
                    }

                    CacheState cacheState = cacheItem.getState();
                    if (canStream && cacheState == CacheState.QUEUED) {
                        // Only remote items that are not readable locally are fetched. Starting a
                        // download leaves updated unchanged.
                        if (item.isDownloadable() && !item.getType().isLive()) {
                            // Both boolean arguments are false; the call's result is not used and
                            // updated stays as it was.
                            radio.cacheService.download(item.getUri(), false, false);
                        }
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // A PLAYING or STREAMING entry that is not the current item of the active
                        // playlist becomes STOPPED.
                        if (!playlistPlaying || !isPlaying) {
                            // Example: entry 2 is STREAMING but the service now plays entry 4 of
                            // this playlist, so entry 2 becomes STOPPED and updated turns true.
                            radio.cacheService.setStatus(hash, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                }

                // Update playing or paused status for the currently playing item
                if (playlistPlaying && isPlaying) {
                    // Streaming is tested inside isPlaying, so a streaming item gets STREAMING,
                    // not PLAYING. This runs even if the cache lacks the hash.
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.cacheService.setStatus(hash, CacheState.STREAMING);
                            updated = true;
                        } else {
                            radio.cacheService.setStatus(hash, CacheState.PLAYING);
                            updated = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        // A current item that is neither playing nor paused keeps its status, and
                        // updated is left as it was.
                        radio.cacheService.setStatus(hash, CacheState.PAUSED);
                        updated = true;
                    }
                }
            }
        } else {
            // Without the audio service, entry states are left as they are.
            int size = radio.playlist.size();
            for (int i=0; i<size; i++) {
                // Same per-item cancellation check as above; flags cleared before the cancel stay
                // cleared.
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;

                String hash = item.getUri();
                // Without the audio service only the downloaded flags are checked
                if (radio.cacheService.hasItem(hash)) {
                    CacheItem cacheItem = radio.cacheService.getItem(hash);
                    if (cacheItem.isDownloaded()) {
                        // Same rule as the branch above, applied without any status updates.
                        if (!allowDownload || !Radio131471.hasCachedFile(radio, hash)) {
                            radio.cacheService.setDownloaded(hash, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        // After a cancel the flag is still returned; the isCancelled check in onPostExecute keeps
        // it from causing a redraw.
        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // This cast holds because both return paths produce a Boolean.
        Boolean updated = (Boolean) result;
        // onPostExecute runs on the UI thread. Cancelled tasks and passes with no changes redraw
        // nothing.
        if (!isCancelled() && updated) {
            // If anything changed, update the views
            ListAdapter listAdapter = radio.getListAdapter();
            // The adapter must be a BaseAdapter, or the cast throws ClassCastException.
            if (listAdapter != null) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Left empty, so a cancelled pass neither redraws nor undoes the cache writes it already made.
     */
    @Override
    protected final void onCancelled() {
    }
}
