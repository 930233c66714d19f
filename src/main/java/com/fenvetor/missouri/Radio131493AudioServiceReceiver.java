/*
 * Mirrors audio service broadcasts into Radio131493. It mixes calls on the activity instance with
 * static Radio131493 helpers that take the activity as an argument. STATE_CHANGED picks the
 * controls, the ticker, the seek bar and the title for each PlayerState, then redraws the list.
 * POSITION_CHANGED moves the seek bar and the time text, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title. Only the activity reference is kept, so each broadcast is handled on its own.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio131493AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor and used without a null check on every broadcast.
	 */
	final Radio131493 activity;

	public Radio131493AudioServiceReceiver(Radio131493 audioActivity) {
		activity = audioActivity;
	}

	/**
	 * Updates titles, controls and time from audio service broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Only broadcasts about the playlist of this activity are shown
		if (activity.isPlayingPlaylist()) {
			if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {

				String stateName = intent
						.getStringExtra("com.fenvetor.missouri.extra.STATE");
				intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);

				// valueOf throws when the STATE extra is missing or is not a PlayerState name.
				switch (PlayerState.valueOf(stateName)) {
				// Shows the pause button and resets the seek bar and time to 0:00.
				case Preparing:
					// The title comes from the service, because the state broadcast carries no
					// text.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					Radio131493.showPlayControls(activity, true);
					Radio131493.startProgressTicker(activity);

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					Radio131493.showTimeText(activity, "0:00");
					break;
				case Stopped:
					Radio131493.resetPosition(activity);
					Radio131493.showPlayControls(activity, false);
					// Stopped starts the ticker like Preparing and Playing. Only Paused stops it.
					Radio131493.startProgressTicker(activity);

					// Clears the title unless it already shows no_track.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Radio131493.isExpanding();
					Radio131493.showsProgress();
					// Unlike Preparing, the seek bar keeps its position, so resuming after Paused
					// continues from where it stopped.
					activity.updateNowPlaying();
					Radio131493.showPlayControls(activity, true);
					Radio131493.startProgressTicker(activity);
					break;
				case Paused:
					Radio131493.showPlayControls(activity, false);
					Radio131493.stopProgressTicker(activity);
					break;
				default:
					break;
				}

				// Redraws after every state change so the row indicators follow.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// getListAdapter is null before the list is bound, and the cast fails for any
				// adapter that is not a BaseAdapter.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
				// The time text updates even while the seek bar is released.
				if (activity.seekBar != null) {
					// A missing extra reads as 0, which moves the bar back to its start.
					int position = intent.getIntExtra(
							"com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio131493.showTimeText(activity, Radio131493.formatTime(position));
				} else {
					Radio131493.showsProgress();
					int position = intent.getIntExtra(
							"com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					Radio131493.showTimeText(activity, Radio131493.formatTime(position));
				}
			} else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				Radio131493.showsNowPlayingText();

				String text = intent
						.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. While stopped, new text blanks the title
				// unless the title already shows no_track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					// For example, if the service is Stopped and the title shows an earlier song,
					// incoming text "Song B" becomes "". If audioService is null, the text is
					// shown as sent.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}

				activity.setTrackTitle(text);
			} else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)) {
				// NOP
			} else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
				// A null message keeps the existing title. An empty one clears it.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
