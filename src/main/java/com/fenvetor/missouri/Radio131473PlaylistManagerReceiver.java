/*
 * Routes Radio131473_PlaylistManager broadcasts into the activity. Load and expand both read the
 * manager's static current playlist and copy the activity's repeat and shuffle modes onto it. That
 * playlist becomes activity.playlist, is synced with the service and is redrawn in the list. The
 * load path also saves it and refreshes the playback display. NOT_LOADED starts an expansion,
 * whose result later comes back here as EXPANDED or ERROR.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered between onStart and onStop. It applies the manager's load, expand and error results
 * to the activity.
 */
public class Radio131473PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Set once at construction. All handling goes through it.
	 */
	final Radio131473 activity;
	
	public Radio131473PlaylistManagerReceiver(Radio131473 activity)
	{
		this.activity = activity;
	}
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
        	// Evaluated before activity.playlist is replaced. The service is updated only if it
        	// had no playlist or held the old one.
        	boolean updateService = 
        		activity.audioService != null
        		&& (activity.audioService.getPlaylist() == null
        			|| activity.audioService.getPlaylist().matches(activity.playlist));
        	// Every load keeps the user's repeat mode.
        	RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
	    	Playlist loadedPlaylist = Radio131473_PlaylistManager.getCurrentPlaylist();
	    	// A null result leaves the activity, the list and the service as they were.
	    	if (loadedPlaylist != null)
	    	{
	    		activity.playlist = loadedPlaylist;
	    		activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(mode);
	        	activity.syncServicePlaylist(activity.playlist);
	    		activity.refreshList(activity.getListView());	    		
	    		// The loaded playlist is written back through the manager.
	    		activity.savePlaylist();
	    		if (updateService)
	    		{
		    		// A service that holds some other playlist is not reached here, so its
		    		// playback is not disturbed.
		    		activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.refresh();
	    		}
	    		activity.refreshPlaybackUi();
				// A service paused on this list makes the time blink, as the audio receiver does
				// for a Paused state.
				if (activity.audioService != null
		        	&& activity.isPlayingPlaylist()
		        	&& activity.audioService.getState() == PlayerState.Paused)
					activity.blinkCurrentTime();
	        }
    	}
    	else if ("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    	{
    		// With no saved playlist, it is built from the resources instead.
    		activity.expandPlaylist();
    	}
    	else if ("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    	{
        	// The same check as in the load branch, taken before activity.playlist is replaced.
        	boolean updateService = 
        		activity.audioService != null
        		&& (activity.audioService.getPlaylist() == null
        			|| activity.audioService.getPlaylist().matches(activity.playlist));
        	RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
	    	Playlist expandedPlaylist = Radio131473_PlaylistManager.getCurrentPlaylist();
	    	if (expandedPlaylist != null)
	    	{
	    		activity.playlist = expandedPlaylist;
	    		activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlaylistMode(mode);
	    		activity.syncServicePlaylist(activity.playlist);
	    		activity.refreshList(activity.getListView());
	    		if (updateService)
	    		{
		            activity.audioService.setPlaylist(activity.playlist);
		    		activity.audioService.refresh();
	    		}
			}
	    	// The spinner is hidden even when expansion produced no playlist.
	    	activity.hideProgress();
		}
		else if ("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			// Without a STATUS extra nothing happens. An unknown status name returns silently
			// through the catch below.
			if (status != null)
			{
				PlaylistStatus playlistStatus;
				try
				{
					playlistStatus = PlaylistStatus.valueOf(status);
				}
				catch (IllegalArgumentException e)
				{
					return;
				}
   				// Only ERROR_EXPANDING hides the spinner. Other statuses leave it as is.
   				switch (playlistStatus)
				{
				case ERROR_EXPANDING:
				    activity.hideProgress();
				    break;
   				default:
   					break;
				}
			}
		}
	}
}
