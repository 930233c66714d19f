/*
 * Applies Radio131484 playlist manager results to the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED, it takes the manager's current playlist and copies the activity's repeat and
 * playlist modes onto it. It then passes the playlist to migrateRuntimeState, redraws the list,
 * and hands it to the audio service when the service was holding the old list. PLAYLIST_NOT_LOADED
 * calls expandPlaylist. PLAYLIST_EXPANDED and an ERROR with status ERROR_EXPANDING both hide the
 * refresh progress.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131484PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor. Every branch reads and writes this activity's package-visible
     * fields (playlist, audioService, nowPlayingTicker).
     */
    final Radio131484 activity;

    public Radio131484PlaylistManagerReceiver(Radio131484 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any action none of these strings match is ignored.
        if ("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced, so this compares against the old
            // playlist. It is true when the service has no playlist at all.
            boolean playerInUse = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
            // Read while activity.playlist is still the old list, so the screen's current settings
            // carry over to the new one.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio131484_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity and the service untouched.
            if (loadedPlaylist != null) {
                // Every loaded playlist gets the saved repeat mode and the activity's current
                // playlist mode before it is handed on.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.migrateRuntimeState(activity.playlist);
                activity.updateList(activity.getListView());
                // The loaded playlist is saved back through the manager straight away.
                activity.savePlaylist();
                // playerInUse being true already guarantees audioService is non-null. Example: the
                // service is bound but playing another list, so playerInUse is false, the service
                // keeps its own list and only this screen changes.
                if (playerInUse) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // A paused player gets its ticker restarted, because the state broadcast that
                // would start it may already have passed.
                if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.nowPlayingTicker != null) {
                        activity.nowPlayingTicker.start();
                    }
                }
            }
        } else if ("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved file, the playlist is rebuilt from resources.
            activity.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handling as PLAYLIST_LOADED except for saving, which the manager already does
            // after expanding.
            boolean playerInUse = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio131484_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.migrateRuntimeState(activity.playlist);
                activity.updateList(activity.getListView());
                // Unlike the load branch, the now-playing display is not refreshed and the ticker
                // is not restarted here.
                if (playerInUse) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no expanded playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorNumberString = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            // A missing STATUS extra ends handling with no change.
            if (errorNumberString != null) {
                // valueOf throws when the STATUS extra is not a PlaylistStatus name. Only
                // ERROR_EXPANDING hides the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(errorNumberString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    // Any other status leaves the screen unchanged.
                    default:
                        break;
                }
            }
        }
    }
}
