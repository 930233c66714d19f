/*
 * Connects the radio to the audio service and reconciles state on connect. It stores the service
 * and refreshes the now-playing display, then makes the activity and service share one playlist.
 * If the service has no playlist or an empty one, it takes the activity's. If the two match, the
 * activity adopts the service's instance and the adapter is pointed at it. A playlist that differs
 * is left alone on both sides. The list view is updated once, on the first connect where the
 * activity has a playlist.
 */
package com.fenvetor.missouri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection131494 implements ServiceConnection {
    final com.fenvetor.missouri.Radio131494 radio;

    PlayerConnection131494(com.fenvetor.missouri.Radio131494 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (com.fenvetor.missouri.AudioService) ((com.fenvetor.missouri.ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        // Runs after audioService and serviceBound are set, so this call and the ones below see
        // the new service.
        radio.updateNowPlaying();
        // A paused service that is playing this playlist makes the time blink on connect.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == com.fenvetor.missouri.PlayerState.Paused) {
            radio.stopTicker();
        }
        // With no activity playlist, nothing is synced and initialSetup stays true, so a later
        // connect can still do the first list update.
        if (radio.playlist != null && radio.audioService != null) {
            com.fenvetor.missouri.Playlist serviceList = radio.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else if (radio.playlist.matches(serviceList)) {
                // From here on, activity, service and adapter hold the same Playlist object, so
                // changes by either side are seen by both.
                radio.playlist = serviceList;
                radio.audioService.refresh();
                com.fenvetor.missouri.PlaylistAdapter adapter = (com.fenvetor.missouri.PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Cleared after the first update, so reconnects skip updateList.
            if (radio.initialSetup) {
                radio.updateList(radio.getListView());
                radio.initialSetup = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its last value; only the bound flag is reset.
        radio.serviceBound = false;
    }
}
