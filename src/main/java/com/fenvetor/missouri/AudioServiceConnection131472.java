/*
 * Ties a Radio131472 screen to the bound AudioService. When the connection arrives it stores the
 * service, sets serviceConnected, updates the now-playing display and may start progressHelper. It
 * then reconciles the screen's playlist with the service's and runs any pending list refresh.
 * Everything it changes lives in Radio131472's fields, and onServiceDisconnected touches only
 * serviceConnected.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131472 implements ServiceConnection {

    /**
     * Target of every write. It is fixed at construction, so both callbacks act on the same
     * screen.
     */
    final Radio131472 radio;

    AudioServiceConnection131472(Radio131472 r) {
        radio = r;
    }

    /**
     * Runs on the main thread once bound. It stores the service, then reconciles the local
     * playlist with the one the service holds.
     */
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder boundService) {
        // The binder must be a ServiceBinder wrapping an AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) boundService).getService();
        radio.serviceConnected = true;

        // Called before the null check below, so it also runs when getService() returned null.
        radio.updateNowPlaying();
        if (radio.audioService != null) {
            boolean resignFocus = false;

            // The time blinks only when the active playlist's player is paused.
            if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                resignFocus = true;
            }

            if (resignFocus) {
                radio.progressHelper.start();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();

            // A service playlist that is null or empty counts as none, so the local playlist is
            // pushed to the service.
            if (p != null && p.size() != 0) {
                // Take over the service's playlist when the local one should be replaced by it
                if (radio.playlist.matches(p)) {
                    // Example: the service holds a matching five-track list. radio.playlist now
                    // points at that instance and the adapter is repointed, so the list and the
                    // service show the same object.
                    radio.playlist = p;
                    radio.audioService.refresh();

                    // The list adapter must be a PlaylistAdapter. It is switched to the adopted
                    // playlist so the list matches the service.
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

            // Checked only after the playlists have been reconciled.
            if (radio.needsListRefresh) {
                // Needs the reconciled playlist and is skipped while the local playlist is null,
                // which leaves needsListRefresh set for the next connection.
                radio.updateList(radio.getListView());
                radio.needsListRefresh = false;
            }
        }
    }

    /**
     * Android calls this when the service's process dies, not on unbindService. A restarted
     * service triggers onServiceConnected again.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only serviceConnected is cleared; audioService still holds its last reference.
        radio.serviceConnected = false;
    }
}
