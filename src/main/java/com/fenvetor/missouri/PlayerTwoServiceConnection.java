package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Wires the Activity to AudioService and reapplies playback state after binding. */
final class PlayerTwoServiceConnection implements ServiceConnection {
    final Radio131484 radio;

    PlayerTwoServiceConnection(Radio131484 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.bindingActive = true;
        Radio131484.syncPlaybackUi();
        radio.updateNowPlaying();

        // A paused player is resumed on reconnect only while the playlist is active.
        if (radio.audioService != null && radio.isPlaylistActive()
                && radio.audioService.getState() == PlayerState.Paused) {
            Radio131484.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            // A missing or empty service playlist is replaced by the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshQueue();
                radio.audioService.setRepeatMode(Radio131484.getRepeatMode());
            } else if (radio.playlist.isChangedFrom(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshQueue();
                radio.audioService.setRepeatMode(Radio131484.getRepeatMode());
                Radio131484.getRepeatMode();

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio131484.getRepeatMode();

            // On first load, the list position and track info are restored only after the playlist
            // has been reconciled.
            if (radio.firstLoad) {
                Radio131484.restoreListPosition(radio);
                Radio131484.restoreTrackInfo(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bindingActive = false;
    }
}
