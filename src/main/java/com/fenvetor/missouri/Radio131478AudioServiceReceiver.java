/*
 * Turns audio service broadcasts into view updates on a Radio131478 activity. onReceive first
 * checks that the service is playing the activity's playlist, then branches on the action string.
 * State changes drive the play buttons, the progress updater, the seek bar and the title, and then
 * redraw the list. Position changes move the seek bar and the time label, and now-playing text and
 * error messages replace the title. All work goes through the activity's fields and its static
 * helpers, so the activity reference given to the constructor is the only state involved.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Applies audio service broadcasts to the activity's views. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio131478AudioServiceReceiver
	extends BroadcastReceiver
{
	/**
	 * Activity whose audioService, seekBar and statusText fields and whose helpers every branch
	 * reads or writes; it is set once in the constructor.
	 */
	final Radio131478 radio;

	public Radio131478AudioServiceReceiver(Radio131478 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The action is matched against literal strings below; an action that matches none of
		// them, or any broadcast arriving while the guard is false, leaves the views untouched.
		String action = intent.getAction();

		// Handle audio broadcasts only for our playlist
		if (radio.isServicePlayingPlaylist())
		{
			int position = 0;
			if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
			{
				String newState = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
				intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
				// valueOf throws for a missing or unknown state name.
				PlayerState state = PlayerState.valueOf(newState);
				switch (state)
				{
					// A new track is loading. The title comes from the service, the buttons take
					// their playing form (true), and the progress updater is restarted so that the
					// seek bar and label start again from zero.
					case Preparing:
						// Set the track title
						if (radio.audioService != null)
						{
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						
						// Update the play buttons
						Radio131478.showPlayButtons(radio, true);
						
						// Restart progress updater
						Radio131478.restartProgress(radio);
						
						// Set the seek bar and time labels
						if (radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}
						Radio131478.showTimeText(radio, "0:00");
						break;
					// On stop, the buttons take their idle form (false) and the seek bar is reset
					// before the progress updater restarts.
					case Stopped:
						// Reset the seek bar and time labels
						Radio131478.resetSeekBar(radio);
						
						// Update the play buttons and restart the progress updater
						Radio131478.showPlayButtons(radio, false);
						Radio131478.restartProgress(radio);
						
						// Clear the track title
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
						{
							// The no-track placeholder is kept rather than blanked, so a stopped
							// player with no track still shows that text.
							radio.setTrackTitle("");
						}
						break;
					// refreshNowPlaying redraws the now-playing views from the service before the
					// buttons switch to their playing form.
					case Playing:
						radio.refreshNowPlaying();
						
						// Update the play buttons and restart the progress updater
						Radio131478.showPlayButtons(radio, true);
						Radio131478.restartProgress(radio);
						break;
					// Pause keeps the current position. restorePausedState is called instead of
					// restartProgress, so the time shown is not reset.
					case Paused:
						// Update the play buttons and pause the progress updater
						Radio131478.showPlayButtons(radio, false);
						radio.restorePausedState();
						break;
					default:
						break;
				}

				// Refresh the list
				BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
				if (baseAdapter != null)
				{
					// The list is redrawn after every state broadcast, even for states the switch
					// does not handle.
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
			{
				// The time label updates even when the seek bar has not been found.
				if (radio.seekBar != null)
				{
					// A missing SEEK_POSITION extra reads as 0, and the label is built from the
					// same value with formatTime.
					position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio131478.showTimeText(radio, Radio131478.formatTime(position));
				}
				else
				{
					position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					Radio131478.showTimeText(radio, Radio131478.formatTime(position));
				}
			}
			else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Example: an empty string becomes the no_track text. "Song" while the service is
				// Stopped and the title shows something other than no_track becomes "". "Song" in
				// any other state is shown as is.
				String nowPlaying = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
				// Empty text is replaced by the no-track placeholder. While the service is
				// stopped, other text blanks the title unless it already shows the placeholder.
				if (nowPlaying == null || nowPlaying.length() == 0)
				{
					nowPlaying = radio.getString(R.string.no_track);
				}
				else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
				{
					nowPlaying = "";
				}
				radio.setTrackTitle(nowPlaying);
			}
			else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes need no handling here
			}
			else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action))
			{
				// A broadcast with no ERROR_MESSAGE extra leaves the current title unchanged;
				// otherwise the message replaces the track title.
				String message = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
				if (message != null)
				{
					String trackTitle = message;
					radio.setTrackTitle(trackTitle);
				}
			}
		}
	}
}
