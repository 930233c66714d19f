/*
 * Receives the bound audio service, stores it on the Radio131493 activity with the connected flag,
 * refreshes the now-playing display, and then reconciles playlists. If the service already holds a
 * non-empty playlist that matches the activity's, the activity adopts the service's instance; if
 * the service holds none, it is given the activity's. Disconnection only clears the flag.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131493 implements ServiceConnection {

	final Radio131493 radio;

	AudioServiceConnection131493( Radio131493 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) 
	{
		// The cast assumes the bound service returns a ServiceBinder; any other IBinder throws
		// ClassCastException.
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceConnected = true;
		radio.updateNowPlaying();
		// Only a Paused service playing the playlist makes the time blink here.
		if ( ( radio.audioService != null ) && radio.isPlayingPlaylist() ) {
		    if ( radio.audioService.getState() == PlayerState.Paused ) {
		    	Radio131493.stopProgressTicker( radio );
			}
		}
		if ( ( radio.playlist != null ) && ( radio.audioService != null ) ) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A non-empty service playlist that does not match leaves both sides unchanged:
			// nothing is pushed and no refresh happens.
			if ( ( servicePlaylist != null ) && ( servicePlaylist.size() != 0 ) ) {
		    	if ( radio.playlist.matches( servicePlaylist ) ) {
		    		// Sharing one instance keeps the activity, the service and the list adapter on
		    		// the same object.
		    		radio.playlist = servicePlaylist;
		    		radio.audioService.refresh();
					PlaylistAdapter arrayAdapter = (PlaylistAdapter)radio.getListAdapter();
					if ( arrayAdapter != null ) {
						arrayAdapter.setPlaylist( servicePlaylist );
					} 				    		
		    	}
		    }
		    else {
		    	radio.audioService.setPlaylist( radio.playlist );
		    	radio.audioService.refresh();
			}
			// Runs only when the activity has a playlist, so a connection with a null playlist
			// never clears initialLoad.
			if ( radio.initialLoad ) {
				Radio131493.refreshList( radio, radio.getListView() );
				Radio131493.clearInitialLoad( radio );
			}
		}
	}
	
	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		// The audioService reference is left in place, so callers should check serviceConnected
		// first.
		radio.serviceConnected = false;
	}

}
