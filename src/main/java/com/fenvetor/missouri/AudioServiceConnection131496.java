/*
 * Connects a Radio131496 activity to the bound AudioService and makes both hold one playlist. It
 * stores the service, sets serviceBound and refreshes the playback UI. It starts the time blink
 * for a paused service when isPlaybackActive is true. It then reconciles the playlists and runs
 * refreshList once on first launch, with all state kept in Radio131496's fields.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation for binding the radio AudioService.
 */
final class AudioServiceConnection131496 implements ServiceConnection {
    final Radio131496 radio;

    AudioServiceConnection131496(Radio131496 radio) {
        this.radio = radio;
    }

    /**
     * Stores the bound service and refreshes the UI before reconciling playlists.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();

        // Local copy taken after the store. The blink check and getPlaylist use it, while the
        // branches below go back through radio.audioService, which holds the same reference.
        AudioService svc = radio.audioService;
        // The time blinks for a paused service only when isPlaybackActive reports true.
        if (svc != null && radio.isPlaybackActive() && svc.getState() == PlayerState.Paused) {
            radio.startTimeBlink();
        }

        // incoming is the activity's list before any adoption; after adoption radio.playlist
        // points at existing instead.
        Playlist incoming = radio.playlist;
        if (incoming != null && svc != null) {
            Playlist existing = svc.getPlaylist();
            // A non-empty service playlist that matches ours is adopted: it replaces
            // radio.playlist, and the adapter is updated. A non-matching one is left alone.
            if (existing != null && existing.size() != 0) {
                if (incoming.matches(existing)) {
                    radio.playlist = existing;
                    radio.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        // Reads radio.playlist, which equals existing at this point, so the
                        // adapter shows the adopted instance.
                        adapter.setPlaylist(radio.playlist);
                    }
                }
            } else {
                // If the service playlist is empty or null, ours is pushed to the service.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }

            // Scroll and state are restored only on first launch, and only when both the playlist
            // and the service exist.
            if (radio.firstLaunch) {
                radio.refreshList(radio.getListView());
                // Left set when the playlist or the service is null, so refreshList waits for a
                // later connection.
                radio.firstLaunch = false;
            }
        }
    }

    /**
     * Clears only serviceBound; the audioService field keeps its last value.
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
