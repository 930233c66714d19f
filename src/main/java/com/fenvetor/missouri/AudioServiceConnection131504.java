/*
 * Connects Radio131504 to its audio service. On binding it stores the service and sets
 * serviceBound, refreshes the now-playing display, then aligns the activity's playlist with the
 * service's before the first list load. The order matters: the playlist step reads audioService,
 * and the first updateListView call waits until that step is done. On disconnect only serviceBound
 * is cleared, so audioService still holds the last reference.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131504 implements ServiceConnection {

	final Radio131504 radio;

	AudioServiceConnection131504( Radio131504 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceBound = true;
		radio.refreshNowPlaying();
		// The time blinks only when the service is paused on this playlist.
		if ( ( radio.audioService != null ) && radio.isPlayingCurrentPlaylist() ) {
		    if ( radio.audioService.getState() == PlayerState.Paused ) {
		    	radio.progressTicker.start();
			}
		}
		// Nothing below runs without an activity playlist, so firstLoad stays set and the initial
		// list update waits for a later binding.
		if ( ( radio.playlist != null ) && ( radio.audioService != null ) ) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A non-empty service playlist that matches is adopted, so the activity and service
			// share one instance; a non-matching one is left alone.
			if ( ( servicePlaylist != null ) && ( servicePlaylist.size() != 0 ) ) {
		    	if ( radio.playlist.matches( servicePlaylist ) ) {
		    		radio.playlist = servicePlaylist;
		    		radio.audioService.refresh();
					// The adapter is pointed at the adopted instance, so list rows show the
					// service's copy.
					PlaylistAdapter arrayAdapter = (PlaylistAdapter)radio.getListAdapter();
					if ( arrayAdapter != null ) {
						arrayAdapter.setPlaylist( servicePlaylist );
					} 				    		
		    	}
		    }
		    else {
		    	// An absent or empty service playlist is replaced with the activity's.
		    	radio.audioService.setPlaylist( radio.playlist );
		    	radio.audioService.refresh();
			}
			// The initial load and play-on-start wait for the service to bind.
			if ( radio.firstLoad ) {
				radio.updateListView( radio.getListView() );
				radio.firstLoad = false;
			}
		}
	}
	
	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		radio.serviceBound = false;
	}

}
