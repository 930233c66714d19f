/*
 * Applies the playlist manager's results to the Radio131504 screen. A load or an expansion takes
 * the manager's current playlist, copies the screen's repeat and playlist modes onto it, syncs it
 * to the service and redraws the list. It gives the new playlist back to the service only when the
 * service was playing the previous one or had none. A load also saves, refreshes the now playing
 * text and restarts the ticker for a paused player. A failed load triggers an expansion, and an
 * expansion or an expansion error hides the refresh progress.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Receives Intent messages from the PlaylistManager.
 */
public class Radio131504PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Fixed at construction; every branch writes into this activity's playlist, list and service.
	 */
	final Radio131504 activity;
	
	public Radio131504PlaylistManagerReceiver(Radio131504 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { //$NON-NLS-1$
			boolean usePausedPlayer;
			
			// Computed before the playlist field is replaced, so it compares against the list
			// shown before this load. A service with no playlist counts as a match.
			usePausedPlayer = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(
							activity.playlist));
			
			// The modes are read from the screen before the swap so the incoming playlist takes on
			// the screen's current repeat and playlist settings instead of its own.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist pl = Radio131504_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the shown list untouched.
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				ListView listView = activity.getListView();
				activity.updateListView(listView);
				// Saved after every successful load. The expand branch below does not save,
				// because the expand intent already asks the manager to save after expanding.
				activity.savePlaylist();
				
				// For example, if the service held list A and matches reported true for A, the
				// service is switched to the new list and refreshed; had it held an unrelated list
				// B, B keeps playing untouched.
				if (usePausedPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				Radio131504.hasSeekBar();
				Radio131504.isRadio();
				activity.refreshNowPlaying();
				// The ticker is restarted only for a paused player on this screen's playlist; a
				// playing or stopped player leaves it as it is.
				if (activity.audioService != null &&
						activity.isPlayingCurrentPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
				Radio131504.usesAudioCache();
			}
		} else if ("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" //$NON-NLS-1$
				.equals(action)) {
			// A failed load falls back to expanding from resources, which also shows refresh
			// progress.
			activity.expandPlaylist();
		} else if ("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_EXPANDED" //$NON-NLS-1$
				.equals(action)) {
			// This is the same check and handover as a load, but with no save, no now playing
			// refresh and no ticker change.
			boolean usePausedPlayer =
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(
							activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist pl = Radio131504_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				ListView listView = activity.getListView();
				activity.updateListView(listView);
				
				if (usePausedPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio131504.usesAudioCache();
			}
			// Hidden even when no playlist came back, so the spinner cannot stay up.
			activity.hideRefreshProgress();
		} else if (!"com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) //$NON-NLS-1$
				&& "com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
			String stateString = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
			PlaylistStatus status;
			
			// A missing status extra is ignored. Of the statuses, only ERROR_EXPANDING acts,
			// hiding the progress that expandPlaylist showed.
			if (stateString != null) {
				// valueOf throws IllegalArgumentException for a status name it does not know.
				status = PlaylistStatus.valueOf(stateString);
				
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
