/*
 * Handles Radio131483 playlist manager broadcasts. A loaded or expanded list from
 * Radio131483_PlaylistManager.getCurrentPlaylist() replaces the activity's playlist and keeps the
 * activity's repeat and playlist modes. It is then passed to syncServicePlaylist and redrawn. The
 * audio service gets it only when the service was holding the old list or no list. A failed load
 * calls expandPlaylist. An expansion result, or an ERROR with status ERROR_EXPANDING, hides the
 * refresh progress.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results while the activity is started. Loaded and expanded lists
 * replace the activity's playlist.
 */
public class Radio131483PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio131483 activity;
	
	public Radio131483PlaylistManagerReceiver(Radio131483 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The list has been loaded. If the audioService is running,
			// the list may have changed since last time. Get the new one.				
			boolean isPlayingCurrentList = activity.audioService != null 
				&& (activity.audioService.getPlaylist() == null 
				|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode rMode = activity.getRepeatMode(); // don't lose this setting
			PlaylistMode pMode = activity.getPlaylistMode(); // or this one
			Playlist newPlaylist = Radio131483_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's list and the service untouched.
			if (newPlaylist != null)
			{
				// isPlayingCurrentList was computed against the old activity.playlist, so it must
				// stay above this assignment. A service holding no playlist counts as playing this
				// one.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(rMode);
				activity.playlist.setPlaylistMode(pMode);
				activity.syncServicePlaylist(activity.playlist);

				// Both paths refresh the list and save it; the second also hands the new list to
				// the service.
				if (activity.audioService == null || !isPlayingCurrentList)
				{
					activity.updateListView(activity.getListView());
					activity.savePlaylist();
				}
				else
				{
					activity.updateListView(activity.getListView());
					activity.savePlaylist();
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();

				}
				activity.refreshNowPlaying();
				// A paused service on this list gets its progress indicator started here. A
				// playlist load does not pass through the audio receiver's Paused state handler.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist())
				{
					PlayerState pState = activity.audioService.getState();
					if (pState == PlayerState.Paused)
					{
						if (activity.progressIndicator != null)
						{
							activity.progressIndicator.start();
						}
					}
				}
			} // if received list is not null
		}
		else if ("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved list could be loaded, so it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the list is saved
		}
		else if ("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The list has been expanded from the assets list. Otherwise, it's
			// handled much like loading the playlist.
			boolean isPlayingCurrentList = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null 
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode rMode = activity.getRepeatMode(); // don't lose this setting
			PlaylistMode pMode = activity.getPlaylistMode(); // or this one
			Playlist newPlaylist = Radio131483_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(rMode);
				activity.playlist.setPlaylistMode(pMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				// Unlike the load path, the expanded list is not saved here and the now-playing
				// display is not refreshed.
				if (isPlayingCurrentList)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs whether or not a playlist came back, so the refresh progress is always hidden
			// after an expansion result.
			activity.hideRefreshProgress();
		}
		else if ("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws on a STATUS value that is not a PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status)
				{
				// Only ERROR_EXPANDING ends the refresh; other statuses change nothing on screen.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
