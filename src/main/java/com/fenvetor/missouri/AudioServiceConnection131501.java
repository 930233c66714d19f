/*
 * Binds the activity to the audio service. On connect it stores the service, marks it bound and
 * refreshes the now-playing display, then reconciles playlists: if the service has none or an
 * empty one, the local playlist is pushed into it; if both exist and match, the service's copy
 * wins. On the first load it also refreshes the list and clears that flag. Disconnect only clears
 * the bound flag and leaves audioService set.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation for AudioService binding.
 */
final class AudioServiceConnection131501 implements ServiceConnection {
    final Radio131501 radio;
    
    AudioServiceConnection131501(final Radio131501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder or the cast throws; getService may still yield null,
        // which the later checks allow for.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();	
        radio.serviceBound = true;	        
        radio.refreshNowPlaying();
        
        if (radio.audioService != null) {
            // The time blinks for a service left Paused only while playback is marked active.
            if (radio.isPlaybackActive()) {
                if (radio.audioService.getState() == PlayerState.Paused) {
                	Radio131501.stopPollTimer(radio);
                }
            }
        }

        // This early return also skips the first-load step below, so firstLoad stays set until a
        // connect finds both playlist and service present.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        final Playlist servicePlaylist = radio.audioService.getPlaylist();

        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
        } else {
            // When both playlists exist and match, the service's playlist replaces the local one
            // and the adapter follows.
            if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                
                // The adapter may not be set yet, so the service playlist reaches it only when it
                // exists.
                final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        } 


        if (radio.firstLoad) {
        	Radio131501.refreshList(radio, radio.getListView());
        	Radio131501.clearFirstLoad(radio);
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        radio.serviceBound = false;
    }
}
