/*
 * Connects the activity to the bound audio service. On connection it stores the service on the
 * Radio131485 instance, sets the bound flag and refreshes the track display, then reconciles the
 * two playlists. A service with no tracks is given the activity's playlist. A service holding the
 * same station's list (same id) has its instance adopted by both the activity and the list
 * adapter, so they share one Playlist object. In both cases the activity's repeat mode is pushed
 * to the service, and the first list load waits until this is done.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Wires the Activity to AudioService and reapplies playback state after binding. */
final class PlayerServiceConnection131485 implements ServiceConnection {
    /**
     * Shared with the activity: the callbacks write its audioService, bound, playlist and
     * initialLoad fields directly.
     */
    final Radio131485 radio;

    PlayerServiceConnection131485(Radio131485 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.bound = true;
        radio.updateTrackDisplay();

        // The time blinks on reconnect only while the active playlist's player is paused.
        if (radio.audioService != null && radio.isCurrentPlaylistActive()
                && radio.audioService.getState() == PlayerState.Paused) {
            radio.progressTicker.start();
        }
        // A non-empty service playlist from another station leaves both playlists untouched, and
        // only the first-load step below runs.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            // A missing or empty service playlist is replaced by the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(radio.getRepeatMode());
            } else if (radio.playlist.matches(servicePlaylist)) {
                // From here on the activity and the service hold the same object, so index and
                // state changes made by the service show in the activity.
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(radio.getRepeatMode());

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // On first load, the list is shown (and may start playing) only after the playlist
            // has been reconciled.
            if (radio.initialLoad) {
                radio.updateList(radio.getListView());
                // Cleared so that a later reconnect does not repeat the first-load list update.
                radio.initialLoad = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }
}
