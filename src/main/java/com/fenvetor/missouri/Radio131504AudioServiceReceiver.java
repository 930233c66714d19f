/*
 * Updates the Radio131504 playback controls from the audio service's broadcasts, but only while
 * this screen's playlist is the one playing. A state change sets the buttons, title, seek bar,
 * time text and progress ticker for the new state, then redraws the list rows. Position changes
 * move the bar and the time, now playing changes set the title, and errors show their message. All
 * changes go straight into the activity's fields, and the ones that may be null are checked first.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives Intent messages from the AudioService
 */
public class Radio131504AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose fields this receiver writes; it is fixed at construction.
	 */
	final Radio131504 activity;
	
	public Radio131504AudioServiceReceiver(Radio131504 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts about another playlist are ignored entirely, so the controls reflect only
		// this screen's playlist.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) { //$NON-NLS-1$
				String state = intent.getStringExtra("com.fenvetor.missouri.extra.STATE"); //$NON-NLS-1$
				int playerType = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
				
				// valueOf throws NullPointerException when the STATE extra is missing, and
				// IllegalArgumentException for an unknown name.
				switch (PlayerState.valueOf(state)) {
				case Playing:
					Radio131504.hasSeekBar();
					Radio131504.isRadio();
					activity.refreshNowPlaying();
					activity.updatePlayPauseButtons(true);
					// Playing, Stopped and Preparing all stop the ticker that Paused starts and
					// show the time view; both must exist, since either may be null.
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// Looked up lazily because onStop clears the reference.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00"); //$NON-NLS-1$
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Cleared only when the title is not already the no-track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle(""); //$NON-NLS-1$
					}
					break;
				case Preparing:
					// The title comes from the service only when one is bound; without a service
					// the previous title stays.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00"); //$NON-NLS-1$
					break;
				// Like Stopped, Paused passes false to the buttons, but it starts the ticker
				// instead of stopping it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				// Any other state changes no control, but the rows below are still redrawn.
				default:
					break;
				}
				// Every state change redraws the rows so they match the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) { //$NON-NLS-1$
				// Without a seek bar the position still updates the time text.
				if (activity.seekBar != null) {
					// A missing position extra gives 0, which moves the bar to the start and shows
					// TimeFormatter's text for 0.
					final int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					Radio131504.isRadio();
					final int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { //$NON-NLS-1$
				Radio131504.showsNowPlayingText();
				// For example, text "A" arriving while the service is Stopped and the title shows
				// "B" is set as empty; if the title already shows the no-track text, "A" is shown.
				String nowPlaying = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT"); //$NON-NLS-1$
				// Empty text shows the no-track string. Non-empty text while stopped is blanked,
				// unless the title already shows no-track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))	{
					nowPlaying = ""; //$NON-NLS-1$ // clear when stopped
				}
				activity.setTrackTitle(nowPlaying);
			} else if (!"com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action) //$NON-NLS-1$
					&& "com.fenvetor.missouri.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
				String message = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE"); //$NON-NLS-1$
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
