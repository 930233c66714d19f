/*
 * Applies Radio131495_PlaylistManager's results to the Radio131495 activity. LOADED and EXPANDED
 * fetch the manager's static current playlist and stamp it with the activity's repeat and play
 * modes. They install it through applyPlaylist and refreshList and hand it to the audio service
 * only when sameFolder was true before the swap. LOADED also saves the playlist, refreshes the
 * now-playing view and starts the time blink for a paused player. NOT_LOADED triggers
 * expandPlaylist, and an ERROR_EXPANDING status hides the progress indicator.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives information from the PlaylistManager class.
 */
public class Radio131495PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The activity updated by every branch; it is set in the constructor.
	 */
	final Radio131495 activity;
	
	public Radio131495PlaylistManagerReceiver(Radio131495 activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	if("com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    	{
    		// Compares the service's playlist with the activity's old playlist, before it is
    		// replaced below. A service with no playlist counts as a match.
    		boolean sameFolder = activity.audioService != null && 
			    (activity.audioService.getPlaylist() == null || 
				activity.audioService.getPlaylist().matches(
			    	activity.playlist));
    		
    		// A loaded playlist always gets the saved repeat mode and the current play mode.
    		RepeatMode repeatMode = activity.getRepeatMode();
    		PlaylistMode mode = activity.getPlayMode();
            Playlist playlist = Radio131495_PlaylistManager.getCurrentPlaylist();
			// A null playlist skips every update in this branch, including the paused-state blink.
			if(playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
   				// Saved again right after loading.
   				activity.savePlaylist();
				// sameFolder is false when audioService is null, so audioService is non-null
				// inside this block.
				if(sameFolder)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshNowPlaying();
				// Only a paused player on this activity's playlist starts the blinker; other
				// states leave it as it was.
				if(activity.audioService != null && 
					activity.shouldShowPlayingState() && 
					activity.audioService.getState() == PlayerState.Paused)
				{
					if(activity.timeBlinker != null)
						activity.timeBlinker.start();
				}
			}
    	}
		else if("com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With no saved playlist available, it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
    	else if("com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    	{
    		// This is the same check as in LOADED, made before activity.playlist is overwritten.
    		boolean sameFolder = activity.audioService != null && 
			    (activity.audioService.getPlaylist() == null || 
				activity.audioService.getPlaylist().matches(
			    	activity.playlist));
    		
    		RepeatMode repeatMode = activity.getRepeatMode();
    		PlaylistMode mode = activity.getPlayMode();
            Playlist playlist = Radio131495_PlaylistManager.getCurrentPlaylist();
			if(playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if(sameFolder)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager supplied no playlist.
			activity.hideProgress();
    	}
    	else if(!"com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
    		"com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName =
				intent.getStringExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			// A missing STATUS extra leaves everything unchanged.
			if(statusName != null)
			{
				// Only ERROR_EXPANDING triggers any action; valueOf throws for an unknown status
				// name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status)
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
