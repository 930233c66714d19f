package com.fenvetor.missouri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries of the shown playlist with the audio service off the UI thread.
 */
final class CacheSyncTask3 extends AsyncTask {
   
	Radio131491 radio;
	
	@Override
	protected Object doInBackground (Object[] unused)
	{
		// Set on every cache write; a false result skips the list refresh.
		boolean changed = false;
		if ( ( radio.playlist != null ) && ( radio.audioCacheService != null ) ) {
			
			boolean autoDownload = CacheSettings.isAutoDownload();
			boolean enabled = CacheSettings.isDownloadEnabled();
			int count = 0;
			
			if ( radio.audioService != null ) {
				AudioItem currentItem = null;
				// If the service plays another playlist, the empty item matches no entry, so none
				// counts as current.
				boolean inplaylist = radio.playlist.isSame( radio.audioService.getPlaylist() );
				if ( inplaylist ) {
					currentItem = radio.audioService.getCurrentItem();
				}
				else {
					currentItem = AudioItem.empty();
				}
				count = radio.playlist.size();
				for ( int i = 0; ( i < count ) && ( ! isCancelled() ); i++ ) {
					AudioItem item = radio.playlist.get( i );
					if ( item != null ) {
						String filename = item.getFileName();
						boolean currentTrack = item.isSame( currentItem );
						// clear any errors
						if ( radio.audioCacheService.contains( filename ) ) {
							CacheItem cacheItem = radio.audioCacheService.get( filename );
							if ( cacheItem.hasError() ) {
								// Error flags on pinned files survive while auto-download is on.
								boolean pinned = autoDownload && Radio131491.isPinned( radio, filename );
								if ( ! pinned ) {
									radio.audioCacheService.setError( filename, false );
									changed = true;
								}
							}
							// remove hung downloads
							CacheStatus status = cacheItem.getStatus();
							// Queued downloads of items not yet cached are dropped from the queue.
							if ( enabled && ( status == CacheStatus.QUEUED ) ) {
								if ( item.isCacheable() && ! item.getCacheInfo().isCached() ) {
									radio.audioCacheService.removeDownload( item.getFileName(), false, false );
								}
							}
							else if ( ( ( status == CacheStatus.PLAYING ) || ( status == CacheStatus.STREAMING ) )
									&& ( ! inplaylist || ! currentTrack ) ) {
								// Only the service's current track may stay PLAYING or STREAMING.
								radio.audioCacheService.setStatus( filename, CacheStatus.STOPPED );
								changed = true;
							}
						}
						// fix up playing state
						if ( inplaylist && currentTrack ) {
							// A stopped player leaves the current track's status as it is.
							if ( radio.audioService.isPlaying() ) {
								if ( radio.audioService.isStreaming() ) {
									radio.audioCacheService.setStatus( filename, CacheStatus.STREAMING );
									changed = true;
								}
								else {
									radio.audioCacheService.setStatus( filename, CacheStatus.PLAYING );
									changed = true;
								}
							}
							else if ( radio.audioService.isPaused() ) {
								radio.audioCacheService.setStatus( filename, CacheStatus.PAUSED );
								changed = true;
							}
						}
					}
				}
			}
			else {
				// With no audio service only error flags are cleared.
				count = radio.playlist.size();
				for ( int i = 0; ( i < count ) && ( ! isCancelled() ); i++ ) {
					AudioItem item = radio.playlist.get( i );
					if ( item != null ) {
						String filename = item.getFileName();
						if ( radio.audioCacheService.contains( filename ) ) {
							CacheItem cacheItem = radio.audioCacheService.get( filename );
							if ( cacheItem.hasError() ) {
								boolean pinned = autoDownload && Radio131491.isPinned( radio, filename );
								if ( ! pinned ) {
									radio.audioCacheService.setError( filename, false );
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
		return new Boolean( changed );
	}
	
	@Override
	protected void onPostExecute( Object result )
	{	
		Boolean changed = (Boolean)result;
		// A cancelled task never touches the adapter.
		if ( ! isCancelled() && changed ) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if ( adapter != null ) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onCancelled()
	{

	}
	
}
