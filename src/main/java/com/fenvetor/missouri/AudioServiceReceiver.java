/*
 * Copies audio service broadcasts onto the activity by reading and writing its package-visible
 * fields: the title, time text, seek bar, play and pause buttons, progress ticker and list
 * adapter. Every broadcast is dropped unless the service is playing the activity's own playlist,
 * so playback of another playlist never repaints this screen. A state broadcast runs one branch
 * per player state and then always redraws the list. Position broadcasts move the seek bar and
 * time text, text broadcasts set the title, and error broadcasts put their message in the title.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and fields this receiver updates; fixed at construction.
     */
    final Radio131485 radio;

    public AudioServiceReceiver( final Radio131485 radio )
    {
        this.radio = radio;
    }

    @Override
    public void onReceive( final Context c, final Intent intent )
    {
        String action = intent.getAction();
        // isCurrentPlaylistActive is false when the service or the activity's playlist is missing,
        // so every action is skipped in those cases too.
        if ( radio.isCurrentPlaylistActive() )
        {
            if ( "com.fenvetor.missouri.broadcast.STATE_CHANGED"
                    .equals( action ) )
            {
                String stateValue = intent
                        .getStringExtra( "com.fenvetor.missouri.extra.STATE" );
                // The STATE extra must name a PlayerState constant. A missing extra passes null
                // and valueOf throws NullPointerException, and an unknown name throws
                // IllegalArgumentException.
                PlayerState state = PlayerState.valueOf( stateValue );
                switch ( state )
                {
                case Preparing:
                    // Preparing shows the service's now-playing text at once.
                    // updatePlayPause(true) then shows pause, because the guard above already
                    // proved the playlist active.
                    if ( radio.audioService != null )
                    {
                        radio.setTrackTitle( radio.audioService.getNowPlayingText() );
                    }
                    radio.updatePlayPause( true );
                    // Stops the ticker that the Paused branch starts and makes the time view
                    // visible again. Both objects are needed, so with no time view the ticker
                    // keeps running.
                    if ( radio.progressTicker != null )
                    {
                        if ( radio.timeView != null )
                        {
                            radio.progressTicker.stop();
                            radio.timeView.setVisibility( View.VISIBLE );
                        }
                    }
                    if ( radio.seekBar != null )
                    {
                        radio.seekBar.setProgress( 0 );
                    }
                    radio.setTimeText( "0:00" );
                    break;
                case Stopped:
                    // onStop sets seekBar to null, so a stop that arrives before the next onStart
                    // looks the view up again before resetting it.
                    if ( radio.seekBar == null )
                    {
                        radio.seekBar = ( SeekBar ) radio
                                .findViewById( R.id.seekbar );
                    }
                    if ( radio.seekBar != null )
                    {
                        radio.seekBar.setProgress( 0 );
                    }
                    radio.setTimeText( "0:00" );
                    radio.updatePlayPause( false );
                    if ( radio.progressTicker != null )
                    {
                        if ( radio.timeView != null )
                        {
                            radio.progressTicker.stop();
                            radio.timeView.setVisibility( View.VISIBLE );
                        }
                    }
                    // On stop any shown title is cleared, except the no_track text, which stays. A
                    // null title is left alone.
                    String currentTrackTitle = radio.statusText;
                    if ( currentTrackTitle != null )
                    {
                        if ( !currentTrackTitle
                                .equals( radio.getString( R.string.no_track ) ) )
                        {
                            radio.setTrackTitle( "" );
                        }
                    }
                    break;
                case Playing:
                    // updateTrackDisplay refreshes title and time and, while the service plays,
                    // posts the progress runnable one second ahead.
                    radio.updateTrackDisplay();
                    radio.updatePlayPause( true );
                    if ( radio.progressTicker != null )
                    {
                        if ( radio.timeView != null )
                        {
                            radio.progressTicker.stop();
                            radio.timeView.setVisibility( View.VISIBLE );
                        }
                    }
                    break;
                case Paused:
                    // Paused shows the play button and starts the ticker; the Preparing, Stopped
                    // and Playing branches stop it again.
                    radio.updatePlayPause( false );
                    if ( radio.progressTicker != null )
                    {
                        radio.progressTicker.start();
                    }
                    break;
                default:
                }
                // The list is redrawn after every state broadcast, including states that fall into
                // the empty default.
                BaseAdapter ba = ( BaseAdapter ) radio
                        .getListAdapter();
                if ( ba != null )
                {
                    ba.notifyDataSetChanged();
                }
            }
            else if ( "com.fenvetor.missouri.broadcast.POSITION_CHANGED"
                    .equals( action ) )
            {
                int timeInMillis;
                if ( radio.seekBar != null )
                {
                    // The SEEK_POSITION extra is in milliseconds and defaults to 0. The same value
                    // sets the seek bar progress and the formatted time. With no seek bar, as
                    // between onStop and the next onStart, only the time text changes.
                    timeInMillis = intent.getIntExtra(
                            "com.fenvetor.missouri.extra.SEEK_POSITION", 0 );
                    radio.seekBar.setProgress( timeInMillis );
                    radio.setTimeText( TimeFormatter.format( timeInMillis ) );
                }
                else
                {
                    timeInMillis = intent.getIntExtra(
                            "com.fenvetor.missouri.extra.SEEK_POSITION", 0 );
                    radio.setTimeText( TimeFormatter.format( timeInMillis ) );
                }
            }
            else if ( "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals( action ) )
            {
                String txt = intent
                        .getStringExtra( "com.fenvetor.missouri.extra.NOW_PLAYING_TEXT" );
                // An empty or missing text falls back to no_track rather than blanking the title.
                if ( txt == null || txt.length() == 0 )
                {
                    txt = radio.getString( R.string.no_track );
                }
                else if ( radio.audioService != null )
                {
                    // A stopped player clears the title unless it already shows "no track"
                    if ( radio.audioService.getState() == PlayerState.Stopped )
                    {
                        if ( radio.statusText != null )
                        {
                            if ( !radio.statusText
                                    .equals( radio.getString( R.string.no_track ) ) )
                            {
                                txt = "";
                            }
                        }
                    }
                }
                // The title is set in all three cases: the sent text, no_track, or an empty string
                // for a stopped service.
                radio.setTrackTitle( txt );
            }
            else if ( "com.fenvetor.missouri.broadcast.TRACK_CHANGED"
                    .equals( action ) )
            {
                // Track changes need no handling here
            }
            else if ( "com.fenvetor.missouri.broadcast.ERROR".equals( action ) )
            {
                String result = intent
                        .getStringExtra( "com.fenvetor.missouri.extra.ERROR_MESSAGE" );
                // An ERROR broadcast without a message leaves the title as it was.
                if ( result != null )
                {
                    radio.setTrackTitle( result );
                }
            }
        }
    }

}
