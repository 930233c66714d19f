/*
 * Connects a Radio131491 activity to the bound AudioService. On connect it stores the service,
 * sets serviceBound and updates now-playing. It calls stopProgressTicker when the service is
 * paused on this activity's playlist, reconciles the playlists, and binds the list adapter on
 * first load. Only the activity's fields are shared, all written on the main thread.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection131491
implements ServiceConnection {
    /**
     * Activity receiving every write; it is set once and used by both callbacks.
     */
    final Radio131491 radio;

    AudioServiceConnection131491(Radio131491 radio2) {
        this.radio = radio2;
    }

    /**
     * The binder must be a ServiceBinder; any other type throws ClassCastException.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.radio.serviceBound = true;
        // Placed after audioService is set so the display can use the service. It still runs if
        // getService() returned null.
        this.radio.updateNowPlaying();
        // The time blinks only for a paused service that holds this activity's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingOurPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.stopProgressTicker();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match ours is left in place, and ours is
            // not handed over.
            if (playlist != null && playlist.size() != 0) {
                // Take over the service's playlist when it matches ours
                if (this.radio.playlist.matches(playlist)) {
                    // Example: the service holds a matching three-track list. The activity now
                    // holds that very object, so the adapter and the service show the same list.
                    this.radio.playlist = playlist;
                    this.radio.audioService.refresh();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced with ours.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
            }
            // The firstLoad steps run only once a playlist exists and the service is bound.
            if (this.radio.firstLoad) {
                this.radio.bindListAdapter(this.radio.getListView());
                // Cleared only after bindListAdapter runs, so an unmet precondition keeps
                // firstLoad set for the next connection.
                this.radio.firstLoad = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
