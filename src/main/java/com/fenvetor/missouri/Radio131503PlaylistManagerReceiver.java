/*
 * Updates the Radio131503 screen from the playlist manager's broadcasts by swapping in the
 * manager's current playlist and refreshing the list, the service and the playback controls. A
 * load and an expansion both carry the screen's repeat and playlist modes over to the new
 * playlist. Either one hands the new playlist to the service only if the service was on the old
 * one; a load also saves it and may restart the progress ticker. A failed load asks the activity
 * to expand instead, and an expansion or an expansion error hides the refresh progress.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps no state of its own: it reads and writes the playlist and audioService fields of the
 * activity it was built for.
 */
public class Radio131503PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * This activity.
	 */
	final Radio131503 activity;

	/**
	 * Create an instance.
	 *
	 * @param activity the activity.
	 */
	public Radio131503PlaylistManagerReceiver(final Radio131503 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Radio131503 activity = this.activity;
		final String action = intent.getAction();

		if ("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, so it describes the old one. A service
			// without a playlist counts as playing it.
			boolean playingPlaylist = activity.audioService != null ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) : false;
			
			// The modes are read from the screen before the swap and then set on the new playlist,
			// so a reload keeps the screen's current repeat and playlist settings.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			// Reads the manager's shared slot, which the service fills before it broadcasts.
			final Playlist loaded = Radio131503_PlaylistManager.getCurrentPlaylist();
			
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist runs for every new playlist, while the setPlaylist and
				// refresh below run only when the service was on the old one.
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				// Saves the loaded playlist back so the stored copy stays current.
				activity.savePlaylist();
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);	
					activity.audioService.refresh();
				}
				activity.refreshPlaybackUi();
				// The ticker restarts only when a service exists, this screen's playlist is the
				// one playing, and the player is paused.
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						activity.startProgressTicker();
					}
				}
			}
		} else if ("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so it is built again.
			activity.expandPlaylist();
		} else if ("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This is the same handover as a load, but the expanded playlist is not saved here,
			// and the playback UI and ticker are not touched.
			boolean playingPlaylist = activity.audioService != null ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)) : false;
			
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist expanded = Radio131503_PlaylistManager.getCurrentPlaylist();
			
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);	
					activity.audioService.refresh();
				}
			}
    		// Hidden even when no playlist arrived, so the spinner cannot stay running.
    		activity.hideRefreshProgress();
		} else if ("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String stringStatus = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			// A missing status extra is ignored. Of the known statuses, only ERROR_EXPANDING has
			// an effect, hiding the progress that a failed expansion would otherwise leave up.
			if (stringStatus != null) {
				// valueOf throws on a status name it does not know.
				final PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
    }
}
