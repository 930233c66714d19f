/*
 * Swaps the Radio131499 activity's playlist for the one the playlist manager reports, keeping the
 * screen's repeat and playlist modes. It keeps the bound service, the list view and the refresh
 * progress in step. A PLAYLIST_LOADED result is synced with syncServicePlaylist, shown and saved.
 * It is handed to the service when that service was following the old list, and is followed by a
 * now-playing update. PLAYLIST_NOT_LOADED starts an expansion instead, and PLAYLIST_EXPANDED
 * repeats the swap without saving and always ends the refresh progress. ERROR ends the progress
 * only for ERROR_EXPANDING. The playlist is always taken from the static
 * Radio131499_PlaylistManager.getCurrentPlaylist, never from the intent.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by the playlist manager service and ends the refresh
 * progress when expansion finishes or fails.
 */
public class Radio131499PlaylistManagerReceiver
        extends BroadcastReceiver {

    /**
     * Activity whose playlist, service and views this receiver reads and replaces.
     */
    final Radio131499 activity;

    public Radio131499PlaylistManagerReceiver(

                                    final Radio131499 activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_LOADED"

                .equals(action)) {

            // Computed before activity.playlist is replaced, because it compares against the old
            // playlist. Also true when the service has no playlist yet.
            boolean previousPlaylistWasPlaying = activity.audioService != null

            && (activity.audioService.getPlaylist() == null

            || activity.audioService.getPlaylist()

            .matches(activity.playlist));

            // The new playlist takes the activity's repeat and playlist modes.
            RepeatMode repeatMode = activity.getRepeatMode();

            // Both modes are captured before newPlaylist overwrites activity.playlist.
            PlaylistMode plMode = activity.getPlaylistMode();

            Playlist newPlaylist = Radio131499_PlaylistManager

            .getCurrentPlaylist();

            // A null result means nothing arrived, so the old list, the service and the screen
            // stay as they were.
            if (newPlaylist != null) {

                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);

                activity.playlist.setPlaylistMode(plMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                // A loaded playlist is written back to the file right away.
                activity.savePlaylist();

                // This can only be true with a non-null audioService. Example: the service and the
                // screen both hold list A and the loaded list is B, so the service is switched to
                // B. A service on list C keeps C.
                if (previousPlaylistWasPlaying) {

                activity.audioService

                .setPlaylist(activity.playlist);

                activity.audioService.refresh();

                }

                Radio131499.isAlbumArtEnabled();

                Radio131499.isTimeDisplayEnabled();

                activity.updateNowPlaying();

                // A paused player's time blinks.
                if (activity.audioService != null && activity.isPlayingPlaylist()

                && activity.audioService.getState() == PlayerState.Paused) {

                activity.hideControls();

                }

                Radio131499.isCacheEnabled();

            }

        } else if ("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"

                .equals(action)) {

            // With no usable saved playlist, the full playlist is built from the resources.
            activity.expandPlaylist();

        } else if ("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_EXPANDED"

                .equals(action)) {

            // This is the same test as for PLAYLIST_LOADED, again made before activity.playlist
            // changes.
            boolean previousPlaylistWasPlaying = activity.audioService != null

            && (activity.audioService.getPlaylist() == null

            || activity.audioService.getPlaylist()

            .matches(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();

            PlaylistMode plMode = activity.getPlaylistMode();

            Playlist newPlaylist = Radio131499_PlaylistManager

            .getCurrentPlaylist();

            if (newPlaylist != null) {

                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);

                activity.playlist.setPlaylistMode(plMode);

                activity.syncServicePlaylist(activity.playlist);

                // An expanded list is not saved here, and the now-playing display is not updated.
                activity.updateList(activity.getListView());

                if (previousPlaylistWasPlaying) {

                activity.audioService

                .setPlaylist(activity.playlist);

                activity.audioService.refresh();

                }

                Radio131499.isCacheEnabled();

            }

            // Runs even when the manager holds no playlist, so the progress indicator does not
            // stay on.
            activity.hideRefreshProgress();

        } else if ("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_SAVED"

                .equals(action)) {

            // Nothing to do once the playlist is saved.

        } else if ("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.ERROR"

                .equals(action)) {

            String statusName = intent

            .getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");

            // A missing STATUS extra is ignored.
            if (statusName != null) {

                // The STATUS extra must name a PlaylistStatus constant; valueOf throws otherwise.
                // Only a failed expansion ends the progress indicator.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status) {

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
