package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7
implements ServiceConnection {
    final Radio131491 radio;

    AudioServiceConnection7(Radio131491 radio2) {
        this.radio = radio2;
    }

    /**
     * The binder must be a ServiceBinder; any other type throws ClassCastException.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.radio.serviceBound = true;
        Radio131491.access$3800();
        this.radio.updateNowPlaying();
        // access$6700 is called only for a paused service that holds this activity's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingOurPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio131491.access$6700(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match ours is left in place, and ours is
            // not handed over.
            if (playlist != null && playlist.size() != 0) {
                // Take over the service's playlist when it matches ours
                if (this.radio.playlist.matches(playlist)) {
                    this.radio.playlist = playlist;
                    this.radio.audioService.refresh();
                    this.radio.audioService.setOwner(Radio131491.access$4600());
                    Radio131491.access$4600();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced with ours.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setOwner(Radio131491.access$4600());
            }
            Radio131491.access$4600();
            // The firstLoad steps run only once a playlist exists and the service is bound.
            if (this.radio.firstLoad) {
                Radio131491.access$7300(this.radio);
                Radio131491.access$7400(this.radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
