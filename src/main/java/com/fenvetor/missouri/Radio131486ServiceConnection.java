package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio131486ServiceConnection implements ServiceConnection {

	final Radio131486 radio;
	
	Radio131486ServiceConnection(Radio131486 radio) {
		this.radio = radio;
	}
	
	/**
	 * The binder must be a ServiceBinder; the cast throws otherwise.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder)service).getService();
		radio.serviceBound = true;
		radio.displayTimeLabel();
		
		radio.refreshNowPlaying();
		if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
			// currently loaded item paused
			if (radio.audioService.getState() == PlayerState.Paused) {
				radio.cacheCurrentItem();
			}
		}
		
		// ensure playlists synchronized
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service takes the activity's playlist; otherwise the service's playlist
			// wins and the list adapter is pointed at it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
				radio.audioService.applySettings(radio.getSettings());
			} else {
				if (radio.playlist.differsFrom(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.reload();
					radio.audioService.applySettings(radio.getSettings());
					radio.getSettings();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			}
			radio.getSettings();
			// On initial load the player is reset and the queue cleared, after the playlists are
			// synced.
			if (radio.initialLoad) {
				radio.resetPlayer();
				radio.clearQueue();
			}
		}
	}

	/**
	 * audioService is left assigned; only serviceBound records the disconnect.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}

}
