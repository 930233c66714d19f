package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles its playlist with the activity's.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Radio131500 radio;

    PlaybackServiceConnectionAlt(Radio131500 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        Radio131500.logDebug();
        this.radio.refreshPlayback();
        // Playback resumes only when the service is paused and a playlist is playing.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio131500.resumePlayback(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setPlayMode(Radio131500.getPlayMode());
            } else if (this.radio.playlist.matches(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setPlayMode(Radio131500.getPlayMode());
                Radio131500.getPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio131500.getPlayMode();
            // The initial selection needs both a playlist and a service, and runs only when
            // needsInitialSelection is set.
            if (this.radio.needsInitialSelection) {
                Radio131500.handleFirstLoad(this.radio);
                Radio131500.selectFirstTrack(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still points at the old service.
        this.radio.serviceConnected = false;
    }
}
