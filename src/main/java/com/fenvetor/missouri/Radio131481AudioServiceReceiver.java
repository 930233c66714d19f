/*
 * Reflects the audio service's player state, position, now-playing text and errors in the
 * Radio131481 screen. Once the playlist check passes, onReceive dispatches on the action.
 * STATE_CHANGED sets buttons, ticker, seek bar and title for each PlayerState and then redraws the
 * list rows. POSITION_CHANGED moves the seek bar and time label, and NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the track title. seekBar and statusText can be null and are checked before use;
 * audioService is checked before it is queried.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from audio service broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist. It is registered in onStart and unregistered in
 * onStop.
 */
public class Radio131481AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor and used by every branch; a null activity would throw on the
     * first broadcast.
     */
    final Radio131481 activity;

    public Radio131481AudioServiceReceiver(Radio131481 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the literal comparisons, because equals is called on the
        // literal.
        final String action = intent.getAction();
        // The check runs again for each broadcast, so updates stop as soon as the service plays a
        // different playlist.
        if (activity.isPlayingThisPlaylist()) {
            final BaseAdapter adapter;
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(playerState);
                switch (state) {
                    // Preparing shows pause and resets the seek bar and time to 0:00 before
                    // playback starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            // The title is taken from the service, not from the intent, and only
                            // while the service is bound; otherwise the old title stays.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // The seek bar is zeroed only if it exists, but the time text is reset
                        // either way.
                        activity.stopTicker();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // resetPosition runs first, then the buttons switch to the not-playing
                        // state before the title is checked.
                        activity.resetPosition();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTicker();
                        // Stopping clears the title, unless it already shows no_track.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                        .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing rebuilds the now-playing display through the activity, then
                        // shows pause and stops the ticker, as Preparing does.
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTicker();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused starts the ticker; Playing, Preparing and Stopped stop it.
                        activity.startTicker();
                        break;
                    // Any other PlayerState leaves the controls alone, but the list is still
                    // redrawn below.
                    default:
                        break;
                }
                // Rows redraw after every state change so their contents match the new state.
                adapter = (BaseAdapter) activity.getListAdapter();
                // With no adapter set, the redraw is skipped without error.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches read SEEK_POSITION, which defaults to 0 when absent; only the seek
                // bar update depends on the seek bar existing.
                if (activity.seekBar != null) {
                    // The seek position serves both as seek bar progress and as the displayed
                    // time.
                    int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    // The same integer drives the bar and the formatted label, so both always show
                    // one position.
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing extra gives null, which the check below treats like an empty string.
                String text = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text is blanked while the service is
                // stopped, unless the title already shows no_track.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlayerState.Stopped) {
                            if (activity.statusText != null
                                    && !activity.statusText
                                            .equals(activity
                                                    .getString(R.string.no_track))) {
                                // Example: "Song" arrives while the service is Stopped and the
                                // title shows "Other", so the title is cleared; if the title
                                // already shows no_track, "Song" is shown instead.
                                text = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                // A null message keeps the current title; any non-null message, even an empty one,
                // replaces it.
                String message = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
