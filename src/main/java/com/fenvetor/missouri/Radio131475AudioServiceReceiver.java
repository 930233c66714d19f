/*
 * Applies AudioService broadcasts to a Radio131475 activity. STATE_CHANGED sets the play/pause
 * buttons, blinking, progress and list rows. POSITION_CHANGED moves the seek bar and time label,
 * and NOW_PLAYING_TEXT_CHANGED and ERROR set the track title. Handlers reach into the activity's
 * fields (audioService, seekBar, statusText) and call static Radio131475 helpers that take the
 * activity as an argument. Actions are compared by calling equals on the literal, so a null action
 * matches nothing.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts. Every action is ignored unless the
 * service plays this activity's playlist.
 */
public class Radio131475AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Assigned once by the constructor and used without null checks, so a null activity makes
     * onReceive throw.
     */
    final Radio131475 activity;

    public Radio131475AudioServiceReceiver(Radio131475 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Checked before the action is read, so when it is false even ERROR broadcasts leave the
        // title unchanged.
        if (activity.isPlaylistPlaying()) {
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                        intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing state name (NullPointerException) or an unknown one
                // (IllegalArgumentException).
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        // The title is taken from the service only while it is bound; the buttons,
                        // seek bar and time label reset either way.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Radio131475.updatePlayPauseButtons(activity, true);
                        Radio131475.stopBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // The literal "0:00" is written directly, not produced by formatTime.
                        activity.setTimeText("0:00");
                        break;

                    // Stopped resets the seek bar and time, and clears any title other than the
                    // no_track text.
                    case Stopped:
                        Radio131475.resetProgress(activity);
                        Radio131475.updatePlayPauseButtons(activity, false);
                        Radio131475.stopBlinking(activity);
                        if (activity.statusText != null &&
                                !activity.statusText.equals(
                                        activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing refreshes the now-playing views and shows the pause state, but
                        // unlike Preparing it leaves the seek bar and time label alone.
                        activity.updateNowPlaying();
                        Radio131475.updatePlayPauseButtons(activity, true);
                        Radio131475.stopBlinking(activity);
                        break;

                    case Paused:
                        Radio131475.updatePlayPauseButtons(activity, false);
                        // Paused shows the play state and, unlike the other three states, does not
                        // call stopBlinking.
                        Radio131475.resumePausedTrack(activity);
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after every state change, so they reflect the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(
                    action)) {
                // The seek position is used both as the seek bar progress and, formatted, as the
                // time label.
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, so the seek bar goes to the start
                    // and the label shows formatTime(0).
                    int position =
                            intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(Radio131475.formatTime(position));
                } else {
                    int position =
                            intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    activity.setTimeText(Radio131475.formatTime(position));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {
                // Example: "Song A" while the service is Stopped and the title shows other text
                // becomes ""; while Playing it stays "Song A"; null or "" becomes the no_track
                // string.
                String text =
                        intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track.
                if (text != null && text.length() != 0) {
                    // Clear the title when playback has stopped and it shows something other than "no track"
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if (!"com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)
                    && "com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                // Reached only for ERROR; TRACK_CHANGED and unknown actions change nothing, and a
                // null message keeps the current title.
                String msg =
                        intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
