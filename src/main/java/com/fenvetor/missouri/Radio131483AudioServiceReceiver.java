/*
 * Turns audio service broadcasts into UI updates on a Radio131483 activity. State changes drive
 * the play/pause buttons, seek bar, time text, progress indicator and title. Position changes move
 * the seek bar and time text, and text or error broadcasts replace the title. The receiver reads
 * and writes the activity's package-visible fields directly (audioService, seekBar,
 * progressIndicator, currentTimeView, statusText). Any of these may be null, so each is checked
 * before use. After any state change, the list adapter is told its data changed.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered between onStart and onStop. Every broadcast is ignored unless the service is playing
 * the activity's playlist.
 */
public class Radio131483AudioServiceReceiver extends BroadcastReceiver
{
	final Radio131483 activity;
	
	public Radio131483AudioServiceReceiver(Radio131483 radio)
	{
		super();
		activity = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		boolean isPlayingCurrentList = activity.isPlayingCurrentPlaylist();
		if (!isPlayingCurrentList)
		{
			return;				
		}
		if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");							
			// valueOf throws if the STATE extra is missing or not a PlayerState name.
			PlayerState pstate = PlayerState.valueOf(stateName);
			intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
			switch (pstate)
			{
			// Preparing shows the title the service reports and puts the buttons in their playing
			// look (true). It then zeroes the seek bar and the time for the coming track.
			case Preparing:
				if (activity.audioService != null)
				{
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				// The indicator is stopped and the time view shown only when both exist; if either
				// is null, neither is touched.
				if (activity.currentTimeView != null && activity.progressIndicator != null)
				{
					activity.progressIndicator.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null)
				{
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				break;
			case Stopped:
				if (activity.seekBar == null)
				{
					// Stopped is the only case that looks up a missing seek bar. It caches the bar
					// on the activity, so later position updates can move it.
					activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null)
				{
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.currentTimeView != null && activity.progressIndicator != null)
				{						
					activity.progressIndicator.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}

				// On stop, the no_track placeholder is kept and any other title is cleared.
				if (activity.statusText == null || 
					activity.statusText.equals(activity.getString(R.string.no_track)))
				{
				}
				else 
				{
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				// Playing asks the activity to refresh its now-playing display, instead of reading
				// the service text directly as Preparing does.
				activity.refreshNowPlaying();
				activity.updatePlayPauseButtons(true);
				if (activity.currentTimeView != null && activity.progressIndicator != null)
				{
					activity.progressIndicator.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);							
				}
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				// Paused is the only state that starts the progress indicator. The other states
				// stop it and make the current time visible.
				if (activity.progressIndicator != null)
				{
					activity.progressIndicator.start();
				}
				break;
			default:
				break;
			}
			// Rows are redrawn after any state change so each row's state is current.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
		{
			if (activity.seekBar != null)
			{
				// The seek bar is updated only if it has already been looked up; the time text is
				// updated in both cases.
				int pos = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
				// A missing SEEK_POSITION extra reads as 0, which puts the bar back at its start.
				activity.seekBar.setProgress(pos);
				activity.setTimeText(TimeFormatter.format(pos));
			}
			else
			{
				// Without a seek bar, only the time text follows the position. The bar is not
				// looked up here, so it stays missing until a Stopped broadcast finds it.
				int pos = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(pos));
			}
		}
		else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String aText = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
			// Empty text becomes the no_track placeholder. While stopped, any other existing title
			// makes the new text blank.
			if (aText == null || aText.length() == 0)
			{
				aText = activity.getString(R.string.no_track);
			}
			else 
			{
				if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
				{
					if (activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						// Example: the player is stopped and the title shows "Song A", so an
						// incoming "Song B" becomes an empty title. If the title shows no_track
						// instead, "Song B" is shown as is.
						aText = "";
					}
				}
			}
			activity.setTrackTitle(aText);
		}
		else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action))
		{
			// Nothing to do when the track changes
		}
		else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action))
		{
			String type = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
			if (type != null)
			{
				// Any non-null message, even an empty one, replaces the title; a null message
				// leaves it as it was.
				activity.setTrackTitle(type);					
			}
		}
	}
}
