/*
 * Links a Radio131479 screen to the bound AudioService and settles which playlist both use. It
 * stores the service, sets serviceBound, updates now-playing and may start the time blink. It then
 * either pushes or adopts a playlist and runs the first-load list refresh once.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131479 implements ServiceConnection {
	AudioServiceConnection131479(final Radio131479 screen) {
		this.screen = screen;
	}
	/**
	 * Either adopts the service's playlist when it is compatible, or gives the service this
	 * screen's playlist when it has none.
	 */
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		screen.audioService = (AudioService)((ServiceBinder)service).getService();
		screen.serviceBound = true;
		// Runs before the null checks, so the display is updated even if getService() returned
		// null.
		screen.updateNowPlaying();
		// The time blinks only when the service is paused while this screen's playlist is playing.
		if ((screen.audioService != null) && screen.isPlayingPlaylist() &&
				(screen.audioService.getState() == PlayerState.Paused)) {
			screen.startTimeBlink();
		}
		if ((screen.playlist != null) && (screen.audioService != null)) {
			final Playlist audioServiceList = screen.audioService.getPlaylist();
			// A null or empty service playlist means nothing is queued, so this screen's list
			// becomes the service's.
			if ((audioServiceList == null) || (audioServiceList.size() == 0)) {
				screen.audioService.setPlaylist(screen.playlist);
				screen.audioService.refresh();
				// Applied after refresh in both branches that change the service's playlist, so
				// the service takes the screen's repeat mode. The no-match case leaves the
				// service's mode as it was.
				screen.audioService.setRepeatMode(screen.getRepeatMode());
			}
			else {
				// An incompatible, non-empty service playlist is left alone, and the screen keeps
				// its own list.
				if (screen.playlist.matches(audioServiceList)) {
					screen.playlist = audioServiceList;
					screen.audioService.refresh();
					screen.audioService.setRepeatMode(screen.getRepeatMode());
					final PlaylistAdapter adapter = (PlaylistAdapter)screen.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioServiceList);
					}
				}
			}
			// The first load's list update runs only after the playlists are settled.
			if (screen.initialLoad) {
				screen.refreshList(screen.getListView());
				screen.initialLoad = false;
			}
		}
	}
	public final void onServiceDisconnected(final ComponentName className) {
		screen.serviceBound = false;
	}
	/**
	 * Screen whose fields both callbacks write; it is assigned only in the constructor.
	 */
	private final Radio131479 screen;
}
