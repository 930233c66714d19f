/*
 * Installs the playlist that Radio131494_PlaylistManager publishes through its static
 * getCurrentPlaylist into the Radio131494 activity, keeping the list view and the bound audio
 * service in step. Each installing branch compares the service's playlist with the activity's
 * before the swap and copies the activity's repeat and playlist modes onto the new object. It then
 * syncs the playlist, redraws the list and, if the check passed, gives the playlist to the service
 * with a refresh. Only the LOADED path saves and updates the now-playing display, and only
 * EXPANDED hides the refresh progress.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. LOADED and EXPANDED install the manager's current playlist
 * with the current repeat and playlist modes. NOT_LOADED falls back to expanding. Of ERROR
 * broadcasts, only the ERROR_EXPANDING status is acted on.
 */
public class Radio131494PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The activity read and updated by every branch; it is set once in the constructor.
	 */
	final Radio131494 radio;

	public Radio131494PlaylistManagerReceiver(Radio131494 parent) {
		super();
		radio = parent;
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Starts true and is cleared by either compatibility check. It is shared by the LOADED and
		// EXPANDED branches, and only one of them runs per broadcast.
		boolean updateService = true;
		String loadedAction = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_LOADED";
		if ((loadedAction.equals(action))) {

			// Only hand the playlist to the service when it plays a compatible one.
			if ((radio.audioService == null)
					|| ((radio.audioService.getPlaylist() != null)
							&& !radio.audioService.getPlaylist().matches(radio.playlist))) {
				// Decided before radio.playlist is replaced, so the check compares against the old
				// playlist.
				updateService = false;
			}

			// Read while the old playlist is still installed and then copied onto the new one, so
			// the repeat and playlist modes survive the reload.
			RepeatMode repeatMode = radio.getRepeatMode();

			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist newPlaylist = Radio131494_PlaylistManager.getCurrentPlaylist();

			// If the manager holds no playlist, nothing changes and the ticker is left alone.
			if (newPlaylist != null) {

				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				// Runs before updateList, so updateList's first-start check already sees the new
				// list in the service and does not restart playback when idle.
				radio.syncServicePlaylist(radio.playlist);

				radio.updateList(radio.getListView());
				// A loaded playlist is written back at once; expandPlaylist asks the manager to
				// save expanded ones itself.
				radio.savePlaylist();

				if (updateService) {
					// audioService is non-null here, because updateService is false whenever it is
					// null.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				radio.updateNowPlaying();

				// A paused player that is playing this activity's list stops the ticker after the
				// now-playing update.
				if ((radio.audioService != null) && radio.isPlayingPlaylist()
						&& (radio.audioService.getState() == PlayerState.Paused)) {
					radio.stopTicker();
				}
			}
		} else {

			String notLoadedAction = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
			if ((notLoadedAction.equals(action))) {

				radio.expandPlaylist();
			} else {

				String expandedMode = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
				if ((expandedMode.equals(action))) {

					// The same rule as for LOADED applies: no service, or a service holding a
					// non-matching playlist, keeps the new playlist away from the player.
					if ((radio.audioService == null)
							|| ((radio.audioService.getPlaylist() != null)
									&& !radio.audioService.getPlaylist().matches(radio.playlist))) {
						updateService = false;
					}

					RepeatMode repeatMode = radio.getRepeatMode();

					PlaylistMode playlistMode = radio.getPlaylistMode();

					Playlist newPlaylist = Radio131494_PlaylistManager.getCurrentPlaylist();
					if (newPlaylist != null) {

						radio.playlist = newPlaylist;
						radio.playlist.setRepeatMode(repeatMode);
						radio.playlist.setPlaylistMode(playlistMode);
						radio.syncServicePlaylist(radio.playlist);

						radio.updateList(radio.getListView());

						if (updateService) {
							radio.audioService.setPlaylist(radio.playlist);
							radio.audioService.refresh();
						}
					}

					// Runs even when newPlaylist is null, so the progress indicator does not stay
					// up after an expansion result.
					radio.hideRefreshProgress();

				} else {

					String savedPlaylistMode = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_SAVED";
					String errorPlaylistMode = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.ERROR";
					// PLAYLIST_SAVED needs no work.
					if (!(savedPlaylistMode.equals(action))
							&& (errorPlaylistMode.equals(action))) {

						String statusString = "com.fenvetor.missouri.PlaylistManager.extra.STATUS";
						String statusStringValue = intent.getStringExtra(statusString);
						// A missing STATUS extra is ignored.
						if (statusStringValue != null) {
							// valueOf throws IllegalArgumentException for an unknown status name.
							PlaylistStatus statusEnum = PlaylistStatus.valueOf(statusStringValue);
							switch (statusEnum) {
							case ERROR_EXPANDING:
								radio.hideRefreshProgress();
								break;
							default:
								break;
							}
						}

					}
				}
			}
		}

		return;

	}

}
