/*
 * Mirrors audio service broadcasts onto a Radio131484 activity's playback controls. STATE_CHANGED
 * sets the play/pause buttons, seek bar, current time, ticker and title for the new PlayerState,
 * then redraws the list rows. POSITION_CHANGED moves the seek bar and time label, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. Every handler works directly on the
 * activity's package-visible fields (seekBar, nowPlayingTicker, timeCurrentView, statusText,
 * audioService). Each may be null and is checked first.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receiver class for audio service
 *
 */
public class Radio131484AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Registered in onStart and unregistered in onStop, so it updates the activity only while it
     * is started.
     */
    final Radio131484 activity;

    public Radio131484AudioServiceReceiver(Radio131484 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerState playerState;
        String action = intent.getAction();
        // Broadcasts are ignored unless the service is playing this activity's playlist.
        if (activity.isPlaylistActive()) {
            // Any action other than the four handled here falls through every branch with no
            // effect.
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                int playerTypeInt;
                // valueOf throws when the STATE extra is missing or is not a PlayerState name.
                playerState = PlayerState.valueOf(intent.getStringExtra("com.fenvetor.missouri.extra.STATE"));
                playerTypeInt = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                switch (playerState) {
                    // Stopped: the seek bar and time go back to zero, the buttons show play, and
                    // the title is cleared unless it already shows the no_track text.
                    case Stopped:
                        if (activity.seekBar == null) {
                            // The seek bar is looked up and cached on the activity here. A Stopped
                            // broadcast that arrives before the bar is found still resets it, and
                            // later position updates can move it.
                            activity.seekBar = ((SeekBar) activity.findViewById(R.id.seekbar));
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        // The ticker is stopped only when the time view also exists, because the
                        // view is made visible in the same step. If either one is missing, neither
                        // is touched.
                        if (activity.nowPlayingTicker != null) {
                            if (activity.timeCurrentView != null) {
                                activity.nowPlayingTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    // Preparing shows the new track's title and the pause button before any audio
                    // plays.
                    case Preparing:
                        if (activity.audioService != null) {
                            // The title is read from the service only while it is bound; with
                            // audioService null, the old title stays.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.nowPlayingTicker != null) {
                            if (activity.timeCurrentView != null) {
                                activity.nowPlayingTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Unlike Preparing, the title is not read from the service here; the
                        // activity's updateNowPlaying handles the display.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.nowPlayingTicker != null) {
                            if (activity.timeCurrentView != null) {
                                activity.nowPlayingTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused is the only state that starts the ticker; every other state stops it
                    // and leaves the time visible.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.nowPlayingTicker != null) {
                            activity.nowPlayingTicker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Redrawn after every state change so the rows reflect the new player state.
                BaseAdapter listAdapter = ((BaseAdapter) activity.getListAdapter());
                // A null adapter skips the redraw.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                int seekBarMax = 0;
                if (activity.seekBar != null) {
                    // The seek position is used for both the bar and the time label.
                    seekBarMax = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    // A missing SEEK_POSITION extra reads as 0, which puts the bar at its start
                    // and the label at TimeFormatter's text for zero.
                    activity.seekBar.setProgress(seekBarMax);
                    activity.setCurrentTime(TimeFormatter.format(seekBarMax));
                } else {
                    // Without a seek bar, only the time label follows the position. The bar is not
                    // looked up here, so it stays missing until a Stopped broadcast finds it.
                    seekBarMax = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(seekBarMax));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText;
                PlayerState state2;
                nowPlayingText = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. While stopped, any other text is
                // blanked unless the title already shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // With no service bound, non-empty text is always shown as is.
                    if (activity.audioService != null) {
                        state2 = activity.audioService.getState();
                        // Example: the player is Stopped and the title shows "Track 1", so an
                        // incoming "Track 2" becomes an empty title. If the title shows no_track,
                        // "Track 2" is shown. While Playing, "Track 2" is always shown.
                        if (state2 == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }

                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if (errorMessage != null) {
                    // Any non-null message, even an empty one, replaces the title.
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
