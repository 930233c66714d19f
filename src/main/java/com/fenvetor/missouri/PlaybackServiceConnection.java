package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and keeps the activity's playlist and the service's
 * playlist in step.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Radio131499 radio;

    PlaybackServiceConnection(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        Radio131499.logDebug();
        this.radio.updateNowPlaying();
        // Playback is resumed only when the service is paused and a playlist is playing.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio131499.resumePlayback(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if (serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setPlayMode(Radio131499.getPlayMode());
            } else if (this.radio.playlist.matches(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setPlayMode(Radio131499.getPlayMode());
                Radio131499.getPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio131499.getPlayMode();
            // The first-load selection runs only once a playlist and a service are both present.
            if (this.radio.firstLoad) {
                Radio131499.handleFirstLoad(this.radio);
                Radio131499.selectFirstTrack(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.serviceConnected = false;
    }
}
