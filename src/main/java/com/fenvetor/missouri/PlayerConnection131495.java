/*
 * Connects the radio to the audio service and reconciles state when the connection comes up. After
 * storing the service and refreshing now-playing, it makes the activity and service use one
 * playlist. An absent or empty service playlist is replaced by the activity's. A matching one is
 * adopted by the activity and its adapter, and a differing one is left alone. The list is
 * refreshed once, on the first connect that finds an activity playlist, guarded by initialLoad.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection131495 implements ServiceConnection {
    final com.fenvetor.missouri.Radio131495 radio;

    PlayerConnection131495(com.fenvetor.missouri.Radio131495 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The casts throw ClassCastException unless the binder is a ServiceBinder whose service is
        // an AudioService.
        radio.audioService = (com.fenvetor.missouri.AudioService) ((com.fenvetor.missouri.ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        // audioService and serviceBound are assigned first, so this refresh and the checks below
        // use the newly bound service.
        radio.refreshNowPlaying();
        // A paused service that is playing this playlist makes the time blink on connect.
        if (radio.audioService != null && radio.shouldShowPlayingState() && radio.audioService.getState() == com.fenvetor.missouri.PlayerState.Paused) {
            radio.timeBlinker.start();
        }
        // If the activity has no playlist yet, no sync happens and initialLoad stays true for a
        // later connect.
        if (radio.playlist != null && radio.audioService != null) {
            com.fenvetor.missouri.Playlist serviceList = radio.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else if (radio.playlist.matches(serviceList)) {
                // The activity, the service and the adapter now share one Playlist instance, so an
                // edit through any of them is visible to all.
                radio.playlist = serviceList;
                radio.audioService.refresh();
                com.fenvetor.missouri.PlaylistAdapter adapter = (com.fenvetor.missouri.PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // initialLoad is cleared after the first refresh, so later reconnects do not refresh
            // the list again.
            if (radio.initialLoad) {
                radio.refreshList(radio.getListView());
                radio.initialLoad = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only serviceBound is reset; audioService still points at the last service.
        radio.serviceBound = false;
    }
}
