package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation for AudioService binding.
 */
final class AudioServiceConnection10 implements ServiceConnection {
    final Radio131501 radio;
    
    AudioServiceConnection10(final Radio131501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The service reference is stored before anything below reads radio.audioService.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();	
        radio.serviceBound = true;	        
        Radio131501.logPlaybackEvent();
        radio.refreshNowPlaying();
        
        if (radio.audioService != null) {
            // A service left Paused is resumed only while playback is marked active.
            if (radio.isPlaybackActive()) {
                if (radio.audioService.getPlayerState() == PlayerState.Paused) {
                	Radio131501.resumePlaybackOnConnect(radio);
                }
            }
        }

        // Without a local playlist, the sync and initial selection below are skipped.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        final Playlist servicePlaylist = radio.audioService.getPlaylist();

        // An empty or null service playlist is filled from the activity's playlist.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.applyPlaylist();
            radio.audioService.setPlaybackMode(Radio131501.getPlaybackMode());
        } else {
            // When both playlists exist and differ, the service's playlist replaces the local one
            // and the adapter follows.
            if (radio.playlist.differsFrom(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.applyPlaylist();
                radio.audioService.setPlaybackMode(Radio131501.getPlaybackMode());
                Radio131501.getPlaybackMode();
                
                final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        } 

        Radio131501.getPlaybackMode();

        // Initial track selection and expansion run only when firstLoad is set, after the
        // playlists agree.
        if (radio.firstLoad) {
        	Radio131501.selectInitialTrack(radio);
        	Radio131501.expandInitialPlaylist(radio);
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg0) {
        // Only the flag is cleared. radio.audioService keeps its last value.
        radio.serviceBound = false;
    }
}
