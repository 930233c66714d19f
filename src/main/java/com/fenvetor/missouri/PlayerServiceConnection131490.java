/*
 * Connects the activity to the bound audio service and brings the activity's playlist and the
 * service's into line. The service with its bound flag is stored on the Radio131490 instance and
 * the playback UI is updated before the playlists are compared. A non-empty service playlist with
 * the same id replaces the activity's instance and is shown by the adapter, and an empty or
 * missing one receives the activity's list. Repeat mode is not pushed to the service here. The
 * deferred adapter binding runs last, after the playlists are settled.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound audio service on the activity. A service playlist that already has items
 * replaces the activity's own playlist.
 */
final class PlayerServiceConnection131490 implements ServiceConnection
{
	/**
	 * The callbacks write the activity's audioService, serviceBound, playlist and needsListRefresh
	 * fields directly.
	 */
	final Radio131490 radio;
	
	PlayerServiceConnection131490(final Radio131490 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// get reference to service
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		
		// update
		radio.updatePlaybackUi();
		
		// The time blinks only when the service is paused while playing this activity's playlist.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			radio.stopProgressTicker();
		
		// switch current playlist to use the playlist being played by the service
		if (radio.playlist != null && radio.audioService != null)
		{
			// Read only after audioService has been checked for null, because this connection can
			// arrive before the activity's playlist is built.
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// A null or empty service playlist is replaced by the activity's playlist. A playlist
			// with items is adopted instead.
			if (servicePlaylist != null && servicePlaylist.size() != 0)
			{
				// Ids are compared, not instances, so a service list from another station is
				// neither adopted nor overwritten.
				if (radio.playlist.matches(servicePlaylist))
				{
					// switched playlist
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();

					// The adapter is switched to the adopted playlist so the list matches what the
					// service plays.
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			else
			{
				// Both sides now hold the activity's instance, and refresh makes the service act
				// on it.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			}
			
			// The pending list refresh is only carried out once both a playlist and the service
			// are present.
			if (radio.needsListRefresh)
			{
				radio.bindListAdapter(radio.getListView());
				// Cleared so that a later reconnect does not rebind the adapter again.
				radio.needsListRefresh = false;
			}
		}
	}
	
	public void onServiceDisconnected(final ComponentName className)
	{
		// Only the flag is cleared. audioService still holds the last reference.
		radio.serviceBound = false;
	}
}
