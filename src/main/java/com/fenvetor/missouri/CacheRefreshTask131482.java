/*
 * AsyncTask that, given Radio131482 in its activity field, reconciles the downloaded flag and play
 * state of each playlist entry held by the activity's audioCacheService, then redraws the list if
 * anything changed. doInBackground does the walk, touching the activity's playlist and services
 * from the worker thread, and hands a Boolean to onPostExecute. activity is not set by any
 * constructor, so it must be assigned before execute or the first access throws
 * NullPointerException.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and player state in the background. It returns TRUE
 * when any entry changed, so the list is redrawn.
 */
final class CacheRefreshTask131482 extends AsyncTask {
  Radio131482 activity;

  @Override
  protected final Object doInBackground(final Object[] params) {
    // Left unassigned here. Each branch sets it to false before its walk, so it ends true only if
    // some entry was rewritten.
    boolean changed;
    // Without a playlist or cache service nothing is checked and the result is false.
    if ( this.activity.playlist != null && this.activity.audioCacheService != null) {
      final boolean cachingEnabled = CachePreferences.isCacheEnabled();
      final boolean autoDownload = CachePreferences.isDownloadEnabled();
      if (this.activity.audioService != null) {
        // The service's current item is used only when it plays this same playlist. Otherwise
        // current is AudioItem.empty().
        final boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
        AudioItem current;
        if (samePlaylist) {
          current = this.activity.audioService.getCurrentItem();
        } else {
          current = AudioItem.empty();
        }

        final int size = this.activity.playlist.size();
        changed = false;
        int n = 0;
        // isCancelled is checked before each item so a cancel stops mid-list. Changes already made
        // stay.
        while (n < size && !this.isCancelled()) {
          final AudioItem entry = this.activity.playlist.getItem(n);
          if (entry != null) {
            final String url = entry.getUri();
            final boolean isCurrent = entry.isSameAs(current);
            if ( this.activity.audioCacheService.hasItem(url)) {
              final CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
              // The cached flag is dropped when caching is off or the cached file no longer
              // validates.
              if (cacheItem.isDownloaded() && (!cachingEnabled || !Radio131482.isCached(this.activity, url))) {
                this.activity.audioCacheService.setDownloaded(url, false);
                changed = true;
              }
              // Example: an entry left PLAYING while the service's current item is another entry
              // fails isCurrent and falls to STOPPED, while a QUEUED entry with auto-download off
              // matches neither branch.
              final CacheState state = cacheItem.getState();
              // With auto-download on, queued entries are queued again unless they are not
              // cacheable or are local files.
              if (autoDownload && state == CacheState.QUEUED) {
                if (entry.isDownloadable() && !entry.getType().isLive()) {
                  this.activity.audioCacheService.download(entry.getUri(), false, false);
                }
              }
              else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                // PLAYING or STREAMING marks on entries that are not current fall back to STOPPED.
                this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs whether or not contains(url) was true. The current entry takes STREAMING,
            // PLAYING or PAUSED from the live service state.
            if (samePlaylist && isCurrent) {
              // When the service is neither playing nor paused, the current entry's state is left
              // as it was and changed is not set.
              if ( this.activity.audioService.isPlaying()) {
                if ( this.activity.audioService.isStreaming()) {
                  this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                } else {
                  this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              } else if ( this.activity.audioService.isPaused()) {
                this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
          ++n;
        }
      } else {
        // With no audio service, only cached flags are checked and play states are left as they
        // are.
        final int size = this.activity.playlist.size();
        changed = false;
        int n = 0;
        while (n < size && !this.isCancelled()) {
          final AudioItem entry = this.activity.playlist.getItem(n);
          if (entry != null) {
            final String url = entry.getUri();
            // The same test as the service branch, folded into one condition; && short-circuits,
            // so getItem is called only for URIs that hasItem reports.
            if (this.activity.audioCacheService.hasItem(url) && this.activity.audioCacheService.getItem(url).isDownloaded() && (!cachingEnabled || !Radio131482.isCached(this.activity, url))) {
              this.activity.audioCacheService.setDownloaded(url, false);
              changed = true;
            }
          }
          ++n;
        }
      }
    } else {
      if (this.activity.playlist != null) {
        final AudioCacheService service = this.activity.audioCacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  /**
   * After a cancel, AsyncTask calls this instead of onPostExecute. It does nothing, so changes
   * made before the cancel get no redraw from this task.
   */
  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(final Object result) {
    // doInBackground always returns a non-null Boolean, so the auto-unboxing in the test below
    // never meets null.
    final Boolean changed = (Boolean)result;
    // A cancelled task never touches the adapter, even if it found changes.
    if (!this.isCancelled() && changed) {
      final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
      if (baseAdapter != null) {
        baseAdapter.notifyDataSetChanged();
      }
    }
  }
}
