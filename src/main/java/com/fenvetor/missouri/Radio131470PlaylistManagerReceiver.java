/*
 * Handles the playlist manager's broadcasts for Radio131470 by replacing the activity's playlist
 * with Radio131470_PlaylistManager.getCurrentPlaylist(). The activity's repeat and playlist modes
 * are reapplied, the list is synced with the service, and the list view is rebuilt. When the
 * service had no playlist or was playing the old one, the new list is handed to the service and
 * refreshed. PLAYLIST_SAVED and unknown actions are ignored.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies PlaylistManager results to the activity. LOADED and EXPANDED install the new playlist,
 * NOT_LOADED starts an expansion, and ERROR_EXPANDING hides progress.
 */
public class Radio131470PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio131470 activity;
	
	public Radio131470PlaylistManagerReceiver(Radio131470 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			{
				// Computed before activity.playlist is replaced, because it compares the service
				// against the old playlist.
				boolean airplaying = (activity.audioService != null) &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));

				// The repeat and shuffle modes come from the activity.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				
				// Set playlist
				Playlist newPlaylist = Radio131470_PlaylistManager.getCurrentPlaylist();
				// A null current playlist leaves everything untouched, including the saved copy
				// and the service.
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncWithService(activity.playlist);
					activity.setupList(activity.getListView());
					// Only a loaded playlist is saved again here. After expansion the manager was
					// told to save it.
					activity.savePlaylist();
					
					// airplaying can only be true when audioService is non-null, so these calls
					// never reach a null service.
					if (airplaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updatePlaybackUi();
					// When this playlist is paused in the service, the blinking time animation is
					// restarted after the reload.
					if (activity.audioService != null && activity.isPlayingOurPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressAnimator != null) {
							activity.progressAnimator.start();
						}
					}
				}
			}
		} else if ("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load triggers expansion instead.
			activity.expandPlaylist();
			
		} else if ("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This is the same check as for a load, taken against the playlist that is about to be
			// replaced.
			boolean airplaying = (activity.audioService != null) &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// Set playlist
			Playlist newPlaylist = Radio131470_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				// Unlike a load, an expanded list is not saved by this receiver.
				activity.setupList(activity.getListView());
				
				if (airplaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when no playlist came back.
			activity.hideProgress();
		} else if (!"com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a STATUS string that does not name a PlaylistStatus.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				// Every other status is ignored.
				default:
					break;
				}
			}
		}
	}

}
