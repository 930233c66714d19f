package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3
implements ServiceConnection {
	final Radio131497 radio;
	PlayerServiceConnection3(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		radio.audioService = ((AudioService)((ServiceBinder)service).getService());
		radio.serviceBound = true;
		radio.logServiceState();
		radio.updateNowPlaying();
		// A playlist left paused in the service resumes once the activity reconnects.
		if((radio.audioService != null) && (radio.isPlayingPlaylist()) && (radio.audioService.getState() == PlayerState.Paused)) {
			Radio131497.resumePlayback(radio);
		}

		if((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// The service's non-empty playlist is adopted only when ours can be replaced by
				// it. Otherwise both are left as they are.
				if(radio.playlist.canReplaceWith(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.reset();
					radio.audioService.setStartIndex(Radio131497.getStartIndex());
					Radio131497.getStartIndex();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if(adapter != null) {
						adapter.updatePlaylist(servicePlaylist);
					}
				}
			}
			else {
				// the service has no playlist yet, so hand it ours
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reset();
				radio.audioService.setStartIndex(Radio131497.getStartIndex());
			}

			Radio131497.getStartIndex();
			// Selection and list position are restored only after the playlist has been settled
			// above.
			if(radio.restoreSelection) {
				Radio131497.restorePlaybackState(radio);
				Radio131497.restoreListPosition(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
