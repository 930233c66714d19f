/*
 * Handles results broadcast for Radio131491_PlaylistManager by swapping the activity's playlist
 * for the manager's current one. Before the swap, LOADED and EXPANDED record whether the service
 * was idle or still on the old playlist. They then copy the activity's repeat and playlist modes
 * onto the new list, sync it and rebind the list view. Where the service qualified, they also hand
 * it the new list and refresh it. NOT_LOADED only calls expandPlaylist. ERROR acts on
 * ERROR_EXPANDING alone, which hides the refresh spinner.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. LOADED and EXPANDED both adopt the manager's current playlist
 * with the activity's modes, sync it into the service and rebind the list. LOADED
 * also saves it back and refreshes playback. NOT_LOADED falls back to expanding from resources.
 */
public class Radio131491PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist field this receiver replaces. It is set once in the constructor.
     */
    final Radio131491 radio;
    
    public Radio131491PlaylistManagerReceiver  (Radio131491 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it reflects whether the service held
            // the old playlist, or none at all.
            boolean activeServicePlaylist = (radio.audioService != null)
                    && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist()
                            .matches(radio.playlist));
            // The modes are read before radio.playlist is reassigned, so the new list takes
            // whatever the activity reports for the old one.
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playMode = radio.getPlaylistMode();
            // A null result skips the whole update and leaves the old playlist, the list view and
            // the service as they were.
            Playlist loadedPlaylist = Radio131491_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.bindListAdapter(radio.getListView());
                // Only LOADED saves here. The EXPANDED branch binds the list without saving.
                radio.savePlaylist();

                // The service is given the adopted playlist again after syncServicePlaylist only
                // when it held the old one or none.
                if (activeServicePlaylist) {
                    // activeServicePlaylist already proved that audioService is non-null, so no
                    // further check is needed.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updateNowPlaying();
                // A paused service on this playlist makes the time blink, as a Paused broadcast
                // does.
                if (radio.audioService != null && radio.isPlayingOurPlaylist()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    radio.stopProgressTicker();
                }
            }
        } else if ("com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No playlist field or view is changed in this branch.
            radio.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The same check as for LOADED, taken before the swap for the same reason.
            boolean activeServicePlaylist = (radio.audioService != null)
                    && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist()
                            .matches(radio.playlist));
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playMode = radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio131491_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.bindListAdapter(radio.getListView());

                if (activeServicePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        } else if ("com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra makes the broadcast do nothing.
            String errorStatus = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // valueOf throws for a status name that PlaylistStatus does not define.
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                    // Any other status leaves the refresh spinner as it is.
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
