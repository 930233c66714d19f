/*
 * Mirrors AudioService broadcasts onto a Radio131479 activity. onReceive acts only while
 * isPlayingPlaylist holds, then branches on the action. State changes set the title, the play and
 * pause buttons, the seek bar and the blinking time, and then redraw the list. Position updates
 * set the seek bar and the formatted time text. Now-playing text and error messages set the title.
 * The activity passed to the constructor holds all the views and the service reference this
 * receiver touches.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates controls, title and time from AudioService broadcasts. Every broadcast is ignored unless
 * the service plays this activity's playlist.
 */
public class Radio131479AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose audioService, seekBar, statusText and view helpers each branch uses; it is
     * fixed at construction.
     */
    final Radio131479 activity;

    public Radio131479AudioServiceReceiver(final Radio131479 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action that matches none of the literal strings below, or any broadcast while the
        // playlist guard is false, changes nothing.
        String action =  intent.getAction();
        if( activity.isPlayingPlaylist() ) {
            if( "com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action) ) {
                String stateString = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                // valueOf throws if STATE is missing or is not a PlayerState name.
                PlayerState state = PlayerState.valueOf(stateString);
                switch( state ) {
                    // A track is loading. The title is taken from the service, the buttons are set
                    // to their playing form (true), and the seek bar and time restart at 0 and
                    // "0:00".
                    case Preparing: {
                        if( activity.audioService != null ) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // stopTimeBlink is called in every handled state except Paused, so the
                        // time never keeps blinking after playback resumes, starts or stops.
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if( activity.seekBar != null ) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                    // resetPosition runs before the buttons switch to their idle form (false).
                    case Stopped: {
                        activity.resetPosition();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // On stop the title is cleared, unless it already shows the no_track text.
                        if( activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)) ) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    // updateNowPlaying redraws the now-playing views from the service, and the
                    // buttons take their playing form.
                    case Playing: {
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        // The buttons are set to their idle form while the position is kept as it
                        // is.
                        activity.updatePlayPauseButtons(false);
                        // The time blinks only while paused.
                        activity.startTimeBlink();
                        break;
                    }
                    default:
                        break;
                }

                // Rows are redrawn so each one reflects the new player state.
                BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
                if( baseAdapter != null ) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if( "com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action) ) {
                // With no seek bar, only the time label is updated from the same position.
                if( activity.seekBar != null ) {
                    // A missing position reads as 0.
                    int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION",0);
                    activity.seekBar.setProgress(position);
                    // TimeFormatter.format turns the raw position extra into the text shown in the
                    // label.
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION",0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if( "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                // Example: null or "" becomes the no_track text. "Song" while the service is
                // Stopped becomes "", unless the title already shows no_track, in which case
                // "Song" is kept. "Song" in any other state is shown unchanged.
                String text = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                if( text == null || text.length() == 0 ) {
                    text = activity.getString(R.string.no_track);
                }
                else if( activity.audioService!= null && activity.audioService.getState() == PlayerState.Stopped ) {
                    if( activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)) ) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if( "com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action) ) {
                // Track changes are reported through the state and text broadcasts
            }
            else if( "com.fenvetor.missouri.broadcast.ERROR".equals(action) ) {
                // A present error message replaces the track title and stays there until a later
                // state or text broadcast overwrites it.
                String message = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                // A missing message leaves the title as it is.
                if( message != null ) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
