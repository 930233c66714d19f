/*
 * Connects the radio activity to AudioService. On connect it stores the service, marks it bound,
 * refreshes now-playing, may start controlsFader, then reconciles playlists so both sides share
 * one Playlist object, and fills the list once. On disconnect only serviceBound is cleared, and
 * audioService keeps its last value.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio131499 radio;

    PlaybackServiceConnection(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // The time blinks only when the service is paused on this playlist.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.controlsFader.start();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
            } else if (this.radio.playlist.matches(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.refresh();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Runs on the first connection that finds both a playlist and a service, after which
            // firstLoad stays false.
            if (this.radio.firstLoad) {
                this.radio.updateList(this.radio.getListView());
                this.radio.firstLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
