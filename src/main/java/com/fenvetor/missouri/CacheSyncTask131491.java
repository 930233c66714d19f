/*
 * Walks the shown playlist in an AsyncTask and brings each track's cache entry in line with the
 * audio service. It clears downloaded flags that Radio131491.isPinned no longer confirms, starts
 * queued downloads, resets stray PLAYING or STREAMING states and copies the service's state onto
 * its current track. doInBackground returns a Boolean that onPostExecute uses to decide on
 * notifyDataSetChanged. Without an audio service only the flag pass runs, and without a playlist
 * or cache service nothing runs. radio is read on both threads and must be set before execute.
 */
package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries of the shown playlist with the audio service off the UI thread.
 */
final class CacheSyncTask131491 extends AsyncTask {
   
	/**
	 * Assigned by the creator; every method dereferences it without a null check.
	 */
	Radio131491 radio;
	
	@Override
	protected Object doInBackground (Object[] unused)
	{
		// Set on every cache write; a false result skips the list refresh.
		boolean changed = false;
		if ( ( radio.playlist != null ) && ( radio.audioCacheService != null ) ) {
			
			// autoDownload holds isCacheEnabled and gates the pinned check, while enabled holds
			// isDownloadEnabled and gates queued downloads; both are read once per pass.
			boolean autoDownload = CachePreferences.isCacheEnabled();
			boolean enabled = CachePreferences.isDownloadEnabled();
			int count = 0;
			
			if ( radio.audioService != null ) {
				AudioItem currentItem = null;
				// If the service plays another playlist, the empty item matches no entry, so none
				// counts as current.
				boolean inplaylist = radio.playlist.matches( radio.audioService.getPlaylist() );
				if ( inplaylist ) {
					currentItem = radio.audioService.getCurrentItem();
				}
				else {
					currentItem = AudioItem.empty();
				}
				count = radio.playlist.size();
				// count is fixed before the loop, and a cancel ends it before the next item with
				// changed as set so far.
				for ( int i = 0; ( i < count ) && ( ! isCancelled() ); i++ ) {
					AudioItem item = radio.playlist.getItem( i );
					if ( item != null ) {
						String filename = item.getUri();
						// Computed before the hasItem test since the play-state block also runs
						// for tracks that have no cache entry.
						boolean currentTrack = item.isSameAs( currentItem );
						// clear stale downloaded flags
						if ( radio.audioCacheService.hasItem( filename ) ) {
							CacheItem cacheItem = radio.audioCacheService.getItem( filename );
							if ( cacheItem.isDownloaded() ) {
								// Downloaded flags of files still cached survive while caching is on.
								boolean pinned = autoDownload && Radio131491.isPinned( radio, filename );
								if ( ! pinned ) {
									radio.audioCacheService.setDownloaded( filename, false );
									changed = true;
								}
							}
							// start queued downloads
							CacheState status = cacheItem.getState();
							// Queued items that can be downloaded and are not live streams start downloading.
							if ( enabled && ( status == CacheState.QUEUED ) ) {
								if ( item.isDownloadable() && ! item.getType().isLive() ) {
									radio.audioCacheService.download( item.getUri(), false, false );
								}
							}
							else if ( ( ( status == CacheState.PLAYING ) || ( status == CacheState.STREAMING ) )
									&& ( ! inplaylist || ! currentTrack ) ) {
								// Only the service's current track may stay PLAYING or STREAMING.
								radio.audioCacheService.setStatus( filename, CacheState.STOPPED );
								changed = true;
							}
						}
						// fix up playing state
						if ( inplaylist && currentTrack ) {
							// A stopped player leaves the current track's status as it is.
							if ( radio.audioService.isPlaying() ) {
								if ( radio.audioService.isStreaming() ) {
									radio.audioCacheService.setStatus( filename, CacheState.STREAMING );
									changed = true;
								}
								else {
									radio.audioCacheService.setStatus( filename, CacheState.PLAYING );
									changed = true;
								}
							}
							else if ( radio.audioService.isPaused() ) {
								radio.audioCacheService.setStatus( filename, CacheState.PAUSED );
								changed = true;
							}
						}
					}
				}
			}
			else {
				// With no audio service only downloaded flags are cleared.
				count = radio.playlist.size();
				// Applies the same flag rule as the full pass, kept apart because the branch above
				// dereferences audioService.
				for ( int i = 0; ( i < count ) && ( ! isCancelled() ); i++ ) {
					AudioItem item = radio.playlist.getItem( i );
					if ( item != null ) {
						String filename = item.getUri();
						if ( radio.audioCacheService.hasItem( filename ) ) {
							CacheItem cacheItem = radio.audioCacheService.getItem( filename );
							if ( cacheItem.isDownloaded() ) {
								boolean pinned = autoDownload && Radio131491.isPinned( radio, filename );
								if ( ! pinned ) {
									radio.audioCacheService.setDownloaded( filename, false );
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		else {
			if ( radio.playlist != null ) {
				if ( radio.audioCacheService != null ) {
				}
			}
		}	
		// Stays false when the playlist or cache service is missing, so no refresh follows.
		return new Boolean( changed );
	}
	
	@Override
	protected void onPostExecute( Object result )
	{	
		// Unboxed in the test below; doInBackground never returns null.
		Boolean changed = (Boolean)result;
		// A cancelled task never touches the adapter.
		if ( ! isCancelled() && changed ) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if ( adapter != null ) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * AsyncTask runs this instead of onPostExecute after a cancel, so nothing is redrawn, while
	 * earlier cache writes stay in place.
	 */
	@Override
	protected void onCancelled()
	{

	}
	
}
