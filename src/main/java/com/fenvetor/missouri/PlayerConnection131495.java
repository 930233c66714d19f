package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the player service and reconciles the activity's playlist with the service's playlist.
 */
final class PlayerConnection131495 implements ServiceConnection {
    final com.fenvetor.missouri.Radio131495 radio;

    PlayerConnection131495(com.fenvetor.missouri.Radio131495 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder whose service is an AudioService.
        radio.audioService = (com.fenvetor.missouri.AudioService) ((com.fenvetor.missouri.ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        com.fenvetor.missouri.Radio131495.logState();
        radio.refreshNowPlaying();
        // A paused service that is playing this playlist is resumed on connect.
        if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == com.fenvetor.missouri.PlayerState.Paused) {
            com.fenvetor.missouri.Radio131495.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            com.fenvetor.missouri.Playlist serviceList = radio.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's, starting from the
            // saved position.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setStartPosition(com.fenvetor.missouri.Radio131495.getSavedPosition());
            } else if (radio.playlist.matches(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.preparePlaylist();
                radio.audioService.setStartPosition(com.fenvetor.missouri.Radio131495.getSavedPosition());
                com.fenvetor.missouri.Radio131495.getSavedPosition();
                com.fenvetor.missouri.PlaylistAdapter adapter = (com.fenvetor.missouri.PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            com.fenvetor.missouri.Radio131495.getSavedPosition();
            // Seek and playlist state are restored only on the initial load.
            if (radio.initialLoad) {
                com.fenvetor.missouri.Radio131495.restoreSeekState(radio);
                com.fenvetor.missouri.Radio131495.restorePlaylistState(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
