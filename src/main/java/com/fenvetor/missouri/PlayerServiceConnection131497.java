/*
 * Connects the activity to the bound audio service. On connection it stores the service on the
 * Radio131497 instance and updates the now-playing display. It then either adopts the service's
 * playlist when it is the same station's list, or hands the activity's list to a service that has
 * none. Selection restore waits for this step. On disconnect only the bound flag is cleared.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection131497
implements ServiceConnection {
	/**
	 * Written through on connect: audioService, serviceBound, playlist and restoreSelection all
	 * belong to the activity.
	 */
	final Radio131497 radio;
	PlayerServiceConnection131497(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		radio.audioService = ((AudioService)((ServiceBinder)service).getService());
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// While a playlist is left paused in the service, the time blinks once the activity reconnects.
		if((radio.audioService != null) && (radio.isPlayingPlaylist()) && (radio.audioService.getState() == PlayerState.Paused)) {
			radio.progressUpdater.start();
		}

		if((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// The service's non-empty playlist is adopted only when ours can be replaced by
				// it. Otherwise both are left as they are.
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
			if(radio.restoreSelection) {
				radio.refreshList(radio.getListView());
				// Cleared so that a later reconnect does not restore the list position a second
				// time.
				radio.restoreSelection = false;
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
