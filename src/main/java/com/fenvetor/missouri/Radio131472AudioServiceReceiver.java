/*
 * Turns AudioService broadcasts into updates on a Radio131472 screen. STATE_CHANGED sets the play
 * buttons, seek bar, time text, title and the progressHelper ticker from the PlayerState and then
 * redraws the list. POSITION_CHANGED moves the seek bar and time, NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the title, and TRACK_CHANGED does nothing. Every branch reads and writes the screen's
 * fields directly and null-checks each cached view.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Every broadcast is ignored unless the service is playing this activity's playlist. A Stopped
 * state resets the seek bar and time to zero and blanks the title unless it shows "no track".
 * Preparing, Playing and Stopped stop the ticker (time shown); Paused starts it (time blinks).
 */
public class Radio131472AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen, fixed at construction; the Stopped branch may fill in its seekBar.
     */
    final Radio131472 activity;

    public Radio131472AudioServiceReceiver(Radio131472 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                int audioState = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // Starts false and is set true only for Preparing and Playing, so Stopped and
                // Paused show the paused buttons.
                boolean isPlaying = false;
                // Enum.valueOf throws on a missing or unknown state name.
                switch (PlayerState.valueOf(stateName)) {
                    case Stopped:
                        // Stopped is the only state that retries finding the seek bar when none is
                        // cached, and it keeps what it finds for later broadcasts.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayButtons(isPlaying);
                        // The ticker is stopped only when both the helper and the time view exist,
                        // and the view is then made visible so the time stays on screen.
                        if (this.activity.progressHelper != null) {
                            if (this.activity.timeView != null) {
                                this.activity.progressHelper.stop();
                                this.activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Blank the track title unless it already shows "no track".
                        if (this.activity.statusText != null && !this.activity.statusText.equals(activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text as the title and starts
                        // the position at 0:00 before any POSITION_CHANGED arrives.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        isPlaying = true;
                        this.activity.updatePlayButtons(isPlaying);
                        if (this.activity.progressHelper != null) {
                            if (this.activity.timeView != null) {
                                this.activity.progressHelper.stop();
                                this.activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // Playing refreshes the now-playing display and shows the playing buttons;
                        // the position itself arrives with POSITION_CHANGED.
                        this.activity.updateNowPlaying();
                        isPlaying = true;
                        this.activity.updatePlayButtons(isPlaying);
                        if (this.activity.progressHelper != null) {
                            if (this.activity.timeView != null) {
                                this.activity.progressHelper.stop();
                                this.activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        // isPlaying is still false here, so the buttons switch to paused.
                        this.activity.updatePlayButtons(isPlaying);
                        // Unlike stopping, starting the ticker does not require the time view.
                        if (this.activity.progressHelper != null) {
                            this.activity.progressHelper.start();
                        }
                        // A state not matched above changes nothing, but it still reaches the list
                        // redraw below.
                        break;
                }
                // Rows are redrawn after every state change so the playing marker follows.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    // Without a seek bar only the time text follows the position.
                    int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Empty text shows "no track". While stopped, new text is blanked unless the title
                // already reads "no track".
                if (message == null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(activity.getString(R.string.no_track))) {
                    message = "";
                }
                this.activity.setTrackTitle(message);
            } else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)) {
                // Unused
            } else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                String error = intent
                        .getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                // An ERROR without a message leaves the title unchanged.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
