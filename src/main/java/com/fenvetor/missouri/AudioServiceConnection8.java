package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {

	final Radio131492 radio;

	AudioServiceConnection8( Radio131492 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) 
	{
		LocalBinder binder = (LocalBinder)service;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceConnected = true;
		Radio131492.logState();
		radio.updateNowPlaying();
		// Only a Paused service playing the playlist is resumed here.
		if ( ( radio.audioService != null ) && radio.isPlayingPlaylist() ) {
		    if ( radio.audioService.getPlayerState() == PlayerState.Paused ) {
		    	Radio131492.resumePlayback( radio );
			}
		}
		if ( ( radio.playlist != null ) && ( radio.audioService != null ) ) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A non-empty service playlist that matches is adopted, so the activity and service
			// share one instance; a non-matching one is left alone.
			if ( ( servicePlaylist != null ) && ( servicePlaylist.size() != 0 ) ) {
		    	if ( radio.playlist.matches( servicePlaylist ) ) {
		    		radio.playlist = servicePlaylist;
		    		radio.audioService.playlistChanged();
		    		radio.audioService.setPlaylistKey( Radio131492.syncPlaylistKey() );
		   		    Radio131492.syncPlaylistKey();
					PlaylistAdapter arrayAdapter = (PlaylistAdapter)radio.getListAdapter();
					if ( arrayAdapter != null ) {
						arrayAdapter.setPlaylist( servicePlaylist );
					} 				    		
		    	}
		    }
		    else {
		    	// An absent or empty service playlist is replaced with the activity's.
		    	radio.audioService.setPlaylist( radio.playlist );
		    	radio.audioService.playlistChanged();
		    	radio.audioService.setPlaylistKey( Radio131492.syncPlaylistKey() );
			}
			Radio131492.syncPlaylistKey();
			// The initial load and play-on-start wait for the service to bind.
			if ( radio.initialLoad ) {
				Radio131492.loadInitialPlaylist( radio );
				Radio131492.playOnStart( radio );
			}
		}
	}
	
	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		radio.serviceConnected = false;
	}

}
