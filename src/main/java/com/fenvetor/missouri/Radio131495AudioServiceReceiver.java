/*
 * Mirrors the audio service's broadcasts on the Radio131495 screen, but only while
 * shouldShowPlayingState holds. STATE_CHANGED switches the play/pause buttons, the seek bar, the
 * time text and the timeBlinker on the current time, then redraws the list. POSITION_CHANGED moves
 * the seek bar and the time text, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the track title.
 * Paused starts the blinker, while Stopped, Preparing and Playing stop it and set the time view to
 * visible.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives information from the AudioService class.
 */
public class Radio131495AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views, service reference and timeBlinker are touched; it is fixed at
	 * construction.
	 */
	final Radio131495 activity;
	
	public Radio131495AudioServiceReceiver(Radio131495 activity)
	{
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	// Every broadcast is ignored unless the service is playing this activity's playlist.
    	if(activity.shouldShowPlayingState())
    	{
    		if("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
    		{
    			String stateName = 
    				intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
    			intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
    			// valueOf throws for a missing or unknown state name.
    			PlayerState newState = PlayerState.valueOf(stateName);
    			// A state without a case here skips the switch and still reaches the adapter
    			// redraw below.
    			switch(newState)
    			{
    			// On Stopped, the seek bar and time are reset, play is shown, and the time stops
    			// blinking while staying visible. The title is cleared unless it already shows
    			// no_track.
    			case Stopped:
    				// The seek bar is looked up again when the field is null, so Stopped can still
    				// reset a bar that was not yet cached.
    				if(activity.seekBar == null)
    					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    				if(activity.seekBar != null)
    					activity.seekBar.setProgress(0);
    				activity.setTimeText("0:00");
    				activity.updatePlayPauseButtons(false);
    				if(activity.timeBlinker != null && activity.currentTimeView != null)
    				{
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
    				if(activity.statusText != null && 
    				   !activity.statusText.equals(activity.getString(R.string.no_track)))
    					activity.setTrackTitle("");
    				break;
    			// Preparing shows the service's now-playing text as the title, or keeps the old
    			// title when no service is bound.
    			case Preparing:
    				if(activity.audioService != null)
    					activity.setTrackTitle(activity.audioService.getNowPlayingText());
    				activity.updatePlayPauseButtons(true);
    				// This is the same stop-and-show step as in Stopped, so a track that starts
    				// after a pause no longer blinks.
    				if(activity.timeBlinker != null && activity.currentTimeView != null)
    				{
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
    				if(activity.seekBar != null)
    					activity.seekBar.setProgress(0);
    				activity.setTimeText("0:00");
    				break;
    			case Playing:
    				activity.refreshNowPlaying();
    		    	activity.updatePlayPauseButtons(true);
    		    	if(activity.timeBlinker != null && activity.currentTimeView != null)
    		    	{
						activity.timeBlinker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
    		    	}
    				break;
    			// On Paused, the play button is shown and the time display blinks until another
    			// state arrives.
    			case Paused:
    				activity.updatePlayPauseButtons(false);
    		    	// Only the blinker's existence is checked; the time view is not needed to
    		    	// start it.
    		    	if(activity.timeBlinker != null)
    		    		activity.timeBlinker.start();
    				break;
    			}
    			// Redraws the list so the rows reflect the new player state.
    			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    	    	if(adapter != null)
    	    		adapter.notifyDataSetChanged();
    		}
    		else if("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
    		{
    			// The position is read in both branches. A missing SEEK_POSITION extra gives 0, so
    			// the time shows the formatted zero.
    			if(activity.seekBar != null)
    			{
	    	    	int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
    			}
    			else
    			{
	    	    	int position = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
    			}
    		}
    		else if("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    		{
    			String nowPlaying = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
    			// Empty text becomes no_track. While the service is stopped, a new text is blanked
    			// unless the title already reads no_track.
    			if(nowPlaying == null || nowPlaying.length() == 0)
    				nowPlaying = activity.getString(R.string.no_track);
    			else if(activity.audioService != null &&
    				activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null &&
    				!activity.statusText.equals(activity.getString(R.string.no_track)))
    			{
    				nowPlaying = "";
    			}

    			activity.setTrackTitle(nowPlaying);
    		}
    		else if(!"com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action) &&
    			"com.fenvetor.missouri.broadcast.ERROR".equals(action))
    		{
    			// A missing ERROR_MESSAGE leaves the title unchanged.
    			String msg = intent.getStringExtra(
    				"com.fenvetor.missouri.extra.ERROR_MESSAGE");
    			if(msg != null)
    				activity.setTrackTitle(msg);
    		}
    	}
    }    
}
