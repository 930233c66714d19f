/*
 * Connects the activity to the bound audio service. On connection it stores the service on the
 * Radio131498 instance and refreshes the now-playing display. It then either adopts the service's
 * playlist when it is the same station's list, or hands the activity's list to a service that has
 * none. The list state is restored only after that. On disconnect only the bound flag is cleared.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection131498
implements ServiceConnection {
	/**
	 * Written through on connect: audioService, serviceBound, playlist and initialLoad all belong
	 * to the activity.
	 */
	final Radio131498 radio;
	PlayerServiceConnection131498(Radio131498 radio) { this.radio = radio; }
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		radio.audioService = ((AudioService)((ServiceBinder)service).getService());
		radio.serviceBound = true;
		radio.refreshNowPlaying();
		// While a playlist is left paused in the service, the time blinks as soon as the activity reconnects.
		if((radio.audioService != null) && (radio.isPlayingPlaylist()) && (radio.audioService.getState() == PlayerState.Paused)) {
			radio.uiRefresher.start();
		}

		if((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// The service's non-empty playlist is adopted only when ours can be replaced by
				// it. Otherwise neither playlist changes.
				if(radio.playlist.matches(servicePlaylist)) {
					// Both sides now share one instance, so later index and state changes made by
					// the service appear in the activity.
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			else {
				// the service has no playlist yet, so hand it ours
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			}

			// Selection and list position are restored only after the playlist has been settled
			// above.
			if(radio.initialLoad) {
				radio.restoreListState(radio.getListView());
				// Cleared so that a later reconnect does not restore the list state a second time.
				radio.initialLoad = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService keeps its last reference, so code checking only for null still sees a
		// service after disconnect.
		radio.serviceBound = false;
	}
}
