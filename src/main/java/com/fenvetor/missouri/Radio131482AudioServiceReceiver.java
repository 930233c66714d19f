/*
 * Keeps the Radio131482 player controls in step with audio service broadcasts. After the playlist
 * check, STATE_CHANGED runs a PlayerState switch that sets the play controls, progress ticker,
 * seek bar and title, then refreshes the list rows. POSITION_CHANGED updates the seek bar and
 * elapsed time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the track title. seekBar and statusText
 * are null-checked before use, and audioService before it is queried.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcast messages from the service.
 */

public class Radio131482AudioServiceReceiver extends BroadcastReceiver {

    /** The activity to contact. */
    final Radio131482 activity;

    /**
     * Constructor.
     * 
     * @param aa the Radio131482 activity
     */

    public Radio131482AudioServiceReceiver( final Radio131482 aa ) {
        super();
        // Every branch of onReceive dereferences this field, so a null argument would throw on the
        // first broadcast.
        activity = aa;
    }

    /**
     * Processes a broadcast message.
     */

    @Override
    public void onReceive(
            final Context context, final Intent intent ) {
        // A null or unknown action matches none of the literal comparisons below and has no
        // effect.
        final String action = intent.getAction();

        // Every broadcast is ignored unless the service is playing this activity's playlist.
        if ( activity.isPlayingThisPlaylist() ) {
            if ( "com.fenvetor.missouri.broadcast.STATE_CHANGED".equals( action ) ) {
                // Update buttons and title.

                final String playerState =
                        intent.getStringExtra( "com.fenvetor.missouri.extra.STATE" );
                intent.getIntExtra( "com.fenvetor.missouri.extra.PLAYER_TYPE", 0 );
                // valueOf throws if the STATE extra is missing or is not a PlayerState name.
                switch ( PlayerState.valueOf( playerState ) ) {
                case Preparing:
                    // Without a bound service the title keeps its old value, but the control,
                    // ticker and position resets below still happen.
                    if ( activity.audioService != null ) {
                        // The title, buttons, ticker and position are reset at the start of a new
                        // track.
                        activity.setTrackTitle( activity.audioService.getNowPlayingText() );
                    }
                    activity.updatePlayControls( true );
                    activity.stopProgressTicker();
                    if ( activity.seekBar != null ) {
                        activity.seekBar.setProgress( 0 );
                    }
                    activity.setCurrentTime( "0:00" );
                    break;

                case Stopped:
                    // resetPosition runs first, then the controls switch to the not-playing state.
                    activity.resetPosition();
                    activity.updatePlayControls( false );
                    activity.stopProgressTicker();
                    // The title is cleared on stop unless it already shows the no_track
                    // placeholder.
                    if ( activity.statusText != null && !activity.statusText
                            .equals( activity.getString( R.string.no_track ) ) ) {
                        activity.setTrackTitle( "" );
                    }
                    break;

                // Playing refreshes the now-playing display through the activity rather than from
                // the intent, then stops the ticker just as Preparing does.
                case Playing:
                    activity.refreshNowPlaying();
                    activity.updatePlayControls( true );
                    activity.stopProgressTicker();
                    break;

                case Paused:
                    activity.updatePlayControls( false );
                    // Paused is the only state that starts the progress ticker; each other handled
                    // state stops it.
                    activity.startProgressTicker();
                    break;

                // Any other PlayerState leaves the controls alone, but the list is still refreshed
                // below.
                default:
                    break;
                }
                // The list is redrawn after every state change so the row markers follow the
                // player.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // A missing adapter skips the redraw without error.
                if ( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else if ( "com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals( action ) ) {
                // Update the seekbar and the elapsed time.

                if ( activity.seekBar != null ) {
                    // The seek bar gets the position only when it exists. The time text is always
                    // updated.
                    final int position =
                            intent.getIntExtra( "com.fenvetor.missouri.extra.SEEK_POSITION", 0 );
                    // SEEK_POSITION defaults to 0 when absent, so a broadcast without it moves the
                    // bar and label to position 0.
                    activity.seekBar.setProgress( position );
                    activity.setCurrentTime( TimeFormatter.format( position ) );
                } else {
                    final int position =
                            intent.getIntExtra( "com.fenvetor.missouri.extra.SEEK_POSITION", 0 );
                    activity.setCurrentTime( TimeFormatter.format( position ) );
                }
            } else if ( "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals( action ) ) {

                // A missing extra is null and goes to the placeholder branch below.
                String newTitle =
                    intent.getStringExtra( "com.fenvetor.missouri.extra.NOW_PLAYING_TEXT" );
                
                // A null or empty text shows the no_track placeholder instead.
                if ( newTitle != null && newTitle.length() != 0 ) {

                    // Clear the title when the player is stopped and a title is showing.

                    if ( activity.audioService != null 
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null 
                            && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
                        // Example: the service is Stopped and the title shows a track name, so an
                        // incoming "Song" becomes empty; if the title already shows no_track,
                        // "Song" is shown instead.
                        newTitle = "";
                    }
                } else {
                    // Covers both a null extra and an empty string.
                    newTitle = activity.getString( R.string.no_track );
                }
                activity.setTrackTitle( newTitle );
            } else if ( "com.fenvetor.missouri.broadcast.TRACK_CHANGED"
                    .equals( action ) ) {
                // Nothing to do.
            } else if ( "com.fenvetor.missouri.broadcast.ERROR"
                    .equals( action ) ) {
                // An empty message still replaces the title; only null leaves it unchanged.
                final String errorMessage =
                        intent.getStringExtra( "com.fenvetor.missouri.extra.ERROR_MESSAGE" );
                if ( errorMessage != null ) {
                    // A missing error message leaves the title unchanged.
                    activity.setTrackTitle( errorMessage );
                }
            }
        }
    }
}
