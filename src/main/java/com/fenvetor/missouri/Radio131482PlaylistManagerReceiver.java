/*
 * Applies Radio131482 playlist manager results to the activity. A loaded or expanded playlist from
 * the manager's current playlist replaces activity.playlist and keeps the current modes. It goes
 * through Radio131482.mergePlaylist and refreshes the list adapter. It is passed to the audio
 * service when the service had no playlist or one matching the old one. Only a loaded playlist is
 * also saved and followed by a now-playing refresh and a ticker check. A not-loaded broadcast
 * starts an expansion, and either a finished expansion or an ERROR_EXPANDING status hides the
 * progress indicator.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcast messages.
 */

public class Radio131482PlaylistManagerReceiver extends BroadcastReceiver {

	/** The activity that will receive the broadcast messages. */
	final Radio131482 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param aa the activity that will receive broadcast messages
	 */
	
	public Radio131482PlaylistManagerReceiver( final Radio131482 aa ) { 
		super();
		// Every branch dereferences this field, so a null activity would throw on the first
		// broadcast.
		activity = aa;
	}
	
	/**
	 * Processes playlist manager broadcast messages.
	 */
	
	@Override
	public void onReceive( final Context context, final Intent intent ) {
		// A null or unknown action matches no literal and is ignored.
		final String action = intent.getAction();
		if ( "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals( action ) ) {

			// Computed before the playlist is replaced, because matches compares against the old
			// activity.playlist.
			final boolean playing =
					( activity.audioService != null
							   && ( activity.audioService.getPlaylist() == null
									   || activity.audioService.getPlaylist()
											.matches( activity.playlist ) ) );

			// The mode is read before the swap, so the new playlist keeps the current mode.
			final PlaylistMode playlistMode =
					activity.getPlaylistMode();
			final Playlist newPlaylist =
					Radio131482_PlaylistManager.getCurrentPlaylist();
			if ( newPlaylist != null ) {
				activity.playlist = newPlaylist;
				// getRepeatMode is called after activity.playlist has been replaced, whereas the
				// playlist mode was captured before the swap.
				activity.playlist.setRepeatMode( activity.getRepeatMode() );
				activity.playlist.setPlaylistMode( playlistMode );
				// The merge runs on every successful load, before the list refresh and whether or
				// not the service takes the playlist.
				Radio131482.mergePlaylist( activity, activity.playlist );
				activity.refreshListAdapter( activity.getListView() );
				// The loaded playlist is saved again right after it is shown.
				activity.savePlaylist();
				// playing can be true only when audioService is non-null, so these calls cannot
				// hit a null service.
				if ( playing ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refresh();
				}
				
				// Get the play button to appear properly when it finishes loading.

				activity.refreshNowPlaying();
				
				// A paused player starts the ticker, so the time blinks.
				if ( activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() 
						== PlayerState.Paused ) {
					// With no ticker object, the paused check has no effect.
					if ( activity.progressTicker != null ) {
						activity.progressTicker.start();
					}
				}
				
			}
		} else if ( "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals( action ) ) {

			// When no saved playlist can be loaded, a fresh expand is started.
			activity.expandPlaylist();

		} else if ( "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals( action ) ) {

			// If the audio service is playing from this playlist,
			// update it with new playlist contents.

			final boolean playing =
					( activity.audioService != null
							&& ( activity.audioService.getPlaylist() == null
									|| activity.audioService.getPlaylist()
											.matches( activity.playlist ) ) );

			final PlaylistMode playlistMode =
					activity.getPlaylistMode();
			// The source is the same as for a load, but an expanded playlist is not saved here and
			// no ticker check follows.
			final Playlist newPlaylist = 
					Radio131482_PlaylistManager.getCurrentPlaylist();
			if ( newPlaylist != null ) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode( activity.getRepeatMode() );
				activity.playlist.setPlaylistMode( playlistMode );
				Radio131482.mergePlaylist( activity, activity.playlist );
				activity.refreshListAdapter( activity.getListView() );
				if ( playing ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refresh();
				}
			}
		    // The indicator is hidden even when the manager returned no playlist.
		    activity.hideProgressIndicator();
		} else if ( "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals( action ) ) {
			// Nothing to do once the playlist is saved.

		} else if ( "com.fenvetor.missouri.Radio131482.PlaylistManager.broadcast.ERROR".equals( action ) ) {
			// Without a STATUS extra, the error broadcast has no effect.
			final String statusMessage = intent
					.getStringExtra( "com.fenvetor.missouri.PlaylistManager.extra.STATUS" );
			if ( statusMessage != null ) {
				// valueOf throws if the status is not a PlaylistStatus name.
				final PlaylistStatus status = PlaylistStatus.valueOf( statusMessage );
				switch ( status ) {

				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;

				// Other statuses leave the progress indicator as it is.
				default:
					break;
				}
			}
		}
	}
}
