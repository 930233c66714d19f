package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioService, written after PlaybackServiceConnection478. Binds to the
 * service, blinks the time while it is paused on this playlist, syncs the playlist with the service
 * and plays the first track on the first launch.
 */
final class PlaybackServiceConnection477 implements ServiceConnection {
	final Radio131477 radio;

	PlaybackServiceConnection477(final Radio131477 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.refreshNowPlaying();
		if (radio.audioService != null && radio.isPlayingFromPlaylist() && (radio.audioService.getState() == PlayerState.Paused)) {
			Radio131477.pauseProgress(radio);
		}
		if (radio.playlist != null && radio.audioService != null) {
			// A missing or empty service playlist is seeded from ours. Otherwise a matching service
			// playlist replaces ours and the adapter's.
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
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
			if (radio.firstLaunch) {
				Radio131477.refreshList(radio, radio.getListView());
				Radio131477.clearFirstLaunch(radio);
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		radio.serviceBound = false;
	}
}
