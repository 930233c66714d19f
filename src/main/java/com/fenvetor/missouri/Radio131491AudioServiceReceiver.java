/*
 * Listens for the audio service's state, position, now-playing text and error broadcasts and
 * mirrors each one into the owning Radio131491 activity, reading its fields and calling its
 * helpers directly. STATE_CHANGED sets the play/pause buttons, the progress ticker, the seek bar
 * and the title, then redraws the list. POSITION_CHANGED moves the seek bar and the time text, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. The receiver stores nothing except the
 * activity reference, so each broadcast is handled on its own, whatever arrived before it.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts into the activity's controls. Every broadcast is ignored unless
 * the service is playing this activity's playlist, so updates from another playlist never touch
 * this screen.
 */
public class Radio131491AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity that every broadcast updates. It is set once by the constructor and used
     * without a null check, so a null argument fails on the first broadcast.
     */
    final Radio131491 radio;
    
    public Radio131491AudioServiceReceiver  (Radio131491 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The activity is asked this for every action, including actions that no branch below
        // handles.
        boolean handled = radio.isPlayingOurPlaylist();
        
        if (handled) {
            if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws for a missing or unknown state name, so the STATE extra must
                // be set to an exact PlayerState name.
                switch (PlayerState.valueOf(state)) {
                    // The title is read from the service, because the state broadcast carries no
                    // text. The position is forced to zero before any POSITION_CHANGED arrives for
                    // the new track.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.startProgressTicker();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    // Resets progress and shows play. The title is cleared unless it is already
                    // the "no track" placeholder.
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        // Stopped starts the ticker, as Preparing and Playing do. Only Paused
                        // stops it.
                        radio.startProgressTicker();
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Unlike Preparing, this leaves the seek bar where it is, so resuming from
                    // Paused keeps the current position.
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.startProgressTicker();
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.stopProgressTicker();
                        break;
                    default:
                        break;
                }
                // Redrawn after every state change, so the rows show the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // getListAdapter is null before a list is bound, and the cast above fails for any
                // adapter that is not a BaseAdapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra reads as 0, which moves the seek bar back to its
                // start.
                if (radio.seekBar != null) {
                    // The same position value feeds both the seek bar and the time text.
                    int pos = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // An empty text shows the "no track" placeholder. While the service is stopped and
                // a real title is shown, new text blanks the title instead.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = radio.getString(R.string.no_track);
                } else {
                    // For example, if the service is Stopped and the title still shows an earlier
                    // song, incoming text "Song B" is replaced by "" rather than shown. A null
                    // audioService skips this check, and the text is shown as sent.
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlayerState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                radio.setTrackTitle(trackTitle);
            } else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title. An empty message blanks it.
                String errorMessage = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
