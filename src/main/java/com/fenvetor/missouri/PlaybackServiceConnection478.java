package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioService. Binds to the service,
 * restores paused playlist state, syncs the playlist with the service,
 * and restores view state on the initial load.
 */
final class PlaybackServiceConnection478 implements ServiceConnection {
	final Radio131478 radio;

	PlaybackServiceConnection478(final Radio131478 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.refreshNowPlaying();
		// If we were playing a playlist and got disconnected, restore the paused state
		if (radio.audioService != null && radio.isServicePlayingPlaylist() && (radio.audioService.getState() == PlayerState.Paused)) {
			// The paused state is restored only when the service is paused on a playlist. Playing
			// or stopped states are left alone.
			radio.restorePausedState();
		}
		// Update our playlist from the audio service
		if (radio.playlist != null && radio.audioService != null) {
			// A missing or empty service playlist is seeded from ours. Otherwise a matching
			// service playlist replaces ours and the adapter's.
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// Load our playlist into the audio service
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			} else if (radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.refresh();
				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// On the first launch the first track plays, once, after the playlists are settled.
			if (radio.initialLoad) {
				radio.restoreListState();
				radio.restoreTrackInfo();
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared, and audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
