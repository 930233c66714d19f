/*
 * Applies the results of the Radio131481 playlist manager to the activity. A loaded or expanded
 * playlist replaces activity.playlist and keeps the current repeat and playlist modes. It is then
 * synced with the service and shown through updateList. It is handed to the audio service only
 * when that service had no playlist or one matching the old one. A not-loaded broadcast starts an
 * expansion instead, and only a loaded playlist is saved and followed by a now-playing refresh and
 * a ticker check.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the playlist manager service and hides progress when an expansion
 * ends or fails.
 */
public class Radio131481PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; every branch reads and replaces the activity's playlist and
     * service state through it.
     */
    final Radio131481 activity;

    public Radio131481PlaylistManagerReceiver(Radio131481 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no literal, so the broadcast is ignored.
        final String action = intent.getAction();
        if ("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // When the service has no playlist yet, it counts as already playing this one, so the
            // new playlist is handed over.
            boolean wasPlayingThisPlaylist = false;
            // Example: with no bound service the flag stays false; a service playlist matching the
            // old activity.playlist gives true, and an unrelated one gives false.
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    wasPlayingThisPlaylist = servicePlaylist
                            .matches(activity.playlist);
                } else {
                    wasPlayingThisPlaylist = true;
                }
            }
            // The repeat mode is taken from getRepeatMode, and the playlist mode from
            // getPlaylistMode.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The playlist is read from the manager's static getter, not from the intent.
            Playlist loadedPlaylist = Radio131481_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                // The flag above was computed against the old playlist; once this line runs,
                // matches would test the new one.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // The service is synced before updateList, whose one-time initial sync checks the
                // service's playlist.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // The freshly loaded playlist is saved again right away.
                activity.savePlaylist();
                if (wasPlayingThisPlaylist) {
                    // wasPlayingThisPlaylist can be true only when audioService is non-null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // Runs after every successful load, whether or not the service took the new
                // playlist.
                activity.refreshNowPlaying();
                // The ticker is started only for a service paused on this playlist; any other
                // state leaves the ticker as it is.
                if (activity.audioService != null) {
                    boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
                    if (isPlayingThisPlaylist) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            activity.startTicker();
                        }
                    }
                }
            }
        } else if ("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved copy is usable, the playlist is built from the resources instead.
            activity.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same handover rule as for a load, evaluated before the playlist is swapped.
            boolean wasPlayingThisPlaylist = false;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    wasPlayingThisPlaylist = servicePlaylist
                            .matches(activity.playlist);
                } else {
                    wasPlayingThisPlaylist = true;
                }
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // Taken from the same static getter as a loaded playlist.
            Playlist expandedPlaylist = Radio131481_PlaylistManager.getPlaylist();
            // Unlike a load, an expanded playlist is not saved here, and no now-playing refresh or
            // ticker check follows.
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if (wasPlayingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when no expanded playlist was delivered.
            activity.hideProgress();
        } else if ("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Without a STATUS extra, the error broadcast has no effect.
            String status = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus
                        .valueOf(status);
                // Only an expansion error needs handling here: it hides the progress spinner.
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    // All other statuses leave the activity unchanged.
                    default:
                        break;
                }
            }
        }
    }
}
