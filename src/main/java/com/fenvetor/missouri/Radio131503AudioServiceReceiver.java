/*
 * Mirrors AudioService broadcasts onto Radio131503's title, play buttons, progress ticker, seek
 * bar, time text and list. STATE_CHANGED sets the buttons and ticker for each PlayerState and then
 * redraws the list. POSITION_CHANGED moves the bar and time, and NOW_PLAYING_TEXT_CHANGED rewrites
 * the title, using the no_track placeholder for empty text. ERROR puts its message in the title,
 * and TRACK_CHANGED is matched with no effect.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Acts only while the service plays this activity's playlist; broadcasts for other playlists are
 * dropped.
 */
public class Radio131503AudioServiceReceiver extends BroadcastReceiver {
    
	final Radio131503 activity;
	
	public Radio131503AudioServiceReceiver(final Radio131503 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
    	// The local copy lets every branch read the same final reference.
    	final Radio131503 activity = this.activity;
		if (activity.isPlayingPlaylist()) {
    		// With the constant first, a null action matches no branch.
    		if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
    			// valueOf throws on a missing or unknown state string.
    			final PlayerState newState = PlayerState.valueOf(intent.getStringExtra("com.fenvetor.missouri.extra.STATE"));
    			final int playerType = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
    			switch (newState) {
    			// The buttons show pause before audio starts, and the position resets to zero.
    			case Preparing:
    				if (activity.audioService != null) {
    					activity.setTrackTitle(activity.audioService.getNowPlayingText());
    				}
    				activity.updatePlayButtons(true);
    				activity.stopProgressTicker();
    				if (activity.seekBar != null) {
    					activity.seekBar.setProgress(0);
    				}
	    			activity.setTimeText("0:00");
    				break;
    			// Playing refreshes the playback UI from the activity before showing the playing
    			// buttons.
    			case Playing:
    				activity.refreshPlaybackUi();
    				activity.updatePlayButtons(true);
    				activity.stopProgressTicker();
    				break;
    			// The ticker runs while paused and stops while playing or stopped.
    			case Paused:
    				activity.updatePlayButtons(false);
    				activity.startProgressTicker();
    				break;
    			// resetProgress runs first; then the buttons and ticker switch to the stopped
    			// look.
    			case Stopped:
    				activity.resetProgress();
	    			activity.updatePlayButtons(false);
	    			activity.stopProgressTicker();
    				// Clears the title after a stop unless it is the "no track" placeholder.
    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    					activity.setTrackTitle("");
    				}
    				break;
    			default:
    				break;
    			}
    			// The list is redrawn after every state change, including ones that hit default.
    			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
    		} else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
    			if (activity.seekBar != null) {
    				// A missing position extra is read as 0 for both the bar and the time text.
    				final int pos = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
    				activity.seekBar.setProgress(pos);
    				activity.setTimeText(TimeFormatter.format(pos));
    			} else {
    				final int pos = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
    				activity.setTimeText(TimeFormatter.format(pos));
    			}
    		} else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			String nowPlayingText = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
    			// Example: null or "" becomes the no_track string, while "Song" arriving while
    			// Stopped with the title "Old" becomes "".
    			if (nowPlayingText == null || nowPlayingText.length() == 0) {
    				nowPlayingText = activity.getString(R.string.no_track);
    			} else {
    				// Text arriving after a stop is blanked, so a stale title does not reappear.
    				if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        				nowPlayingText = "";
        			}
    			}
    			activity.setTrackTitle(nowPlayingText);	
    		} else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)) {
    			
    		} else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
    			final String errorMessage = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
    			// A null message keeps the current title.
    			if (errorMessage != null) {
    				activity.setTrackTitle(errorMessage);
    			}
    		}
    	}
    }
}
