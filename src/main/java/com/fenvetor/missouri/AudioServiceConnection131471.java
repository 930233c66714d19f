package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131471 implements ServiceConnection {

    final Radio131471 radio;

    AudioServiceConnection131471(Radio131471 r) {
        radio = r;
    }

    /**
     * Called on the main thread once bound. It adopts the service, then reconciles the local
     * playlist with the service's playlist.
     */
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder boundService) {
        // The binder must be a ServiceBinder whose getService() is an AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) boundService).getService();
        radio.bound = true;

        radio.refreshNowPlaying();
        if (radio.audioService != null) {
            boolean resignFocus = false;

            // Only a paused player on the active playlist starts the time blinking; playing or
            // stopped states do not.
            if (radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused) {
                resignFocus = true;
            }

            if (resignFocus) {
                Radio131471.startTimeBlinking(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();

            // An empty service playlist counts as none, so the local playlist is pushed to the
            // service instead.
            if (p != null && p.size() != 0) {
                // Take over the service's playlist when the local one should be replaced by it
                if (radio.playlist.matches(p)) {
                    radio.playlist = p;
                    radio.audioService.refresh();

                    // The list adapter must be a PlaylistAdapter. It is repointed so the list
                    // shows the adopted playlist.
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(p);
                    }
                }
            } else {
                // The service has no playlist yet, send the local one to it
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }
            // Acted on only after the playlists have been reconciled.
            if (radio.initialLoad) {
                Radio131471.showPlaylist(radio, radio.getListView());
                Radio131471.clearInitialLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }
}
