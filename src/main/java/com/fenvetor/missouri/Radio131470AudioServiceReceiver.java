/*
 * Translates AudioService broadcasts into Radio131470 UI changes. STATE_CHANGED maps the player
 * state onto the play/pause buttons, seek bar, time text, title and the time animation, then
 * redraws the list. POSITION_CHANGED moves the seek bar and time, NOW_PLAYING_TEXT_CHANGED sets
 * the title, and ERROR shows its message. The activity's cached views are read directly and each
 * is null-checked, while the Stopped case may fill in a missing seekBar by looking it up.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity's player controls from AudioService broadcasts. Every broadcast is ignored
 * unless the service is playing the activity's playlist.
 */
public class Radio131470AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields and helpers every branch reads and writes; it is fixed at
	 * construction.
	 */
	final Radio131470 activity;
	
	public Radio131470AudioServiceReceiver(Radio131470 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingOurPlaylist()) {
			if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
				intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlayerState name. valueOf throws for null or for any
				// other string.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
				case Preparing:
				{
					// A new track is about to start, so its text is shown, the buttons go to
					// playing, the animation stops and the position resets to 0:00.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The animation is stopped only when both the animator and the time view
					// exist, and the view is then made visible so the time stays on screen.
					if (activity.progressAnimator != null && activity.mCurrentTimeView != null) {
						activity.progressAnimator.stop();
						activity.mCurrentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				}
				case Stopped:
				{
					// Stopped is the only case that looks the seek bar up again when none is
					// cached, and it keeps the found view in activity.seekBar for later
					// broadcasts.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressAnimator != null && activity.mCurrentTimeView != null) {
						activity.progressAnimator.stop();
						activity.mCurrentTimeView.setVisibility(View.VISIBLE);
					}
					// Clears the title on stop unless it already shows the no_track placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				case Playing:
				{
					// Playing refreshes the shown track through updatePlaybackUi before switching
					// the buttons to the playing state.
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.progressAnimator != null && activity.mCurrentTimeView != null) {
						activity.progressAnimator.stop();
						activity.mCurrentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				}
				case Paused:
				{
					activity.updatePlayPauseButtons(false);
					// Paused starts the animator without the time-view check that stopping
					// requires.
					if (activity.progressAnimator != null) {
						activity.progressAnimator.start();
					}
					break;
				}
				default:
					break;
				}
				// The list is redrawn after every state change so row indicators follow the
				// player.
				BaseAdapter listAdapter = ((BaseAdapter)(activity.getListAdapter()));
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The SEEK_POSITION extra defaults to 0. It drives the seek bar, when one is
					// cached, and the time text.
					int position = intent.getIntExtra(
							"com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter
							.format(position));
				} else {
					// Without a seek bar only the time text follows the position.
					int position = intent.getIntExtra(
							"com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter
							.format(position));
				}
			} else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
				// Empty text shows the placeholder. While stopped, a title that already shows
				// something other than the placeholder is blanked instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)
					&& "com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
				// An ERROR without a message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
