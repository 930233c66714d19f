/*
 * Installs playlists reported by Radio131492_PlaylistManager into Radio131492. LOADED and EXPANDED
 * take the manager's current playlist and copy the activity's repeat and playlist modes onto it.
 * They apply it with Radio131492.applyPlaylist and refresh the list view. If the service was idle
 * or on the old playlist, they then hand it the new one and refresh it. NOT_LOADED calls
 * expandPlaylist. Every EXPANDED broadcast, and an ERROR with ERROR_EXPANDING, hides the expand
 * spinner. PLAYLIST_SAVED is matched but runs no code.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Receives playlist manager results and installs the loaded or expanded playlist into the
     * activity and the service.
     */
    public class Radio131492PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist field is replaced. It is set once in the constructor.
     */
    final Radio131492 radio;
    public Radio131492PlaylistManagerReceiver(Radio131492 current)
    {
        radio = current;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's list with
            // the playlist the screen held before.
            boolean playNow = radio.audioService != null &&
                (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            // The modes are read before the swap, so the new list inherits what the activity
            // reports for the old one.
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // A null playlist skips the whole update and leaves the old list, the view and the
            // service unchanged.
            Playlist list = Radio131492_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                radio.playlist = list;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio131492.applyPlaylist(radio, radio.playlist);

                radio.refreshListAdapter(radio.getListView());
                // Saves again, so the file reflects the repeat and playlist modes just applied.
                radio.savePlaylist();

                if (playNow) {
                    // playNow already proved that audioService is non-null.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.updateNowPlaying();

                // This mirrors the Paused broadcast, so a list reloaded while paused also stops
                // the animator.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    PlayerState state = radio.audioService.getState();
                    if (state == PlayerState.Paused) {
                        radio.stopTrackInfoAnimator();
                    }
                }
            }
        } else if ("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so it is built from the resource arrays instead.
            radio.expandPlaylist();
        } else if ("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same check as for LOADED, taken before radio.playlist is replaced.
            boolean playNow = radio.audioService != null &&
                (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist list = Radio131492_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                radio.playlist = list;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio131492.applyPlaylist(radio, radio.playlist);

                // No save follows here, because the expansion already saved the playlist.
                radio.refreshListAdapter(radio.getListView());

                if (playNow) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideExpandProgress();
        } else if ("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra makes the broadcast do nothing.
            String status = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if the status names no PlaylistStatus constant. Only
                // ERROR_EXPANDING is acted on.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    // Any other status leaves the expand spinner showing.
                    case ERROR_EXPANDING:
                        radio.hideExpandProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
