/*
 * Wires a Radio131487 activity to the bound AudioService. After storing the service and setting
 * serviceBound, it refreshes now-playing and starts progressTicker for a paused service on the
 * activity's playlist. It then syncs the playlists and does the one-time list refresh. The
 * activity's fields carry all state between the callbacks.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131487 implements ServiceConnection {

	final Radio131487 radio;
	
	AudioServiceConnection131487(Radio131487 radio) {
		this.radio = radio;
	}
	
	/**
	 * The binder must be a ServiceBinder; the cast throws otherwise.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder)service).getService();
		radio.serviceBound = true;
		// Comes before the null test, so it runs even when getService() returned null.
		radio.refreshNowPlaying();
		if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
			// currently loaded item paused: the time blinks
			if (radio.audioService.getState() == PlayerState.Paused) {
				radio.progressTicker.start();
			}
		}
		
		// ensure playlists synchronized
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service takes the activity's playlist; otherwise the service's playlist
			// wins and the list adapter is pointed at it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			} else {
				// Only a matching service list wins. A non-matching one is left as is, the
				// activity keeps its own, and no refresh is called.
				if (radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			}
			// On initial load the list is shown (and may start playing) once, after the playlists are
			// synced.
			if (radio.initialLoad) {
				radio.refreshListAdapter(radio.getListView());
				// Stays true when the playlist or the service is null, so the refresh waits for a
				// later connection.
				radio.initialLoad = false;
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
