/*
 * Maps AudioService broadcasts onto a Radio131471 screen through its static helpers setPlaying,
 * startTimeBlinking, stopTimeBlinking, showTime, formatTime and resetPosition, plus the title
 * setter. STATE_CHANGED chooses the button state, the blinking and any position reset from the
 * PlayerState and then redraws the list. POSITION_CHANGED moves the seek bar and time, while
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Radio131471AudioServiceReceiver class
 *
 * Receiver for UI updates from AudioService
 */
public class Radio131471AudioServiceReceiver
extends BroadcastReceiver {

	/**
	 * Set once at construction; every branch reads and writes this screen.
	 */
	final Radio131471 radio;

	public Radio131471AudioServiceReceiver(Radio131471 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service plays this activity's playlist, so playback of
		// another list leaves these controls alone.
		if (!radio.isPlaylistActive()) {
			return;
		}
		if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
			final int playerType = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
			// The STATE extra must name a PlayerState constant; Enum.valueOf throws on a null or
			// unknown name.
			switch(PlayerState.valueOf(state)) {
			case Preparing:
		     	// Preparing shows the upcoming track's text, switches to the playing buttons and
		     	// starts the position display from 0:00.
		     	if (radio.audioService != null) {
		     		radio.setTrackTitle(radio.audioService.getNowPlayingText());
		     	}
		     	Radio131471.setPlaying(radio, true);
		     	Radio131471.stopTimeBlinking(radio);
		     	if (radio.seekBar != null) {
		     		radio.seekBar.setProgress(0);
		     	}
		     	Radio131471.showTime(radio, "0:00");
				break;
			case Stopped:
				// Stopped resets the position through resetPosition rather than setting the seek
				// bar here.
				Radio131471.resetPosition(radio);
				Radio131471.setPlaying(radio, false);
				Radio131471.stopTimeBlinking(radio);
				// On stop the title is blanked, unless it already shows the no_track placeholder.
				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					radio.setTrackTitle("");
				}
				break;
			case Playing:
				radio.refreshNowPlaying();
		     	Radio131471.setPlaying(radio, true);
		     	Radio131471.stopTimeBlinking(radio);
				break;
			case Paused:
		     	// Paused is the only state that starts the time blinking; Preparing, Stopped and
		     	// Playing all stop it.
		     	Radio131471.setPlaying(radio, false);
		     	Radio131471.startTimeBlinking(radio);
				break;
			default:
				break;
			}
			// The rows are redrawn after every state change so their indicators follow the player.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
			if (radio.seekBar != null) {
				// The extra defaults to 0, and the same value drives both the bar and the time
				// text.
				int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(seekPosition);
		     	Radio131471.showTime(radio, Radio131471.formatTime(seekPosition));
			} else {
				// Without a seek bar only the time text follows the position.
				int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
		     	Radio131471.showTime(radio, Radio131471.formatTime(seekPosition));
			}
		} else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	     	final String nowPlayingText = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
	     	String displayText = nowPlayingText;
	     	// An empty text shows the no_track placeholder. A non-empty text that arrives while
	     	// stopped is blanked, unless the title already shows no_track.
	     	if (displayText == null || displayText.length() == 0) {
	     		displayText = radio.getString(R.string.no_track);
	     	} else {
	     		if (radio.audioService != null
	     				&& radio.audioService.getState()
	     				== PlayerState.Stopped
	     				&& radio.statusText != null
	     				&& !radio.statusText.equals(
	     						radio.getString(R.string.no_track))) {
	     			displayText = "";
	     		}
	     	}
	     	radio.setTrackTitle(displayText);
		} else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)) {
			// nothing to update on a track change
		} else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
			final String message = intent
					.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
			// An ERROR without a message leaves the current title alone.
			if (message != null) {
				radio.setTrackTitle(message);
			}
		}
	}

}
