/*
 * Keeps a Radio131478 activity's playlist in step with the playlist manager's broadcasts. A loaded
 * or expanded playlist replaces radio.playlist, keeps the user's repeat and playlist modes, is
 * merged into the service and redrawn in the list. It is handed to the audio service only when the
 * service had no playlist or one that matched the old list. A missing saved list triggers
 * expandPlaylist, whose result returns later as an expanded broadcast. Expansion, or an expansion
 * error, hides the refresh spinner.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the playlist manager's broadcasts: a loaded or expanded playlist replaces the activity's
 * list, a missing saved list triggers an expansion, and an expansion error hides the spinner.
 */
public class Radio131478PlaylistManagerReceiver
	extends BroadcastReceiver
{
	/**
	 * Activity whose playlist, audioService and helpers this receiver reads and replaces; it is
	 * set once in the constructor.
	 */
	final Radio131478 radio;

	public Radio131478PlaylistManagerReceiver(Radio131478 radio)
	{
		super();
		this.radio = radio;
	}

	/**
	 * This method is called when the BroadcastReceiver is receiving an Intent
	 * broadcast.
	 *
	 * @param context Context in which the receiver is running.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Actions are compared against full literal strings; an unmatched action does nothing.
		String action = intent.getAction();

		if ("com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Only hand the playlist to the service if it has none or the same one
			boolean needUpdate = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			
			// Preserve existing user settings
			PlaylistMode playlistMode = radio.currentPlaylistMode();
			// needUpdate and both modes are read before radio.playlist is replaced, so the match
			// test runs against the old playlist and the user's settings carry over to the new
			// one.
			RepeatMode repeatMode = radio.getRepeatMode();

			// Get the loaded playlist
			Playlist newPlaylist = Radio131478_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist, nothing is replaced, saved or redrawn.
			if (newPlaylist != null)
			{
				radio.playlist = newPlaylist;

				// Restore current user setting to the new playlist
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// Update the playlist in the audio service
				Radio131478.mergePlaylist(radio, radio.playlist);
				
				// Refresh the list
				Radio131478.refreshList(radio, radio.getListView());
				
				// Save the new playlist
				radio.savePlaylist();

				// needUpdate is true only if audioService was non-null when it was computed, which
				// guards the calls below.
				if (needUpdate)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				// Update the now playing views
				radio.refreshNowPlaying();

				// Pause the progress updater if the player is paused
				if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
				{
					// Applied only when the service is paused on this playlist, so the progress
					// display is not left running after the reload.
					radio.restorePausedState();
				}
			}
		}
		else if ("com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no saved list could be loaded, the list is rebuilt from the resource arrays.
			radio.expandPlaylist();
		}
		else if ("com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Only hand the playlist to the service if it has none or the same one
			boolean needUpdate = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			
			// Preserve existing user settings
			PlaylistMode playlistMode = radio.currentPlaylistMode();
			// Same capture as in the loaded branch, so the expanded list keeps the current repeat
			// and playlist modes.
			RepeatMode repeatMode = radio.getRepeatMode();

			// Get the expanded playlist
			Playlist newPlaylist = Radio131478_PlaylistManager.getCurrentPlaylist();
			// Unlike the loaded branch, an expanded list is not saved here and the now-playing
			// views are not refreshed; the spinner is hidden even when no playlist is returned.
			if (newPlaylist != null)
			{
				radio.playlist = newPlaylist;

				// Restore current user setting to the new playlist
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// Update the playlist in the audio service
				Radio131478.mergePlaylist(radio, radio.playlist);
				
				// Refresh the list
				Radio131478.refreshList(radio, radio.getListView());
				
				if (needUpdate)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			
			// Hide the progress spinner
			radio.hideRefreshSpinner();
		}
		else if ("com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			
		}
		else if ("com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Get the status
			String statusName = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			// An error broadcast without a STATUS extra is ignored.
			if (statusName != null)
			{
				// valueOf throws for an unknown status name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status)
				{
					// Only expansion errors clear the spinner; other statuses are ignored.
					case ERROR_EXPANDING:
						radio.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
