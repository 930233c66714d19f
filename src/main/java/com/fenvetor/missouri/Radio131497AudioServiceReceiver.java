/*
 * Mirrors the audio service's broadcasts on the Radio131497 screen. State changes set the
 * play/pause buttons, time display, seek bar and title, and position updates move the seek bar and
 * time text. Text and error broadcasts replace the title. All work goes through the activity's
 * shared fields (audioService, seekBar, progressUpdater, currentTimeView, statusText), and each
 * one is checked for null before use. isPlayingPlaylist is evaluated again on every broadcast, so
 * the gate follows the service as it changes lists.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

	/**
	 * Registered in onStart and removed in onStop, so it only touches views while the screen is
	 * started.
	 */
	public class Radio131497AudioServiceReceiver extends BroadcastReceiver 
	{
		/**
		 * Screen whose fields and views this receiver updates. It is fixed at construction.
		 */
		final Radio131497 activity;
		
		public Radio131497AudioServiceReceiver(Radio131497 activity) 
		{
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			// Broadcasts are ignored unless the service is playing this playlist, so another
			// list's progress never shows here.
			if (activity.isPlayingPlaylist())
			{
				if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
				{
					String stateText = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
					int pType = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
					// The STATE extra must be exactly a PlayerState name. A missing or unknown
					// value throws.
					PlayerState state = PlayerState.valueOf(stateText);
					switch (state)
					{
					// Playing stops progressUpdater and forces currentTimeView visible, and the
					// stop happens only when both exist. Paused does the opposite and starts the
					// updater.
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.currentTimeView != null)
						{
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
						
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null)
						{
							activity.progressUpdater.start();
						}
						break;
						
					// Preparing takes the title straight from the service and resets the position
					// to 0 and the time to 0:00 before any POSITION_CHANGED arrives.
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.currentTimeView != null)
						{
						    activity.progressUpdater.stop();
						    activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
						{					
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
						
					case Stopped:
						// onStop drops the seek bar, so onStart and this case look it up again.
						if (activity.seekBar == null)
						{
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null)
						{					
							activity.seekBar.setProgress(0);
						}
						// The time text is reset even when no seek bar view could be found.
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null && activity.currentTimeView != null)
						{
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is cleared on stop unless it already shows the no_track text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
						
					default:
						break;	
					}
					
					// Rows are redrawn so the playing marker follows the new state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
				{
					// A missing SEEK_POSITION extra reads as 0. Without a seek bar, only the time
					// text follows the position.
					if (activity.seekBar != null)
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
				else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String trackTitle = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
					// An empty text shows no_track. While stopped, any other title is blanked,
					// unless the screen already shows no_track.
					if (trackTitle == null || trackTitle.length() == 0)
					{
						trackTitle = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						trackTitle = "";
					}
					activity.setTrackTitle(trackTitle);
				}
				else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action))
				{
					// A null message leaves the title as it is.
					String strError = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
					if (strError != null)
					{
						activity.setTrackTitle(strError);
					}
				}
			}		
		}	
	}
