/*
 * Reacts to Radio131471_PlaylistManager broadcasts. A loaded or expanded playlist replaces
 * radio.playlist with the manager's current one, takes on the screen's repeat and playlist modes,
 * is synced to the service and is shown in the list view. A failed load starts an expansion, and
 * both an expansion result and ERROR_EXPANDING hide the progress view.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *
 * PlaylistManagerReceiver class
 *
 * BroadcastReceiver to receive playlist updates from Radio131471_PlaylistManager.
 * The receiver is registered in onStart() and unregistered in onStop() of the
 * containing Activity.
 *
 */
public class Radio131471PlaylistManagerReceiver
extends BroadcastReceiver {

	/**
	 * The screen, set at construction, whose playlist, service and views every branch uses.
	 */
	final Radio131471 radio;

	public Radio131471PlaylistManagerReceiver(Radio131471 audio) {
		this.radio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			final boolean pausePlayback;
			// radio.playlist is still the previous list here. The flag is true when the service
			// has no playlist or plays that list, and the new list is then pushed to the service
			// after syncing.
			if (radio.audioService != null) {
				if (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().matches(radio.playlist)) {
					pausePlayback = true;
				} else {
					pausePlayback = false;
				}
			} else {
				pausePlayback = false;
			}
			final RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist newList = Radio131471_PlaylistManager
					.getCurrentPlaylist();
			// A null current playlist leaves the screen and the service as they were, and nothing
			// is saved.
			if (newList != null) {
				radio.playlist = newList;
				// The current repeat and playlist modes are reapplied before the service is
				// synced.
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio131471.syncServicePlaylist(radio, radio.playlist);
				Radio131471.showPlaylist(radio, radio.getListView());
				// The loaded list is written back through the manager.
				radio.savePlaylist();
				if (pausePlayback) {
					// pausePlayback is only true when audioService was non-null, so these calls
					// never reach a null service.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				// Once the service holds the new list, the now-playing display is refreshed.
				radio.refreshNowPlaying();
				// When this screen's list is active but paused, the time starts blinking again
				// after the reload.
				if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused) {
					Radio131471.startTimeBlinking(radio);
				}
			}
		} else if ("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A list that could not be loaded is rebuilt from resources by expanding.
			radio.expandPlaylist();
		} else if ("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This uses the same rule as a load: the flag is true when the service has no playlist
			// or plays the list being replaced.
			final boolean wasPlaying;
			if (radio.audioService != null) {
				if (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().matches(radio.playlist)) {
					wasPlaying = true;
				} else {
					wasPlaying = false;
				}
			} else {
				wasPlaying = false;
			}
			final RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist newList = Radio131471_PlaylistManager
					.getCurrentPlaylist();
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio131471.syncServicePlaylist(radio, radio.playlist);
				Radio131471.showPlaylist(radio, radio.getListView());
				// As with a load, wasPlaying implies a non-null service, so it is safe to
				// dereference here.
				if (wasPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The progress view is hidden even when no list came back.
			radio.hideProgressAction();
		} else if ("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status_ = intent
					.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			if (status_ != null) {
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING has
				// an effect, which is hiding the progress view.
				final PlaylistStatus status = PlaylistStatus.valueOf(status_);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
