/*
 * Handles Radio131502_PlaylistManager broadcasts for Radio131502. LOADED and EXPANDED install the
 * manager's current playlist with the activity's present repeat and playlist modes, sync it to the
 * service and redraw the list. When startService is true they also give it to the audio service
 * and refresh that service. LOADED then saves the playlist, refreshes the playback UI and starts
 * the blink for a paused service, while EXPANDED always ends by hiding progress. NOT_LOADED calls
 * expandPlaylist, and ERROR hides progress only for ERROR_EXPANDING.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the manager to the activity and the service, and ends the refresh
 * progress.
 */
public class Radio131502PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio131502 activity;

    public Radio131502PlaylistManagerReceiver(Radio131502 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Assigned and read only in the LOADED and EXPANDED branches, each of which computes it
        // fresh.
        boolean startService;
        if("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service
            // against the old playlist. It is true when the service has no playlist or holds that
            // same one.
            startService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // The modes come from the activity before the swap, so they override whatever the
            // manager's playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio131502_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the activity, the service and the list as they were.
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                // A loaded playlist is saved again. The expanded branch skips this because the
                // expand request asked the manager to save.
                this.activity.savePlaylist();
                // startService can only be true if audioService was non-null when tested, so no
                // null check is needed here.
                if(startService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.refreshPlaybackUi();
                // The blink starts only when the service is paused on this activity's playlist.
                if(this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startProgressBlink();
                }
            }
        } else if("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing saved to load, so a fresh expand starts.
            this.activity.expandPlaylist();
        } else if("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Example: if the service and the activity both hold playlist X, startService is true
            // and the service moves to the expanded playlist. If the service holds a different
            // playlist Y, it keeps Y.
            startService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio131502_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                if(startService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // Progress is hidden even when no playlist was delivered.
            this.activity.hideProgress();
        } else if(!"com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.ERROR".equals(action)) {
                // A missing STATUS extra means the error is ignored.
                String statusStr = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
                if(statusStr != null) {
                    // valueOf throws on an unknown status string. Only ERROR_EXPANDING changes the
                    // UI.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
}
