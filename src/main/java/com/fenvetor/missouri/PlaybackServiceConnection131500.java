/*
 * Runs when Radio131500 binds the playback service. It stores the AudioService, refreshes the
 * playback display, starts progressController when the service is paused on this playlist, then
 * reconciles playlists. The activity's playlist is given to a service that has none, or replaced
 * by the service's own instance when the two match, so later edits reach one shared object. A
 * non-empty service playlist that does not match is left untouched on both sides. The one-time
 * list binding runs after reconciliation so that it binds the final playlist.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles its playlist with the activity's.
 */
final class PlaybackServiceConnection131500 implements ServiceConnection {
    final Radio131500 radio;

    PlaybackServiceConnection131500(Radio131500 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        this.radio.refreshPlayback();
        // The time blinks only when the service is paused on this playlist.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.progressController.start();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
            } else if (this.radio.playlist.matches(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.refresh();
                // The adapter is repointed too, or the list would keep showing the activity's
                // former playlist object.
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // The initial selection needs both a playlist and a service, and runs only when
            // needsInitialSelection is set.
            if (this.radio.needsInitialSelection) {
                this.radio.bindPlaylistToList(this.radio.getListView());
                this.radio.needsInitialSelection = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still points at the old service.
        this.radio.serviceConnected = false;
    }
}
