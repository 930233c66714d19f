/*
 * On PLAYLIST_LOADED, the new list is also saved, the now-playing display is refreshed, and the
 * time blink is restarted for a paused player. PLAYLIST_NOT_LOADED calls expandPlaylist.
 * PLAYLIST_EXPANDED skips saving and ends by hiding the refresh progress, as does an ERROR whose
 * status is ERROR_EXPANDING. PLAYLIST_SAVED and unknown actions change nothing. The service gets
 * the new list only when it was holding the old one or none.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the manager's results to the activity. Loaded and expanded playlists replace
 * activity.playlist, get the saved repeat and current shuffle modes, and are synced to the service.
 */
public class Radio131488PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio131488 activity;

    public Radio131488PlaylistManagerReceiver(Radio131488 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Captured before activity.playlist is replaced, because it compares against the old
            // playlist. It is also true when the service holds no playlist.
            boolean wasPlayingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            // Read before the swap below, so these values come from the state the screen had
            // before the load.
            RepeatMode mode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio131488_PlaylistManager
                    .getCurrentPlaylist();
            // A null playlist from the manager leaves the activity and the service untouched.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist
                        .setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only a loaded playlist is saved back here; expandPlaylist already asks for
                // saving after expanding.
                activity.savePlaylist();
                // wasPlayingPlaylist being true already guarantees audioService is non-null.
                // Example: the service is bound but playing another list, so this is false and the
                // service keeps that list.
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // A paused player on this list gets the blink restarted here, because a playlist
                // load does not pass through the audio receiver's Paused state handler.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt from resources.
            activity.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Computed against the old playlist before the swap, as in the loaded branch.
            boolean wasPlayingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode mode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio131488_PlaylistManager
                    .getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist
                        .setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // No save, now-playing refresh or blink restart happens on this path.
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatus = intent
                    .getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            // A missing STATUS extra ends handling with no change.
            if (playlistStatus != null) {
                // valueOf throws IllegalArgumentException for a status name the enum lacks.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(playlistStatus);
                switch (status) {
                    // Only a failed expansion hides the spinner; other statuses leave the screen
                    // unchanged.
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
