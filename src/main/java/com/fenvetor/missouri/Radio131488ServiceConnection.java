/*
 * Connects the host to the audio service. On connect it stores the service, sets serviceBound,
 * refreshes the now-playing display, may start the time blink, and then reconciles the host's
 * playlist with the one the service holds. On disconnect only serviceBound is cleared, and the
 * service reference stays.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio131488ServiceConnection implements ServiceConnection {
    private final Radio131488 radio;

    Radio131488ServiceConnection(Radio131488 host) {
        this.radio = host;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // The time blinks only when the host's playlist is the one playing and is paused.
        if (radio.audioService != null && radio.isPlayingPlaylist() &&
                PlayerState.Paused == radio.audioService.getState()) radio.startTimeBlink();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that matches the host's replaces the host's instance
            // and goes into the adapter, while a non-matching one is left as it is. An empty or
            // null service playlist is replaced by the host's.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    // The cast requires the host's list adapter to be a PlaylistAdapter.
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(playlist);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }
            // The list is shown (and may start playing) only on firstLoad, after the playlist is
            // settled.
            if (radio.firstLoad) {
                radio.updateListAdapter(radio.getListView());
                radio.firstLoad = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
