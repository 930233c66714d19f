/*
 * Reacts to the Radio131479 playlist manager's broadcasts by swapping in the playlist the manager
 * now holds. On a load or an expansion, the new playlist keeps the activity's repeat and shuffle
 * modes, is synced with the service and redrawn in the list. It is then passed to the audio
 * service only if that service had been following the old playlist. A load failure asks the
 * activity to expand the playlist instead, and a finished or failed expansion hides the spinner.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager loaded or expanded, and hides the spinner when expansion
 * ends.
 */
public class Radio131479PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every branch reads and replaces the activity's playlist, audio
     * service and views through it.
     */
    final Radio131479 activity;

    public Radio131479PlaylistManagerReceiver(final Radio131479 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the literal, so a null or unknown action matches no branch and the
        // broadcast has no effect.
        String action =  intent.getAction();
        if( "com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
            // Decided before the activity's playlist is replaced: the service follows the new
            // playlist only if it had none or was playing a match of the old one.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // A loaded playlist gets the activity's current repeat and shuffle modes.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The playlist comes from the manager's static accessor, not from the intent's extras.
            Playlist loadedPlaylist = Radio131479_PlaylistManager.getCurrentPlaylist();
            if( loadedPlaylist != null ) {
                // The assignment comes after updateService was computed; after this line, matches
                // would compare against the new playlist instead of the old one.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // The sync runs on every successful load, before the list refresh and whatever the
                // updateService result.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // The loaded playlist is written back at once.
                activity.savePlaylist();
                // Example: a service with no playlist gives true, so it takes the new playlist and
                // refreshes; a service bound to an unrelated playlist gives false and keeps its
                // own; no bound service gives false.
                if( updateService ) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Runs only after a non-null load; if the manager returns null, the activity, list
                // and service stay as they were.
                activity.updateNowPlaying();
                // Resumes blinking when the service is paused on this playlist.
                if( activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused ) {
                    activity.startTimeBlink();
                }
            }
        }
        else if( "com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
            // With no saved playlist, it is built from the resource arrays instead.
            activity.expandPlaylist();
        }
        else if( "com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
            // Same handover test as for a load, again evaluated before activity.playlist is
            // replaced.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The expanded playlist is read from the same static accessor as a loaded one.
            Playlist loadedPlaylist = Radio131479_PlaylistManager.getCurrentPlaylist();
            // Unlike the loaded branch, this one does not save the expanded playlist, does not
            // update the now-playing text and does not check for blinking.
            if( loadedPlaylist != null ) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if( updateService ) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideProgress();
        }
        else if( "com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
            // Nothing to do once the playlist is saved
        }
        else if( "com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.ERROR".equals(action) ) {
            // Without a STATUS extra, the error broadcast changes nothing.
            String statusString = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
            if( statusString != null ) {
                // valueOf throws for a STATUS that is not a PlaylistStatus name. Only
                // ERROR_EXPANDING is acted on.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // Any PlaylistStatus other than ERROR_EXPANDING goes to default and leaves the
                // activity unchanged.
                switch( status ) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
