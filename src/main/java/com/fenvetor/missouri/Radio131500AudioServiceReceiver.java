/*
 * Keeps the Radio131500 screen in step with the audio service. STATE_CHANGED sets the title,
 * play/pause buttons, progress ticker and seek bar for each PlayerState, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. All work goes through the activity's shared audioService, seekBar and statusText
 * fields and its helper methods. Every broadcast is first gated by isPlayingPlaylist.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio131500AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Screen updated by every branch. It is set once at construction.
	 */
	final Radio131500 radio;

	public Radio131500AudioServiceReceiver(Radio131500 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Broadcasts are ignored unless the service holds this activity's playlist, so events for
		// another playlist leave this screen alone.
		if (radio.isPlayingPlaylist())
		{
			if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
			{
				String sState = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
				intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
				// valueOf throws for a null or unknown state name, so STATE must be a PlayerState
				// constant name.
				PlayerState state = PlayerState.valueOf(sState);

				switch (state)
				{
				// Preparing, Stopped and Playing all start the progress ticker, and only Paused
				// stops it.
				case Preparing:
					if (radio.audioService != null)
					{
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}

					radio.updatePlayPauseButtons(true);
					radio.startProgressTicker();

					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}

					radio.setTimeText("0:00");
					break;

				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayPauseButtons(false);
					radio.startProgressTicker();

					// The title is cleared on Stopped unless it already shows the no_track
					// placeholder.
					if (radio.statusText != null &&
							!radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						radio.setTrackTitle("");
					}

					break;

				case Playing:
					radio.refreshPlayback();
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

				// The list is redrawn after every state change so the rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
			{
				if (radio.seekBar != null)
				{
					// SEEK_POSITION defaults to 0 when absent. The time text is set whether or not
					// the seek bar exists.
					int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);

					String sTime = TimeFormatter.format(position);
					radio.setTimeText(sTime);
				}
				else
				{
					int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					String sTime = TimeFormatter.format(position);
					radio.setTimeText(sTime);
				}
			}
			else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying =
						intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");

				// Empty text shows the no_track placeholder. While stopped, a new text blanks the
				// title unless it already shows no_track.
				if (nowPlaying == null || nowPlaying.length() == 0)
				{
					String title = radio.getString(R.string.no_track);
					nowPlaying = title;
				}
				else
				{
					if (radio.audioService != null)
					{
						if (radio.audioService.getState() == PlayerState.Stopped &&
								radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track)))
						{
							// Example: while stopped with the title "Song A", a new text "Song B"
							// yields "". If audioService is null, this check is skipped and "Song
							// B" is shown.
							nowPlaying = "";
						}
					}
				}

				radio.setTrackTitle(nowPlaying);
			}
			else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action))
			{
				String errorMessage =
						intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");

				// A null message keeps the current title.
				if (errorMessage != null)
				{
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
