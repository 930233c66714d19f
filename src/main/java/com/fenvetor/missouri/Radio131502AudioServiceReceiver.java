/*
 * Mirrors AudioService broadcasts onto Radio131502's title, play/pause visibility, progress blink,
 * seek bar, time text and list. Once isServicePlayingPlaylist lets a broadcast through, each
 * action has its own branch. STATE_CHANGED sets the controls for each PlayerState and redraws the
 * list, and POSITION_CHANGED moves the bar and time text. NOW_PLAYING_TEXT_CHANGED rewrites the
 * title, ERROR shows its message, and TRACK_CHANGED is matched with no effect.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Holds only the activity given to the constructor, so every update goes straight through that
 * activity's fields and methods.
 */
public class Radio131502AudioServiceReceiver extends BroadcastReceiver {
    final Radio131502 activity;

    public Radio131502AudioServiceReceiver(Radio131502 activity) {
        this.activity = activity;
    }

    /**
     * Broadcasts are ignored unless the service is playing this activity's playlist.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(this.activity.isServicePlayingPlaylist()) {
            // The constant is on the left of each equals, so a null action matches no branch.
            if("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String oldState = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws if the STATE extra is missing or names no known
                // state.
                switch(PlayerState.valueOf(oldState)) {
                // Preparing shows the playing controls, stops the blink and zeroes the bar and
                // time before any POSITION_CHANGED arrives.
                case Preparing:
                    if(this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }

                    this.activity.updatePlayPauseVisibility(true);
                    this.activity.stopProgressBlink();

                    if(this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }

                    this.activity.setTimeText("0:00");
                    break;
                // resetSeekBar runs before the buttons switch to not-playing.
                case Stopped:
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseVisibility(false);
                    this.activity.stopProgressBlink();

                    // The title is cleared on stop unless it already shows the no-track text.
                    if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                // Playing refreshes the activity's playback UI first, then shows the playing
                // controls.
                case Playing:
                    this.activity.refreshPlaybackUi();
                    this.activity.updatePlayPauseVisibility(true);
                    this.activity.stopProgressBlink();
                    break;
                // Paused is the only state that starts the progress blink; every other handled
                // state stops it.
                case Paused:
                    this.activity.updatePlayPauseVisibility(false);
                    this.activity.startProgressBlink();
                    break;
                default:
                    break;
                }

                // The list is redrawn after every state change so the row indicators follow the
                // service.
                BaseAdapter adapter1 = (BaseAdapter)this.activity.getListAdapter();
                if(adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
            } else if("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // A missing extra is read as 0, and the same value drives the bar and
                    // TimeFormatter.format.
                    int t = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(t);
                    this.activity.setTimeText(TimeFormatter.format(t));
                } else {
                    // Without a seek bar, only the time text moves.
                    int t = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormatter.format(t));
                }
            } else if("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackName = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no-track placeholder. Text arriving while stopped blanks
                // the title unless the placeholder is already showing.
                if(trackName == null || trackName.length() == 0) {
                    trackName = this.activity.getString(R.string.no_track);
                } else if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    // Example: while the service is Stopped and the title reads a song name,
                    // incoming text "Song" becomes "". If the title already shows no_track, "Song"
                    // is shown as is.
                    trackName = "";
                }

                this.activity.setTrackTitle(trackName);
            } else if(!"com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)) {
                // Among the remaining actions only ERROR acts, and a null message keeps the
                // current title.
                if("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }
}
