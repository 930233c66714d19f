/*
 * Binds a Radio131481 screen to the AudioService it connects to. It stores the service, sets
 * serviceBound and refreshes now-playing. It starts the ticker for a paused service on this
 * screen's playlist, then reconciles the playlists and performs the pending initial sync once.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131481 implements ServiceConnection {
	AudioServiceConnection131481(final Radio131481 screen) {
		this.screen = screen;
	}
	/**
	 * Either adopts the service's playlist when it matches, or gives the service this screen's
	 * playlist when it has none.
	 */
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		screen.audioService = (AudioService)((ServiceBinder)service).getService();
		screen.serviceBound = true;
		// Sits after the field writes so it can read audioService. It runs even when getService()
		// returned null.
		screen.refreshNowPlaying();
		// The time blinks only when the service is paused while this screen's playlist is playing.
		if ((screen.audioService != null) && screen.isPlayingThisPlaylist() &&
				(screen.audioService.getState() == PlayerState.Paused)) {
			screen.startTicker();
		}
		if ((screen.playlist != null) && (screen.audioService != null)) {
			final Playlist audioServiceList = screen.audioService.getPlaylist();
			// A null or empty service playlist means nothing is queued, so this screen's list
			// becomes the service's.
			if ((audioServiceList == null) || (audioServiceList.size() == 0)) {
				screen.audioService.setPlaylist(screen.playlist);
				screen.audioService.refresh();
			}
			else {
				// A non-empty service playlist that doesn't match is left alone, and the screen
				// keeps its own list.
				if (screen.playlist.matches(audioServiceList)) {
					// The service's instance replaces the screen's list, and the refresh and
					// adapter update follow so both views agree.
					screen.playlist = audioServiceList;
					screen.audioService.refresh();
					final PlaylistAdapter adapter = (PlaylistAdapter)screen.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioServiceList);
					}
				}
			}
			// The first load's list update runs only after the playlists are settled.
			if (screen.needsInitialSync) {
				// Skipped when the playlist or the service is null, which leaves needsInitialSync
				// set. It is cleared only after updateList returns.
				screen.updateList(screen.getListView());
				screen.needsInitialSync = false;
			}
		}
	}
	public final void onServiceDisconnected(final ComponentName className) {
		screen.serviceBound = false;
	}
	private final Radio131481 screen;
}
