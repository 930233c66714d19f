/*
 * Applies Radio131501_PlaylistManager results to the Radio131501 activity. LOADED and EXPANDED
 * both take the playlist from the manager's static slot, apply the activity's current repeat and
 * playlist modes, sync it to the service and refresh the list. Either branch then hands it to the
 * audio service when mAudioServiceReset is still true. LOADED also saves the playlist and reruns
 * the now-playing and cache checks, while EXPANDED always hides the refresh spinner. NOT_LOADED
 * calls expandPlaylist, and ERROR hides the spinner only for an expand failure.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered between onStart and onStop. It applies the playlists handed over by
 * Radio131501_PlaylistManager.
 */
public class Radio131501PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio131501 radio;

    public Radio131501PlaylistManagerReceiver(Radio131501 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Starts true and is cleared by the service test in LOADED or EXPANDED; no other action
        // reads it.
        boolean mAudioServiceReset = true;
        String action = intent.getAction();
        if ("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is checked before the playlist is replaced. The service is moved to the new
            // playlist only if it exists and has no playlist, or one matching the old playlist.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)) {
                mAudioServiceReset = false;
            }
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.currentPlaylistMode();
            // The playlist comes from the manager's static slot, not the intent.
            Playlist playlist = Radio131501_PlaylistManager.getCurrentPlaylist();
            // A null playlist skips every update; in EXPANDED the spinner is still hidden
            // afterwards.
            if (playlist != null) {
                radio.playlist = playlist;
                // Repeat takes the saved mode on load; the playlist mode keeps its current value.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio131501.syncServicePlaylist(radio, radio.playlist);
                Radio131501.refreshList(radio, radio.getListView());
                radio.savePlaylist();
                // The flag can only stay true if audioService was non-null at the test, so it is
                // used here without a null check.
                if (mAudioServiceReset) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio131501.hasAlbumArt();
                Radio131501.hasTimeDisplay();
                radio.refreshNowPlaying();
                // A paused service sets the time display blinking.
                if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlayerState.Paused) {
                    Radio131501.stopPollTimer(radio);
                }
                // hasAudioCache runs after the new playlist is in place.
                Radio131501.hasAudioCache();
            }
        } else if ("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so it is built from the resources instead.
            radio.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same test as in LOADED. With audioService null the flag is cleared, and
            // with no service playlist it stays true. With a service playlist it stays true only
            // if that playlist matches the activity's current one.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)) {
                mAudioServiceReset = false;
            }
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.currentPlaylistMode();
            Playlist playlist = Radio131501_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio131501.syncServicePlaylist(radio, radio.playlist);
                Radio131501.refreshList(radio, radio.getListView());
                if (mAudioServiceReset) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio131501.hasAudioCache();
            }
            // The spinner is hidden even if no playlist arrived.
            radio.hideRefreshProgress();
        } else if (!"com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.ERROR".equals(action)) {
            // versionStr holds the STATUS extra, a PlaylistStatus name; null skips the branch.
            String versionStr = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            if (versionStr != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING acts, by hiding
                // the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(versionStr);
                switch (status) {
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
