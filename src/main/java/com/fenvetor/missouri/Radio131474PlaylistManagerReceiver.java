/*
 * Applies Radio131474_PlaylistManager broadcasts to a Radio131474 activity. LOADED and EXPANDED
 * take the manager's static playlist, swap it into the activity and rebind the list. When the
 * service held no playlist or the old one, they also give the service the new object and refresh
 * it. Only LOADED saves, refreshes the playback views and handles a paused track. NOT_LOADED
 * starts an expansion, both the EXPANDED branch and an ERROR_EXPANDING status hide the refresh
 * spinner, and PLAYLIST_SAVED is matched but changes nothing.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for Playlist Manager Service broadcast intents
 */
public class Radio131474PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio131474 activity;

    public Radio131474PlaylistManagerReceiver(Radio131474 activity) {
        this.activity = activity;
    }

    /**
     * On load or expand, the manager's static playlist replaces the activity's. The current repeat
     * and playlist modes are applied, then the service is reconciled and the list
     * rebound.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Action names embed Radio131474, so PlaylistManager broadcasts with another prefix match
        // no branch.
        if ("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed against the old playlist, before it is swapped. A service with no playlist
            // counts as matching.
            boolean listAlreadyMatchesPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));
            // Read before activity.playlist is reassigned, so whatever they take from the activity
            // reflects the state before the swap.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist pendingPlaylist =
                    Radio131474_PlaylistManager.getPlaylist();
            // A null result leaves the old playlist, the list and the service untouched, and
            // nothing is saved.
            if (pendingPlaylist != null) {
                activity.playlist = pendingPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio131474.syncServicePlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only a loaded playlist is saved here. An expanded one was saved by the manager
                // through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                // The flag can be true only with a non-null audioService, so this dereference is
                // guarded. When it is false, the service keeps its own playlist after
                // syncServicePlaylist.
                if (listAlreadyMatchesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                // Runs after refreshPlaybackUi, and only when the service is both paused and
                // playing this activity's playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    Radio131474.resumePausedTrack(activity);
                }
            }
        } else if ("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                action)) {
            // With no saved playlist, falls back to expanding from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                action)) {
            // Same check and swap as LOADED, but an expanded playlist is neither saved here nor
            // followed by a playback refresh or paused-track handling.
            boolean listAlreadyMatchesPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist pendingPlaylist =
                    Radio131474_PlaylistManager.getPlaylist();
            if (pendingPlaylist != null) {
                activity.playlist = pendingPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio131474.syncServicePlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (listAlreadyMatchesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if ("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
                action)) {
        } else if ("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.ERROR".equals(
                action)) {
            String status =
                    intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored, and of the defined statuses only ERROR_EXPANDING
            // has an effect.
            if (status != null) {
                // valueOf throws for a status name that PlaylistStatus does not define.
                PlaylistStatus type = PlaylistStatus.valueOf(status);
                switch (type) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }

}
