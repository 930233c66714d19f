/*
 * Turns AudioService broadcasts into Radio131473 screen updates. State changes drive the play
 * buttons, the time display and the list rows. Position updates move the seek bar and the time
 * label. Text and error broadcasts set the status line. Each branch reads the activity's fields at
 * the moment the broadcast arrives.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered between onStart and onStop. It mirrors the player broadcasts in the activity's
 * controls and status text.
 */
public class Radio131473AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once in the constructor. Every branch works only through this activity's fields and
	 * methods.
	 */
	final Radio131473 activity;
	
	public Radio131473AudioServiceReceiver(Radio131473 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist, so
		// events from another playlist never touch this screen.
		if (activity.isPlayingPlaylist())
		{
			if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
			{
				String value =
	    			intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
	    		// The player type is read and discarded, so every state is handled the same way
	    		// whatever its value.
	    		intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0); 
	    		// A missing or unknown state name is dropped silently. valueOf throws for unknown
	    		// names.
	    		if (value == null)
	    			return;
	    		PlayerState state;
	    		try
	    		{
	    			state = PlayerState.valueOf(value);
	    		}
	    		catch (IllegalArgumentException e)
	    		{
	    			return;
	    		}
	    		switch (state)
	    		{
	    		// Preparing shows the service text and resets the position to 0:00.
	    		case Preparing:
	    	        if (activity.audioService != null)
	    	        	activity.setStatusText(activity.audioService.getNowPlayingText());
		    		activity.updatePlayButtons(true);
		    		activity.showCurrentTime();
		    		if (activity.seekBar != null)
		    			activity.seekBar.setProgress(0);
		   	    	activity.setTimeText("0:00");
	    			break;
	    		case Playing:
					activity.refreshPlaybackUi();
		    		activity.updatePlayButtons(true);
		    		activity.showCurrentTime();
	    			break;
	    		case Paused:
	    			// Paused makes the time label blink instead of showing it steadily, and leaves
	    			// the seek bar where it is.
	    			activity.updatePlayButtons(false);
		    		activity.blinkCurrentTime();
	    			break;
	    		case Stopped:
	    			// Stopped sends the seek bar and time label back to the start before the time
	    			// is shown steadily again.
	    			activity.resetProgress();
		    		activity.updatePlayButtons(false);
		    		activity.showCurrentTime();
				    // Stopped clears the status, but leaves the no_track placeholder in place.
				    if (activity.statusText != null
				    	&& !activity.statusText.equals(activity.getString(R.string.no_track)))
				    			activity.setStatusText("");
	    	        break;
	    		default:
	    			break;
	    		}
	    		// The rows redraw after every state change so their indicators follow the player.
	    		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
			}
			else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
			{
				// Both branches show the same formatted position. Without a seek bar, only the
				// time label follows it.
				if (activity.seekBar != null)
	    		{
		    		// A missing position extra is treated as 0.
		    		int seekPosition = intent.getIntExtra(
		    				"com.fenvetor.missouri.extra.SEEK_POSITION",0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
	    		}
	    		else
				{
		    		int seekPosition = intent.getIntExtra(
		    				"com.fenvetor.missouri.extra.SEEK_POSITION",0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
                String nowPlaying = 
                    intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. While stopped, any other status is
                // replaced by an empty string.
                if (nowPlaying == null || nowPlaying.length() == 0)
                	nowPlaying = activity.getString(R.string.no_track);
                else if (activity.audioService != null
            		&& activity.audioService.getState() == PlayerState.Stopped)
                {
                	// Example: stopped with status "Song" and new text "Next" sets an empty
                	// status. Stopped while the status is the no_track placeholder sets "Next".
                	if (activity.statusText != null
            			&& !activity.statusText.equals(activity.getString(R.string.no_track)))
        				nowPlaying = "";
    	        }
				activity.setStatusText(nowPlaying);
			}
			else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action))
			{
				// track changes need no handling here
			}
			else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action))
			{
				String alertMessage = 
					intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
				// A null message leaves the current status text as it was.
				if (alertMessage != null)
				{
		  			activity.setStatusText(alertMessage);
				}
			}
		}
	}
}
