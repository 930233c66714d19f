/*
 * Mirrors audio service broadcasts into Radio131492 by matching the action against fixed strings
 * and calling the activity's fields and helpers with the extras. STATE_CHANGED sets the buttons,
 * the track info animator, the seek bar and the title, then redraws the list. POSITION_CHANGED
 * moves the seek bar and the time text, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the title.
 * TRACK_CHANGED is matched but runs no code. Nothing is kept between broadcasts except the
 * activity reference.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

    /**
     * Updates the controls from AudioService broadcasts. Everything is ignored unless the service
     * is playing this playlist.
     */
    public class Radio131492AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The owning activity. It is assigned once in the constructor and used without a null check on
     * every broadcast.
     */
    final Radio131492 radio;
    public Radio131492AudioServiceReceiver(Radio131492 current)
    {
        radio = current;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // This is checked before any action is matched, so a broadcast for another playlist
        // touches nothing.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // valueOf throws when the state extra is missing or names no PlayerState constant.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // A new track is preparing, so its title is shown and the progress resets to
                    // zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.startTrackInfoAnimator();

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    // Unlike Preparing, the seek bar is not reset here, so resuming after Paused
                    // continues from the current position.
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.startTrackInfoAnimator();
                        break;

                    // Paused is the only state that stops the animator. Stopped restarts it.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.stopTrackInfoAnimator();
                        break;

                    case Stopped:
                        // Stopped resets the bar through the activity helper, while Preparing sets
                        // the progress to 0 inline.
                        radio.resetSeekBar();

                        radio.updatePlayPauseButtons(false);

                        radio.startTrackInfoAnimator();

                        // When stopped, the title is cleared unless it already shows the no_track
                        // placeholder.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Rows redraw after every state change so per-row play indicators stay in step.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                // getListAdapter is null before the list is bound, and the cast fails for any
                // adapter that is not a BaseAdapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The position is in milliseconds and is used directly as seek bar progress.
                    // The bar's maximum must therefore be in milliseconds too.
                    int msecs = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    // For example, an extra of 65000 sets the progress to 65000. A missing extra
                    // gives 0, which moves the bar back to its start.
                    radio.seekBar.setProgress(msecs);
                    radio.setTimeText(TimeFormatter.format(msecs));
                } else {
                    int msecs = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(msecs));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // An empty text shows the placeholder. While stopped, any other text is blanked
                // unless the title already reads no_track.
                if (title == null || title.length() == 0) {
                    title = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    PlayerState state = radio.audioService.getState();
                    if (state == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        title = "";
                    }
                }
                radio.setTrackTitle(title);
            } else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                // A null message keeps the current title. An empty one clears it.
                String msg = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                if (msg != null) {
                    radio.setTrackTitle(msg);
                }
            }
        }
    }
}
