/*
 * Reacts to the playlist manager's broadcasts for Radio131496 by swapping in the manager's current
 * playlist and refreshing the activity and its bound audio service. The receiver reads the new
 * list from the static Radio131496_PlaylistManager.getCurrentPlaylist rather than from the intent.
 * It shares the activity's playlist, audioService and views through the radio reference. A
 * PLAYLIST_NOT_LOADED result asks the activity to expand the playlist instead. An expanded result
 * is applied like a load, but it is not saved and it always ends the progress indicator.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager's load, expand, save and error results. It is registered only
 * between onStart and onStop.
 */
public class Radio131496PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist, service binding and views every branch reads and writes. It is set
	 * once in the constructor.
	 */
	final Radio131496 radio;

	public Radio131496PlaylistManagerReceiver(Radio131496 radioRadio) {
		radio = radioRadio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// In both list branches, altered is computed before radio.playlist is reassigned, so
		// matches compares the service's list with the old one. It is also true when the service
		// has no playlist yet. Example: the service and the activity both hold list A, so a newly
		// loaded B replaces A in the service too. If the service holds list C, it keeps C.
		if ("com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Hand the new playlist to the service unless it is using another one
			boolean altered = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().matches(radio.playlist)) ? true : false;
			// Every newly delivered list gets the activity's repeat and shuffle modes, whatever
			// the saved list carried.
			RepeatMode previousMode = radio.getRepeatMode();
			PlaylistMode replaceOnly = radio.getPlaybackMode();
			Playlist subList = Radio131496_PlaylistManager
					.getCurrentPlaylist();
			// A null current playlist leaves the old list and UI untouched. For PLAYLIST_LOADED,
			// the progress indicator is then also left as it was.
			if (subList != null) {
				// The manager's object itself becomes the activity's playlist, and both modes are
				// set on it before updateServicePlaylist and the service receive it.
				radio.playlist = subList;
				// Restore repeat and shuffle settings
				radio.playlist.setRepeatMode(previousMode);
				radio.playlist.setPlaylistMode(replaceOnly);
				radio.updateServicePlaylist(radio.playlist);
				// Update UI
				radio.refreshList(radio.getListView());

				// Save new playlist in the cache
				radio.savePlaylist();

				// altered can only be true when audioService was non-null, so this call cannot
				// meet a null service.
				if (altered) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				// Update transport bar based on current state if we are already playing
				radio.refreshPlaybackUi();
				// A paused service has its time display blinking again after the list is swapped.
				if (radio.audioService != null && radio.isPlaybackActive()
						&& radio.audioService.getState() == PlayerState.Paused) {
					radio.startTimeBlink();
				}
			}
		} else if ("com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist, so expand the default one
			radio.expandPlaylist();

		} else if ("com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// This is the same test as for PLAYLIST_LOADED, again made before the reassignment.
			boolean altered = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().matches(radio.playlist)) ? true : false;
			RepeatMode previousMode = radio.getRepeatMode();
			PlaylistMode replaceOnly = radio.getPlaybackMode();
			Playlist subList = Radio131496_PlaylistManager
					.getCurrentPlaylist();
			if (subList != null) {
				radio.playlist = subList;
				// Restore repeat and shuffle settings
				radio.playlist.setRepeatMode(previousMode);
				radio.playlist.setPlaylistMode(replaceOnly);
				// Unlike a load, an expanded list is not saved here and the transport bar is not
				// refreshed.
				radio.updateServicePlaylist(radio.playlist);
				// Update UI
				radio.refreshList(radio.getListView());

				if (altered) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The progress indicator is hidden even when no expanded list came back.
			radio.hideProgressIndicator();
		} else if (!"com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			// Only ERROR reaches this branch. PLAYLIST_SAVED, and any other action, matches no
			// branch and is dropped.
			String statusString = intent
					.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			// A missing or unknown status is ignored. Only ERROR_EXPANDING hides the progress
			// indicator; PLAYLIST_SAVED needs no action.
			if (statusString != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus
							.valueOf(statusString);
				} catch (IllegalArgumentException e) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant. Returning ends onReceive with nothing changed.
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}

}
