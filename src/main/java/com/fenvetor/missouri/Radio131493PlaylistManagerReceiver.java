/*
 * Reacts to the playlist manager's broadcasts for the Radio131493 activity by installing the
 * manager's current playlist into the activity, the list view and, when compatible, the bound
 * audio service. LOADED and EXPANDED both take the playlist from the static getCurrentPlaylist
 * holder, stamp it with the activity's repeat and playlist modes, sync and redraw it, and hand it
 * to the service with a refresh. LOADED also saves it and updates the now-playing display.
 * NOT_LOADED falls back to expandPlaylist, and an ERROR broadcast whose status is ERROR_EXPANDING
 * hides the refresh progress.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131493PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The activity whose playlist, service reference and views every branch reads and writes; it
	 * is set once in the constructor.
	 */
	final Radio131493 activity;

	public Radio131493PlaylistManagerReceiver(
			Radio131493 audioActivity) {
		activity = audioActivity;
	}

	/**
	 * Installs the playlist handed over through the manager's static holder.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {

			boolean applyToPlayer = true;

			// Decided against the old playlist, before it is replaced. The playlist goes to the
			// player only when the service exists and holds no playlist or the same one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				applyToPlayer = false;
			}

			// Both modes are read before the playlist is swapped, so they reflect the activity's
			// state while the old playlist is still in place.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();

			Playlist currentPlaylist = Radio131493_PlaylistManager
					.getCurrentPlaylist();
			// A null current playlist leaves the activity untouched, and nothing else in this
			// branch runs.
			if (currentPlaylist != null) {
				// The repeat mode comes from getRepeatMode, the playlist mode from getPlaylistMode.
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);

				Radio131493.syncServicePlaylist(activity, activity.playlist);

				Radio131493.refreshList(activity, activity.getListView());

				// The loaded playlist is saved back right away.
				activity.savePlaylist();

				// applyToPlayer is false whenever audioService is null, so audioService is never
				// null inside this block.
				if (applyToPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio131493.isExpanding();
				Radio131493.showsProgress();

				activity.updateNowPlaying();

				// A paused session makes the time blink.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Radio131493.stopProgressTicker(activity);
				}

				Radio131493.showsCacheProgress();
			}

		} else if ("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// No saved playlist was usable, so it is rebuilt from resources.
			activity.expandPlaylist();
		} else if ("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			// This is the same compatibility check as in the LOADED branch, again made against the
			// old playlist.
			boolean applyToPlayer = true;

			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				applyToPlayer = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();

			Playlist currentPlaylist = Radio131493_PlaylistManager
					.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);

				Radio131493.syncServicePlaylist(activity, activity.playlist);

				Radio131493.refreshList(activity, activity.getListView());

				// Unlike the LOADED branch, this path neither saves the playlist nor refreshes the
				// now-playing text.
				if (applyToPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				Radio131493.showsCacheProgress();
			}

			// Hidden even when no playlist arrived.
			activity.hideRefreshProgress();

		}

		else if ("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stateName = intent
					.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			// A missing STATUS extra skips the switch entirely.
			if (stateName != null) {
				// valueOf throws on an unknown status name.
				PlaylistStatus playlistStatus = PlaylistStatus
						.valueOf(stateName);

				// Every status other than ERROR_EXPANDING is ignored.
				switch (playlistStatus) {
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
