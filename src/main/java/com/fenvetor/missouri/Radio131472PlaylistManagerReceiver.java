/*
 * Applies Radio131472_PlaylistManager broadcasts to one Radio131472 activity. The manager does not
 * put the playlist in the intent; each branch reads it back from the manager's static
 * getCurrentPlaylist after the broadcast arrives. That playlist becomes activity.playlist, the
 * list is rebound, and the service is updated through syncServicePlaylist and, when the earlier
 * check allows, through setPlaylist and refresh. An error carrying a status only hides the
 * spinner.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * For LOADED and EXPANDED, the manager's current playlist is adopted with the activity's repeat and
 * shuffle modes, then synced to the service. LOADED also saves it. NOT_LOADED falls back
 * to expanding from resources.
 */
public class Radio131472PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once at construction. Every branch reads and writes this activity's fields and calls its
     * methods.
     */
    final Radio131472 activity;

    public Radio131472PlaylistManagerReceiver(Radio131472 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the playlist is replaced, so it compares the service against the
            // old playlist.
            boolean updatePlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // Read before activity.playlist is replaced, so the modes come from the screen's
            // current state rather than from the incoming playlist.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist currentPlaylist = Radio131472_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager skips every update below and leaves the activity
            // and service unchanged.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                // Only the load branch saves here. This writes the adopted repeat and shuffle
                // modes back through the manager.
                this.activity.savePlaylist();
                if (updatePlaylist) {
                    // Runs only when the earlier check held. A service already on an unrelated
                    // playlist keeps it.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateNowPlaying();
                // progressHelper is started only when the service is paused on this activity's
                // playlist. Any other state leaves it alone.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    if (this.activity.progressHelper != null) {
                        this.activity.progressHelper.start();
                    }
                }
            }
        } else if ("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Taken before the swap, as in the load branch, so the service is compared against the
            // old playlist.
            boolean updatePlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist currentPlaylist = Radio131472_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                if (updatePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            this.activity.hideProgress();
        } else if ("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Unhandled
        } else if ("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra means the broadcast is ignored.
            String statusName = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // Enum.valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on.
                switch (PlaylistStatus.valueOf(statusName)) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;
                }
            }
        }
    }
}
