/*
 * Mirrors AudioService broadcasts onto Radio131501's title, play controls, poll timer, seek bar,
 * time text and list. Each broadcast passes the isPlaybackActive gate first and is then handled by
 * action. STATE_CHANGED sets the controls and timer for each PlayerState and redraws the list, and
 * POSITION_CHANGED moves the seek bar and time. NOW_PLAYING_TEXT_CHANGED rewrites the title, and
 * ERROR shows its message as the title.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart and unregistered in onStop. It mirrors AudioService broadcasts onto the
 * activity's controls.
 */
public class Radio131501AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity handed to the constructor; the static Radio131501 helpers take it as their
     * first argument.
     */
    final Radio131501 radio;

    public Radio131501AudioServiceReceiver(Radio131501 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent i)
    {
        // The constant is always on the left of each equals, so a null action falls through every
        // branch.
        String action = i.getAction();
        // Events are ignored unless the service plays this activity's playlist, so another
        // playlist's playback does not change this screen.
        if (radio.isPlaybackActive()) {
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = i.getStringExtra("com.fenvetor.missouri.extra.STATE");
                i.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no constant.
                switch (PlayerState.valueOf(stateName)) {
                    // Preparing resets the screen for a new track before any POSITION_CHANGED
                    // arrives: the title comes from the service, showPlaying is true, and the bar
                    // and time go to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        Radio131501.showPlaying(radio, true);
                        Radio131501.startPollTimer(radio);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio131501.showTime(radio, "0:00");
                        break;
                    // Stopped runs resetSeekBar before switching to the not-playing controls.
                    case Stopped:
                        Radio131501.resetSeekBar(radio);
                        Radio131501.showPlaying(radio, false);
                        Radio131501.startPollTimer(radio);
                        // On stop the title is cleared unless it already shows the no-track text.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Playing refreshes the now-playing details from the activity, then shows the
                    // playing controls and starts the poll timer.
                    case Playing:
                        Radio131501.hasAlbumArt();
                        Radio131501.hasTimeDisplay();
                        radio.refreshNowPlaying();
                        Radio131501.showPlaying(radio, true);
                        Radio131501.startPollTimer(radio);
                        break;
                    // Paused is the only state here that calls stopPollTimer; Stopped and
                    // Preparing call startPollTimer.
                    case Paused:
                        Radio131501.showPlaying(radio, false);
                        Radio131501.stopPollTimer(radio);
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // A missing position extra is read as 0, and that same value drives both the
                    // bar and formatPosition.
                    int pos = i.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    Radio131501.showTime(radio, Radio131501.formatPosition(pos));
                } else {
                    // Without a seek bar, only the time text follows the position.
                    Radio131501.hasTimeDisplay();
                    int pos = i.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    Radio131501.showTime(radio, Radio131501.formatPosition(pos));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio131501.hasNowPlayingText();
                String nowPlaying = i.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track text. While stopped, new text is blanked unless
                // the title already reads no-track.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(nowPlaying);
            } else if (!"com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)
                    && "com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                // A null message keeps the current title.
                String errorMessage = i.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
