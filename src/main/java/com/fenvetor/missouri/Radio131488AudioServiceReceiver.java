/*
 * Maps audio service broadcasts onto a Radio131488 activity's playback UI. State changes set the
 * play/pause buttons, the time blink, the seek position and the title, then redraw the list rows.
 * Position changes move the seek bar and time label, and text and error broadcasts replace the
 * title. The activity's helpers (resetPosition, startTimeBlink, stopTimeBlink, setTimeText,
 * setTrackTitle) do most of the view work.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Every broadcast is ignored unless the service holds this activity's playlist, so playback
 * started elsewhere does not change this screen.
 */
public class Radio131488AudioServiceReceiver extends BroadcastReceiver {
    final Radio131488 activity;

    public Radio131488AudioServiceReceiver(Radio131488 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                int playerType = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the extra is missing and
                // IllegalArgumentException for an unknown name.
                PlayerState currentState = PlayerState.valueOf(state);
                switch (currentState) {
                    // Preparing takes the title from the service when it is bound and shows the
                    // playing-state buttons. It puts the position and time back to zero for the
                    // coming track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // The position reset is left to activity.resetPosition, so this branch
                        // does not check seekBar itself.
                        activity.resetPosition();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // On stop the title is blanked, unless it already shows the no_track
                        // placeholder.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    // startTimeBlink is called only for Paused; every other handled state calls
                    // stopTimeBlink.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Redraws after every state change so the row indicators follow the player.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // Skipped when no adapter is set.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                // Only a seek bar that was already found is moved; nothing here looks it up. A
                // missing SEEK_POSITION extra reads as 0.
                if (activity.seekBar != null) {
                    int pos = intent
                            .getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION",
                                    0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent
                            .getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION",
                                    0);
                    // Without a seek bar, only the time label follows the position.
                    activity.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the placeholder. Real text is blanked while the player is
                // stopped, unless the title already shows the placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // Example: the player is stopped and the title shows "Song A", so a new "Song
                    // B" gives an empty title. The same with the title showing no_track gives
                    // "Song B". While playing, or with no service bound, "Song B" is shown as is.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED"
                    .equals(action)) {
            } else if ("com.fenvetor.missouri.broadcast.ERROR"
                    .equals(action)) {
                String error = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (error != null) {
                    // Even an empty message replaces the title.
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
