/*
 * Applies the playlist manager's results to the Radio131500 activity. LOADED and EXPANDED both
 * take the playlist from the manager's static getCurrentPlaylist, give it the activity's current
 * repeat and play modes, sync it to the service and bind it to the list view. Either branch then
 * points the audio service at it when the service was following the old playlist. LOADED also
 * saves the playlist and refreshes playback, while EXPANDED always ends by hiding the spinner.
 * NOT_LOADED falls back to radio.expandPlaylist(), and ERROR hides the spinner only when an expand
 * failed.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131500PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The activity that every branch reads and changes; it is set once by the constructor.
	 */
	final Radio131500 radio;

	public Radio131500PlaylistManagerReceiver(Radio131500 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Each action is compared with the constant on the left, so a null action matches no
		// branch and the intent is ignored.
		if ("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Checked before radio.playlist is replaced, so this compares the service against the
			// old playlist.
			boolean needsSync = radio.audioService != null &&
					(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			// The modes are read before the playlist field is swapped, so the new playlist gets
			// the modes in use now and loses any it carried.
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlayMode();
			Playlist playlist = Radio131500_PlaylistManager.getCurrentPlaylist();

			// A null current playlist leaves the activity, the service and the list unchanged.
			if (playlist != null)
			{
				radio.playlist = playlist;
				// Loaded playlists always get the current repeat and play modes, whatever was
				// saved.
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.bindPlaylistToList(radio.getListView());

				// Save the playlist so it can be loaded later after a shutdown.
				radio.savePlaylist();

				// needsSync can only be true if audioService was non-null when it was tested,
				// which is why the next lines call it without a null check.
				if (needsSync)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				radio.refreshPlayback();

				// A paused service sets the time blinking here, because refreshPlayback does not.
				if (radio.audioService != null && radio.isPlayingPlaylist()
						&& radio.audioService.getState() == PlayerState.Paused)
				{
					radio.stopProgressTicker();
				}
			}
		}
		else if ("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With nothing saved to load, the playlist is built from resources.
			radio.expandPlaylist();
		}
		else if ("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean needsSync = radio.audioService != null &&
					(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlayMode();
			Playlist playlist = Radio131500_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.bindPlaylistToList(radio.getListView());

				if (needsSync)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}

			// The spinner is hidden even when no playlist came back.
			radio.hideProgress();
		}
		else if ("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// The STATUS extra holds a PlaylistStatus constant name; if the extra is missing, the
			// branch is skipped.
			String statusText = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");

			if (statusText != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);

				// Only ERROR_EXPANDING acts; every other status leaves the screen as it is.
				switch (status)
				{
				case ERROR_EXPANDING:
					radio.hideProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
