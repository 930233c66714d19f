/*
 * Links Radio131470 to AudioService. On connect it stores the service, sets serviceBound,
 * refreshes the playback controls and restarts the blinking time display for a paused own
 * playlist. It then settles which playlist both sides use: a non-empty service list replaces the
 * screen's when the two match, a missing or empty one is filled with the screen's, and a
 * non-matching one leaves each side with its own. A first launch then runs setupList.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131470 implements ServiceConnection {

    final Radio131470 radio;

    AudioServiceConnection131470(Radio131470 r) {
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
        radio.serviceBound = true;

        // The controls are refreshed before the playlists are reconciled below.
        radio.updatePlaybackUi();
        // Only a paused player on the active playlist starts the time blinking.
        if (radio.audioService != null && radio.isPlayingOurPlaylist()
                && radio.audioService.getState() == PlayerState.Paused) {
            radio.progressAnimator.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();

            // An empty service playlist counts as none, so the local playlist is pushed to the
            // service instead.
            if (p != null && p.size() != 0) {
                // Take over the service's playlist when it matches the local one
                if (radio.playlist.matches(p)) {
                    // From here the screen and the service share one playlist object, so changes
                    // through either side are seen by both.
                    radio.playlist = p;
                    // refresh gives the adopted playlist the player's state and may start it when
                    // auto-play is on and the player is stopped.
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
                // With auto-play on and nothing playing, this starts the screen's current item.
                radio.audioService.refresh();
            }

            // Acted on only after the playlists have been reconciled: a fresh start's list may
            // now start its first track.
            if (radio.isFirstLaunch) {
                radio.setupList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
