/*
 * Updates the Radio131499 screen from the audio service's broadcasts. STATE_CHANGED sets the
 * buttons, controls, seek bar, time and title according to the PlayerState, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. The receiver shares the activity's audioService, seekBar and statusText fields and
 * calls its helper methods. TRACK_CHANGED is accepted but changes nothing.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives AudioService broadcasts while registered between onStart and onStop, and updates the
 * controls and list.
 */
public class Radio131499AudioServiceReceiver
        extends BroadcastReceiver {

    /**
     * Screen this receiver drives. It is fixed at construction.
     */
    final Radio131499 activity;

    public Radio131499AudioServiceReceiver(

                                    Radio131499 activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Broadcasts arriving while the service plays a playlist other than the one shown are
        // ignored entirely.
        if (activity.isPlayingPlaylist()) {

            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED"

                    .equals(action)) {

                String stateName = intent

                .getStringExtra("com.fenvetor.missouri.extra.STATE");

                intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE",

                0);

                // The STATE extra must name a PlayerState constant; valueOf throws for a missing
                // or unknown name.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state) {

                    // Preparing shows the service's own now-playing text and zeroes the seek bar
                    // and time, so a new track starts from 0:00 before its first position update.
                    case Preparing:
                        if (activity.audioService != null) {

                        activity.setTrackTitle(activity.audioService.getNowPlayingText());

                        }

                        activity.updatePlayPauseButtons(true);

                        activity.showControls();

                        if (activity.seekBar != null) {

                        activity.seekBar.setProgress(0);

                        }

                        activity.setTimeText("0:00");

                        break;

                    case Stopped:
                        // Stopped leaves the controls shown, like Preparing and Playing do.
                        activity.resetProgress();

                        activity.updatePlayPauseButtons(false);

                        activity.showControls();

                        // Clears the title on stop unless it is the no_track placeholder.
                        if (activity.statusText != null && !activity.statusText

                        .equals(activity.getString(R.string.no_track))) {

                        activity.setTrackTitle("");

                        }

                        break;

                    case Playing:
                        Radio131499.isAlbumArtEnabled();

                        Radio131499.isTimeDisplayEnabled();

                        activity.updateNowPlaying();

                        activity.updatePlayPauseButtons(true);

                        activity.showControls();

                        break;

                    // Paused is the only state that hides the controls. It shares
                    // updatePlayPauseButtons(false) with Stopped.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        activity.hideControls();

                        break;

                    default:
                        break;

                }

                // Every state change redraws the list so row states follow the player.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {

                adapter.notifyDataSetChanged();

                }

            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED"

                    .equals(action)) {

                // A missing SEEK_POSITION extra reads as 0. Without a seek bar, only the time text
                // moves.
                if (activity.seekBar != null) {

                // The same value drives the seek bar and, through TimeFormatter, the time text.
                int seekPosition = intent

                .getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);

                activity.seekBar.setProgress(seekPosition);

                activity.setTimeText(TimeFormatter.format(seekPosition));

                } else {

                Radio131499.isTimeDisplayEnabled();

                int seekPosition = intent

                .getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);

                activity.setTimeText(TimeFormatter.format(seekPosition));

                }

            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED"

                    .equals(action)) {

                Radio131499.isNowPlayingTextEnabled();

                String text = intent

                .getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");

                // Empty text shows the no_track placeholder; while stopped, any real title is
                // blanked instead.
                if (text == null || text.length() == 0) {

                text = activity.getString(R.string.no_track);

                } else if (activity.audioService != null

                && PlayerState.Stopped == activity.audioService.getState()

                && (activity.statusText != null

                && !activity.statusText

                .equals(activity.getString(R.string.no_track)))) {

                // Example: while stopped with the title "Song A", a new text "Song B" sets the
                // title to "". If the title already shows no_track, or audioService is null, "Song
                // B" is shown.
                text = "";

                }

                activity.setTrackTitle(text);

            } else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED"

                    .equals(action)) {

            } else if ("com.fenvetor.missouri.broadcast.ERROR"

                    .equals(action)) {

                String message = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");

                // An error replaces the title only when it carries a message.
                if (message != null) {

                activity.setTrackTitle(message);

                }

            }

        }

    }

}
