/*
 * Applies the playlist manager's results to Radio131497. A loaded or expanded list replaces
 * activity.playlist and takes the activity's repeat and playlist modes. It is then pushed to
 * updateServicePlaylist and the list view, and handed to the bound service when that service was
 * following the old list. Loading also saves the list and updates the now-playing display, and a
 * failed load turns into an expand request. An expand result or an expand error ends the progress
 * display. The new list always comes from the static
 * Radio131497_PlaylistManager.getCurrentPlaylist, not from the intent.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Handles the results of this activity's LOAD, SAVE and EXPAND requests to the playlist
	 * manager.
	 */
	public class Radio131497PlaylistManagerReceiver extends BroadcastReceiver 
	{
		/**
		 * Activity whose playlist, service binding and views this receiver reads and replaces.
		 */
		final Radio131497 activity;
		
	    public Radio131497PlaylistManagerReceiver(Radio131497 activity) 
	    {
	    	super();
	    	this.activity = activity;
	    }

		@Override
		public void onReceive(Context context, Intent intent) 
		{
	        String action = intent.getAction();
	        if ("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	        {
	        	// Computed before activity.playlist is replaced, so the comparison is against the
	        	// old list.
	        	boolean isCurrent = (activity.audioService != null && (activity.audioService.getPlaylist() == null
	        			|| activity.audioService.getPlaylist().matches(activity.playlist)));
		    	// Both modes are read before the swap, so the new list carries the screen's
		    	// current settings rather than the ones it was stored with.
		    	RepeatMode repeatMode = activity.getRepeatMode();
		        PlaylistMode playlistMode = activity.getPlaylistMode();
	        	// The manager hands the playlist over through the static getCurrentPlaylist. Null
	        	// means nothing arrived, and nothing changes.
	        	Playlist loadedPlaylist = Radio131497_PlaylistManager.getCurrentPlaylist();
	        	if (loadedPlaylist != null) 	        	
	        	{
	        		activity.playlist = loadedPlaylist;

	        		activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
	        		activity.updateServicePlaylist(activity.playlist);
	        		activity.refreshList(activity.getListView());
                    // The loaded list is written back, with the repeat and playlist modes just
                    // applied.
                    activity.savePlaylist();	        		
	        		// isCurrent can only be true when audioService was non-null. Example: the
	        		// service and the activity both hold list A and B arrives, so the service
	        		// switches to B.
	        		if (isCurrent)
	        		{
		        		activity.audioService.setPlaylist(activity.playlist);
		        		activity.audioService.refresh();
	        		}
	        		
    		        activity.updateNowPlaying();
    		        // A paused service that is playing this list restarts progressUpdater, as the
    		        // Paused case of the audio service receiver does.
    		        if (activity.audioService != null && activity.isPlayingPlaylist()
    		        		&& activity.audioService.getState() == PlayerState.Paused)
    		        {
    		        	if (activity.progressUpdater != null)
    		        	{
    		        		activity.progressUpdater.start();
    		        	}
    		        }
	        	}
	        }
	        else if ("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
	        {
	        	// With no saved copy usable, the list is rebuilt from resources.
	        	activity.expandPlaylist();
	        }
	        else if ("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
	        {
	        	// This is the same test as the load branch, made before the reassignment.
	        	boolean isCurrent = (activity.audioService != null && (activity.audioService.getPlaylist() == null
	        			|| activity.audioService.getPlaylist().matches(activity.playlist)));
	        	RepeatMode repeatMode = activity.getRepeatMode();
		        PlaylistMode playlistMode = activity.getPlaylistMode();
	        	Playlist loadedPlaylist = Radio131497_PlaylistManager.getCurrentPlaylist();
	        	if (loadedPlaylist != null)
	        	{
	        		activity.playlist = loadedPlaylist;
	        		activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
	        		// An expanded list is neither saved nor followed by a now-playing update here.
	        		activity.updateServicePlaylist(activity.playlist);
	        		activity.refreshList(activity.getListView());
	        		if (isCurrent)
	        		{
		        		activity.audioService.setPlaylist(activity.playlist);
		        		activity.audioService.refresh();
	        		}
	        	}

	        	// The spinner is hidden even when no playlist arrived.
	        	activity.hideProgress();
	        }
	        else if ("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.ERROR".equals(action))
	        {
	            // A missing STATUS extra is ignored.
	            String strStatus = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
	            if (strStatus != null)
	            {
	            	// STATUS must be a PlaylistStatus name. Only ERROR_EXPANDING changes anything.
	            	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(strStatus);
	            	// An unknown name makes valueOf throw IllegalArgumentException out of
	            	// onReceive.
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
