/*
 * Applies the playlist manager's results to the activity. The broadcast carries no playlist, so a
 * loaded or expanded playlist is read from the manager's static current-playlist slot. It replaces
 * the activity's playlist after taking the saved repeat mode and the current playlist mode, and it
 * is then reconciled with the service and shown in the list. A failed load starts an expansion. An
 * expansion that succeeds or reports ERROR_EXPANDING hides the refresh spinner. Only the load path
 * saves the playlist again, and a SAVED broadcast needs no work.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Activity whose playlist and views this receiver updates; fixed at construction.
     */
    final Radio131485 radio;

    public PlaylistManagerReceiver( final Radio131485 radio )
    {
        this.radio = radio;
    }

    @Override
    public void onReceive( final Context c, final Intent intent )
    {
        String action = intent.getAction();
        boolean updateService;
        if ( action != null )
        {
            if ( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals( action ) )
            {
                // Only hand the new playlist to the service when it has none
                // or is already using this playlist
                updateService = radio.audioService != null
                        && ( radio.audioService
                                .getPlaylist() == null || radio.audioService
                                .getPlaylist().matches( radio.playlist ) );
                // The updateService test and both modes are taken before radio.playlist is
                // replaced. getPlaylistMode reads the current playlist first, so reading it
                // afterwards would only return the new playlist's own mode. The service test must
                // also compare against the old playlist.
                RepeatMode newRepeatMode = radio.getRepeatMode();
                PlaylistMode defaultShuffleMode = radio
                        .getPlaylistMode();
                Playlist newPlaylist = Radio131485_PlaylistManager.getCurrentPlaylist();
                // When the manager holds no playlist, a loaded broadcast changes nothing.
                if ( newPlaylist != null )
                {
                    radio.playlist = newPlaylist;
                    // A loaded playlist always starts with the saved repeat mode and the activity's
                    // current playlist mode, whatever was saved with it.
                    radio.playlist.setRepeatMode( newRepeatMode );
                    radio.playlist
                            .setPlaylistMode( defaultShuffleMode );
                    // reconcilePlaylist runs after the replacement, so its isSameAs test compares
                    // the service's playlist with the new object, and it moves the new playlist to
                    // the service's current track.
                    radio.reconcilePlaylist( radio.playlist );

                    radio.updateList( radio.getListView() );
                    // Writing back also stores radio.playlist in the manager's current slot; the
                    // manager answers with PLAYLIST_SAVED.
                    radio.savePlaylist();
                    if ( updateService )
                    {
                        radio.audioService
                                .setPlaylist( radio.playlist );
                        radio.audioService.refresh();
                    }
                    radio.updateTrackDisplay();
                    if ( radio.audioService != null )
                    {
                        if ( radio.isCurrentPlaylistActive() )
                        {
                            // A paused service on this playlist gets the ticker restarted,
                            // matching what a Paused state broadcast does.
                            if ( radio.audioService.getState() == PlayerState.Paused )
                            {
                                if ( radio.progressTicker != null )
                                {
                                    radio.progressTicker.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals( action ) )
            {
                // A playlist that could not be loaded is expanded instead; the answer comes back
                // here as PLAYLIST_EXPANDED or ERROR.
                radio.expandPlaylist();
            }
            else if ( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals( action ) )
            {
                // Only hand the new playlist to the service when it has none
                // or is already using this playlist
                updateService = radio.audioService != null
                        && ( radio.audioService
                                .getPlaylist() == null || radio.audioService
                                .getPlaylist().matches( radio.playlist ) );
                RepeatMode newRepeatMode = radio.getRepeatMode();
                PlaylistMode defaultShuffleMode = radio
                        .getPlaylistMode();
                Playlist newPlaylist = Radio131485_PlaylistManager.getCurrentPlaylist();
                if ( newPlaylist != null )
                {
                    radio.playlist = newPlaylist;
                    // Same steps as the load path but without saving here; the expand request
                    // itself set SAVE_AFTER_EXPANDING for the manager.
                    radio.playlist.setRepeatMode( newRepeatMode );
                    radio.playlist
                            .setPlaylistMode( defaultShuffleMode );
                    radio.reconcilePlaylist( radio.playlist );

                    radio.updateList( radio.getListView() );
                    if ( updateService )
                    {
                        radio.audioService
                                .setPlaylist( radio.playlist );
                        radio.audioService.refresh();
                    }
                }
                // Hidden even when the manager had no playlist, so the spinner ends with every
                // expansion result.
                radio.hideRefreshProgress();
            }
            else if ( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals( action ) )
            {
                // Nothing to do after saving
            }
            else if ( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.ERROR"
                    .equals( action ) )
            {
                String statusStr = intent
                        .getStringExtra( "com.fenvetor.missouri.PlaylistManager.extra.STATUS" );
                if ( statusStr != null )
                {
                    // The STATUS extra must name a PlaylistStatus constant, or valueOf throws
                    // IllegalArgumentException; a missing extra is skipped above.
                    PlaylistStatus status = PlaylistStatus.valueOf( statusStr );
                    switch ( status )
                    {
                    // Only an expansion error needs the spinner hidden; any other status is
                    // ignored.
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                    }
                }
            }
        }
    }

}
