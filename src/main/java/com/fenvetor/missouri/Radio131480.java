/*
 * An Android list screen for one fixed radio playlist: it shows the tracks, drives a separately
 * running audio service through start-service intents, and reflects that service's state in the
 * title, time, seek bar and play/pause buttons. The playlist is either built at once from resource
 * arrays or obtained from a background playlist manager service, which loads a saved copy or
 * expands one and hands it back through a static getter plus a broadcast that
 * PlaylistManagerReceiver acts on. onStart binds the audio service and registers three receivers,
 * and onStop saves the list, unbinds and unregisters them, so the two must stay paired. Broadcasts
 * from the audio service change the screen only while the service is playing a list that matches
 * this one. The track-info dialog state is written to and read back from the instance state, so a
 * running lookup or an open dialog survives recreation.
 */
package com.fenvetor.missouri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the play, pause and stop buttons and for the prev,
 * next, shuffle and repeat views dispatched in onClick.
 */
public class Radio131480 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids for showDialog: 0 for the about box, with 2 and 3 declared further down for track
	 * info and its progress dialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Context menu group ids. onCreateContextMenu stores one of these as the group and the list
	 * row as the item id, and onContextItemSelected switches on the group, so each value must
	 * differ from the others in this set.
	 */
	private static final int CONTEXT_MENU_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_SET_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_LATER = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_RESET_POSITION = 18;
	private static final int CONTEXT_MENU_DELETE = 19;
	/**
	 * Action strings for intents sent to the playlist manager service; the load, save and expand
	 * intents are built in loadPlaylist, savePlaylist and expandPlaylist.
	 */
	private static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.fenvetor.missouri.Radio131480.PlaylistManager.action.LOAD";
	/**
	 * The same file name goes with every load, save and expand request, so all three refer to one
	 * stored copy of the list.
	 */
	private static final String PLAYLIST_FILENAME = "Radio131480_playlist.json";
	private static final String PLAYLIST_MANAGER_ACTION_SAVE = "com.fenvetor.missouri.Radio131480.PlaylistManager.action.SAVE";
	private static final String PLAYLIST_MANAGER_ACTION_EXPAND = "com.fenvetor.missouri.Radio131480.PlaylistManager.action.EXPAND";
	/**
	 * Broadcast actions that PlaylistManagerReceiver is registered for in onStart; they must equal
	 * the actions the manager sends, or the receiver never fires.
	 */
	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED = "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED = "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED = "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED = "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_MANAGER_BROADCAST_ERROR = "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.ERROR";
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static boolean enabled = true;
	/**
	 * One styler shared by every instance; onCreate asks it for the "list" style when setting up
	 * the action bar.
	 */
	private static ActionBarStyler styler = new ActionBarStyler();
	/**
	 * -1 marks a theme id not yet resolved; onCreate fills it in once from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * The list this screen shows; it is replaced whole when the playlist manager reports a loaded
	 * or expanded list.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * The single metadata lookup in flight for the track-info dialog; postTrackInfo clears it when
	 * a result arrives and onDestroy cancels it.
	 */
	MetadataTask metadataTask;
	private View trackInfoView;
	/**
	 * The bound audio service, or null before the connection is made and after onDestroy; nearly
	 * every control path checks it for null first.
	 */
	AudioService audioService;
	/**
	 * The bound cache service; when it is null, download and delete requests fall back to starting
	 * the cache service with an intent.
	 */
	AudioCacheService cacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * serviceConnected and binding together stop bindService from running twice: onStart binds
	 * only when both are false, and onStop clears both after unbinding.
	 */
	boolean serviceReady;
	boolean serviceConnected = false;
	private boolean binding = false;
	/**
	 * Feature switches that gate the context menu entries and the share action provider; as
	 * initialised here, share is offered and the ringtone, notification, alarm and share-provider
	 * paths are not.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	private TextView titleView;
	TextView timeView;
	SeekBar seekBar;
	boolean started = false;
	/**
	 * The last text passed to setTrackTitle. It is kept even when the title view is missing, saved
	 * in instance state, and compared with the no_track string to decide whether a stopped player
	 * clears the title.
	 */
	String statusText;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from metadata
	 * callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private CacheRefreshTask131480 backgroundTask;
	CacheRefreshTask131480 pendingRequest;

	private int rotation = -1;
	/**
	 * True only when the activity was created without saved state; updateList uses it to start the
	 * first track once and then clears it.
	 */
	boolean initialLoad;
	/**
	 * Set when the activity is being recreated for a configuration change and cleared again in
	 * onPause.
	 */
	private boolean retainingConfig;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Whether the list comes from the playlist manager rather than straight from resources; it
	 * decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps its refresh item; saved in instance state so a recreated
	 * activity builds the same menu.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * A spinner request made before the options menu existed; onCreateOptionsMenu shows the
	 * spinner once refreshItem is found.
	 */
	private boolean progressPending;

	/**
	 * Scroll state captured in onRestoreInstanceState and applied once in onResume, after which it
	 * is cleared.
	 */
	private Parcelable listState;
	private ImageView imageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Added to every adapter row position to get a playlist index, in list clicks as well as in
	 * both context menu callbacks.
	 */
	private int listOffset;
	// track info dialog state, saved and restored with the instance state
	AudioItem pendingItem;
	String trackTitle;
	String trackAlbum;
	boolean showingTrackInfo;
	String trackArtist;
	String trackYear;
	/**
	 * Vertical scroll of the track-info description, captured in onSaveInstanceState while the
	 * dialog is showing.
	 */
	int scrollY;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Volatile because metadata callbacks may touch it off the UI thread. isNewTrack compares a
	 * stream URI with it, and it is saved and restored under its own bundle key.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Turns audio service broadcasts into UI updates. Every action is ignored unless the service's
	 * playlist matches this activity's, so playback started from another list leaves this screen
	 * alone.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
	    final com.fenvetor.missouri.Radio131480 activity;

	    public AudioServiceReceiver(final com.fenvetor.missouri.Radio131480 activity)
	    {
	        super();
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(final Context context, final Intent intent)
	    {
	        final String action = intent.getAction();

	        if(this.activity.isPlayingThisList())
	        {
	            if("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
	            {
	                final String state = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
	                final int playerType = intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);

	                // The state extra must hold the name of a PlayerState constant; a missing
	                // extra makes valueOf throw instead of falling to the default branch.
	                switch
	                (
	                    PlayerState.valueOf(state)
	                )
	                {
	                    case Preparing :
	                        // Preparing a track shows the pause button and rewinds the seek bar
	                        // and time to zero before any position broadcast arrives.
	                        if(this.activity.audioService != null)
	                        {
	                        	this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
	                        }
	                        this.activity.setPlayPauseVisible(true);
		                    this.activity.stopTicker();
		                    if(this.activity.seekBar != null)
		                    {
		                    	this.activity.seekBar.setProgress(0);
		                    }
		                    this.activity.setTimeText("0:00");
	                        break;
	                    case Stopped :
	                    	this.activity.resetProgress();
	                    	this.activity.setPlayPauseVisible(false);
		                    this.activity.stopTicker();
		                    // The title is cleared on stop unless it already reads no_track, so
		                    // that message stays on screen after a stop.
		                    if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
		                    {
	                    		this.activity.setTrackTitle("");
		                    }
	                        break;
	                    case Playing :
	                        // updateControls reads the position back from the service and, while
	                        // it is playing, schedules the once-a-second progress update.
	                        this.activity.updateControls();
	                        this.activity.setPlayPauseVisible(true);
		                    this.activity.stopTicker();
	                        break;
	                    case Paused :
	                    	this.activity.setPlayPauseVisible(false);
		                    // Pausing starts the ticker and makes the time view visible, which is
		                    // the only place this receiver starts it.
		                    this.activity.startTicker();
	                        break;
	                    default :
	                        break;
	                }
	                // The adapter is told to redraw after each state change so row indicators
	                // follow the new player state.
	                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
	                if(adapter != null)
	                {
	                	adapter.notifyDataSetChanged();
	                }
	            }
	            else if("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
	            {
	                if(this.activity.seekBar != null)
	                {
	                    // The position extra defaults to 0 when absent; the time text updates even
	                    // if the seek bar has not been found yet.
	                    final int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);

	                    this.activity.seekBar.setProgress(seekPosition);
	                    this.activity.setTimeText(TimeFormatter.format(seekPosition));
	                }
	                else
	                {
	                    final int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);

	                    this.activity.setTimeText(TimeFormatter.format(seekPosition));
	                }
	            }
	            else if("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	            {
		            String nowPlaying = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
	
		            // An empty text becomes no_track. A non-empty text is blanked when the service
		            // is stopped and the title is not already no_track, so a stopped player shows
		            // an empty title rather than the old track name.
		            if(nowPlaying == null || nowPlaying.length() == 0)
		            {
		            	nowPlaying = this.activity.getString(R.string.no_track);
		            }
		            else if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
		            {
		            	nowPlaying = "";
		            }
		            this.activity.setTrackTitle(nowPlaying);
	            }
	            else if("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action))
	            {
	            	// nothing to do
	            }
	            else if("com.fenvetor.missouri.broadcast.ERROR".equals(action))
	            {
	                final String message = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");

	                // Error messages replace the track title only when the broadcast carries one.
	                if(message != null)
	                {
	                	this.activity.setTrackTitle(message);
	                }
	            }
	        }
	    }
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
	    Radio131480 activity;

	    @Override
	    public void onReceive(final Context context, final Intent intent)
	    {
	    }
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
	    final com.fenvetor.missouri.Radio131480 activity;

	    public SetRingtoneReceiver(final com.fenvetor.missouri.Radio131480 activity)
	    {
	        super();
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(final Context context, final Intent intent)
	    {
	        final String action = intent.getAction();

	        if("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
	        {
	        }
	        else if("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
	        {
	        }
	    }
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this list to the service before sending the play action, so the service plays
	 * this list from its current index, or from 0 with no playlist. Pause and stop are sent
	 * straight to the service.
	 */
	@Override
	public void onClick(final View view)
	{
		if(view != null)
		{
			int id = view.getId();
			
			if(id == R.id.play)
			{
				if(this.audioService != null)
				{
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			}
			else if(id == R.id.pause)
			{
				if(this.audioService != null)
				{
					final Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if(id == R.id.stop)
			{
				if(this.audioService != null)
				{
					final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if(id == R.id.prev)
			{
				// While the service plays this list, prev and next go to the service. Otherwise
				// only the local current index moves and the rows redraw, and nothing starts
				// playing.
				if(this.isPlayingThisList())
				{
					final Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				else if(this.playlist != null)
				{
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next)
			{
				if(this.isPlayingThisList())
				{
					final Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				else if(this.playlist != null)
				{
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles between SEQUENTIAL and SHUFFLE from the mode reported by
				// getPlaylistMode and shows a toast naming the new state.
				PlaylistMode playlistMode = this.getPlaylistMode();
				if(playlistMode == PlaylistMode.SEQUENTIAL)
				{
					this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box)
			{	
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS and back to OFF, starting
				// from the mode saved in preferences.
				RepeatMode repeatMode = this.getRepeatMode();
				switch(repeatMode)
				{
					case OFF :
						this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected
	(
		final android.view.MenuItem menuItem
	)
	{
		// the context menu is for playlist item rows
		int position = menuItem.getItemId();
		// Item id -1 carries no row, so such items go to the superclass unchanged.
		if(position == -1)
		{
			return super.onContextItemSelected(menuItem);
		}
		// The item id is the adapter row, so the offset is added to get the playlist index; row 3
		// with listOffset 2 gives index 5.
		position += this.listOffset;
		switch
		(
			menuItem.getGroupId()
		)
		{
			case CONTEXT_MENU_SHARE :
				if(this.shareEnabled)
				{
					
					Intent shareIntent = null;
					
					if(this.playlist != null)
					{
						final AudioItem item = this.playlist.getItem(position);
						if(item != null)
						{
							// describeItem builds the share text from the item's own fields; when
							// that comes back empty, the theme name is shared instead.
							String message = this.describeItem(item);
							if(message.length() == 0)
							{
								message = this.getString(R.string.listening_to, ActionBarHelper.getThemeName(this, this.themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(shareIntent != null)
					{
						this.startActivity(shareIntent);
					}
				}
				break;

			case CONTEXT_MENU_SET_RINGTONE :
				// Each ringtone-type entry acts only while its feature switch is on, even if the
				// entry somehow appears in the menu.
				if(this.ringtoneEnabled)
				{
					this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case CONTEXT_MENU_SET_NOTIFICATION_SOUND :
				if(this.notificationEnabled)
				{
					this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXT_MENU_SET_ALARM_SOUND :
				if(this.alarmEnabled)
				{
					this.setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case CONTEXT_MENU_PLAY :
				// Play and resume both go through playTrack, which hands the list to the service
				// and starts the chosen index.
				this.playTrack(position);
				break;

			case CONTEXT_MENU_RESUME :
				this.playTrack(position);
				break;

			// Pause acts only when the row is the current track of the list the service is
			// playing. Autoplay is turned off first so the service stays paused.
			case CONTEXT_MENU_PAUSE :
				if(this.audioService != null)
				{
					boolean thisList = false;
					if(this.playlist != null)
					{
						final Playlist currentPlaylist = this.audioService.getPlaylist();
						thisList = this.playlist.matches(currentPlaylist);
						if(thisList && this.playlist.isCurrentIndex(position))
						{
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							final Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
							this.startService(intent);
						}
					}
				}
				break;

			// Stop follows the same rule as pause: only the current track of this list, with
			// autoplay turned off before the stop action is sent.
			case CONTEXT_MENU_STOP :
				if(this.audioService != null)
				{
					boolean thisList = false;
					if(this.playlist != null)
					{
						final Playlist currentPlaylist = this.audioService.getPlaylist();
						thisList = this.playlist.matches(currentPlaylist);
						if(thisList && this.playlist.isCurrentIndex(position))
						{
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
							this.startService(intent);
						}
					}
				}
				break;

			// For the current track of the playing list, the service resets its own position and
			// the cache progress is zeroed. For any other row only the cache progress is zeroed,
			// which needs the cache service. The rows redraw only when one of these ran.
			case CONTEXT_MENU_RESET_POSITION :
				if(this.audioService != null)
				{
					boolean handledRemotely = false;
					if(this.playlist != null)
					{
						final Playlist currentPlaylist = this.audioService.getPlaylist();
						boolean thisList = this.playlist.matches(currentPlaylist);
						if(thisList && this.playlist.isCurrentIndex(position))
						{
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.audioService.resetPosition();
							handledRemotely = true;
							if(this.cacheService != null)
							{
								this.cacheService.setProgress(this.playlist.getItem(position).getUri(), 0);
							}
						}
						else if(this.cacheService != null)
						{
							this.cacheService.setProgress(this.playlist.getItem(position).getUri(), 0);
							handledRemotely = true;
						}
					}
					if(handledRemotely)
					{
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			// The chosen item is kept in pendingItem and the progress dialog is shown;
			// onPrepareDialog for that dialog starts the actual lookup.
			case CONTEXT_MENU_TRACK_INFO :
				if(this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(position);
					if(item != null)
					{
						// Retrieve and display metadata
						item.getType().isLive();
						this.pendingItem = item;
						this.showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
				
			// Only downloadable, non-live items are queued. The bound cache service is used when
			// present, otherwise the cache service is started with an intent whose AUTOPLAY extra
			// is true here and false for download-later.
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY :
				if(this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(position);
					if(item != null)
					{
						if(item.isDownloadable())
						{
							PlaylistItemType itemType = item.getType();
							if(!itemType.isLive())
							{
								if(this.cacheService != null)
								{
									this.cacheService.download(item.getUri(), false, true);
								}
								else
								{
									final Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
									intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
									this.startService(intent);
								}
							}
						}
					}
				}
				break;
				
			case CONTEXT_MENU_DOWNLOAD_LATER :
				if(this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(position);
					if(item != null)
					{
						if(item.isDownloadable())
						{
							PlaylistItemType itemType = item.getType();
							if(!itemType.isLive())
							{
								if(this.cacheService != null)
								{
									this.cacheService.download(item.getUri(), false, false);
								}
								else
								{
									final Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
									intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
									this.startService(intent);
								}
							}
						}
					}
				}
				break;
				
			// A download can be cancelled only through the bound cache service; without it,
			// nothing is sent.
			case CONTEXT_MENU_CANCEL_DOWNLOAD :
				if(this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(position);
					if(item != null)
					{
						if(this.cacheService != null)
						{
							this.cacheService.cancelDownload(item.getUri());
						}
					}
				}
				break;
				
			// Delete uses the bound cache service when present and otherwise starts the cache
			// service with a DELETE intent naming the item's URI.
			case CONTEXT_MENU_DELETE :
				if(this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(position);
					if(item != null)
					{
						if(this.cacheService != null)
						{
							this.cacheService.deleteItem(item.getUri());
						}
						else
						{
							Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
							this.startService(intent);
						}
					}
				}
				break;
				
			default :
				return super.onContextItemSelected(menuItem);
		}
		// Every known group returns true here, even when its checks let it do nothing.
		return true;
	}

	@Override
	public void onCreate
	(
		final Bundle bundle
	)
	{
		super.onCreate(bundle);
		this.setContentView(R.layout.audio_list);
		// The stub is inflated with the radio controls layout. An inflated id of -1 leaves the
		// layout root's own id unchanged, so the controls keep the ids that later lookups use.
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if(stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if(controls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				// override applied title color
				TextView titleText = (TextView)controls.findViewById(R.id.track_title);
				
				if(titleText != null)
				{
					try
					{
						// A color that fails to parse leaves the title text with its default
						// color.
						titleText.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch(IllegalArgumentException e)
					{
						// keep the default color
					}
				}
			}
		}
		// The three transport buttons are looked up once and routed to onClick;
		// setPlayPauseVisible looks them up again if these fields are still null.
		if(this.playButton == null)
		{
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if(this.playButton != null)
		{
			this.playButton.setOnClickListener(this);
		}
		if(this.pauseButton == null)
		{
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if(this.pauseButton != null)
		{
			this.pauseButton.setOnClickListener(this);
		}
		if(this.stopButton == null)
		{
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}
		if(this.stopButton != null)
		{
			this.stopButton.setOnClickListener(this);
		}
		
		if(this.themeId == -1)
		{
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, styler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		final ListView listView = this.getListView();

		// Registering the list view makes a long press on a row call onCreateContextMenu.
		this.registerForContextMenu(listView);

		View frostingView = this.findViewById(R.id.background_frosting);
		
		if(frostingView != null)
		{
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		
		boolean restoredTrackInfo = false;

		// Restores the track-info dialog state written by onSaveInstanceState. restoredTrackInfo
		// is true when a lookup was pending or the dialog was showing, and onCreate then passes a
		// max age of 0 instead of 24 hours to the load request.
		if(bundle != null)
		{
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = bundle.getString("LastBad7Html");
			String logMsg = "got mLastBad7Html: " + this.lastBadHtml;
			this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			if(this.pendingItem != null)
			{
				restoredTrackInfo = true;
			}
			else if(this.showingTrackInfo)
			{
				restoredTrackInfo = true;
			}
			this.trackTitle = bundle.getString("TrackInfoTitle");
			this.trackAlbum = bundle.getString("TrackInfoAlbum");
			this.trackArtist = bundle.getString("TrackInfoArtist");
			this.trackYear = bundle.getString("TrackInfoYear");
			this.trackShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackDescription = bundle.getString("TrackInfoDescription");
			this.scrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if(this.statusText != null)
			{
				this.setTrackTitle(this.statusText);
			}
			this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		
		// Only a creation without saved state may autoplay the first track in updateList.
		this.initialLoad = bundle == null; // first run

		// When the manager is idle the list is either requested from it or built at once. While it
		// is already loading or expanding, a new request is skipped and its result arrives through
		// PlaylistManagerReceiver.
		if(!Radio131480_PlaylistManager.isLoadingOrExpanding(this))
		{
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio131480_track_types, R.array.Radio131480_track_files);
			if(this.playlistExpandable)
			{
				// use playlist manager to expand the playlist in a background thread
				this.needRefreshAction = true;
				// 86,400,000 ms is 24 × 60 × 60 × 1000, a day. The load request carries this as
				// its maximum-age extra.
				final long maxAge = (this.showingTrackInfo || restoredTrackInfo) ? 0L : 86400000L; // 24 hours
				this.loadPlaylist(maxAge);
			}
			else
			{
				// build the playlist directly from the resources
				this.playlist = new PlaylistExpander(this).setFolder("Radio131480/radio_playlist_515082_504518_131480").setResources(this, R.array.Radio131480_track_files, R.array.Radio131480_track_titles, R.array.Radio131480_track_descriptions, R.array.Radio131480_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.updateList(listView);
			}
		}
		else
		{
			// A recreated activity already restored playlistExpandable and needRefreshAction from
			// the bundle, so they are computed here only on a first run.
			if(bundle == null)
			{
				// only need to check on first run
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio131480_track_types, R.array.Radio131480_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if(Radio131480_PlaylistManager.isExpanding(this))
			{
				this.showProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		
		// The display rotation is recorded at creation.
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if(display != null)
		{
			this.rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu
	(
		final ContextMenu menu,
		final View view,
		final ContextMenu.ContextMenuInfo menuInfo
	)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The menu item ids are adapter rows, not playlist indexes; onContextItemSelected adds
		// listOffset back. The track-info entry is added only when the row resolves to an item.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int position = info.position + this.listOffset;

		if(this.playlist != null && this.playlist.isValidIndex(position))
		{
			AudioItem item = this.playlist.getItem(position);
			// the selected row is passed as the item id of the menu entries
			if(item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				final int groupId = CONTEXT_MENU_TRACK_INFO;
				menu.add(groupId, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry additionally requires telephony hardware, as reported by
			// hasPhone.
			if(this.ringtoneEnabled && this.hasPhone())
			{
				menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(this.notificationEnabled)
			{
				menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(this.alarmEnabled)
			{
				menu.add(CONTEXT_MENU_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(this.shareEnabled)
			{
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * showDialog creates each dialog once and reuses it, so onCreateDialog only builds the view
	 * and listeners while onPrepareDialog fills in the data each time. trackInfoView is kept for
	 * onPrepareDialog and onSaveInstanceState.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog
	(
		final int id
	)
	{
		Dialog dialog = null;

		switch(id)
		{
			case DIALOG_ABOUT :
				dialog = DialogFactory.create(this);
				break;
				
			case DIALOG_TRACK_INFO :
				LayoutInflater factory = LayoutInflater.from(this);
				this.trackInfoView = factory.inflate(com.fenvetor.missouri.R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener131480(this))
					.setOnCancelListener(new TrackInfoCancelListener131480(this))
					.create();
				break;
				
			case DIALOG_GETTING_TRACK_INFO :
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener131480(this));
				dialog = progressDialog;
				break;
				
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	/**
	 * The share item is wired to a share provider or removed. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested before the menu existed is shown now that
	 * refreshItem is known.
	 */
	@Override
	public boolean onCreateOptionsMenu
	(
		final Menu menu
	)
	{
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if(this.shareProviderEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if(provider != null)
				{
					provider.setHistoryFileName("share_history.xml");
					provider.setShareIntent(this.createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if(this.needRefreshAction)
		{
			this.refreshItem = menu.findItem(R.id.refresh);
			if(this.progressPending)
			{
				this.showProgress();
			}
		}
		else
		{
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata lookup, drops the service reference and clears the image drawables.
	 * Saving the playlist is left to onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		// PlaylistManager save is done in onStop
		AudioService service = this.audioService;

		if(this.metadataTask != null)
		{
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.pendingItem = null;

		this.audioService = null;

		if(imageView != null)
		{
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
	}

	@Override
	protected void onListItemClick
	(
		final ListView l,
		final View v,
		final int position,
		final long id
	)
	{
		// Taps are converted to playlist indexes the same way as context menu rows; a negative
		// result is ignored.
		final int trackIndex = position + this.listOffset;
		if(trackIndex >= 0)
		{
			this.playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * handled is true for stop, refresh, share and goto_current_track, and for the repeat items
	 * only when a playlist exists. The shuffle items leave it false, so they are still passed to
	 * ActionBarHelper and then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected
	(
		final MenuItem item
	)
	{
		boolean handled = false;
		switch(item.getItemId())
		{
	        case R.id.stop :
	            if(this.audioService != null)
	            {
	                final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
	                this.startService(intent);
	            }
	        	handled = true;
	            break;

			case R.id.refresh :
				// The scroll position is saved before expanding, so updateList can restore it when
				// the new list arrives.
				this.saveListPosition();
				this.expandPlaylist();
				handled = true;
				break;

			case R.id.share :
				final Intent intent = this.createShareIntent();
				this.startActivity(intent);
				handled = true;
				break;
				
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				if(this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if(this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if(this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				if(playlist != null)
				{
					AudioService service = audioService;
				}
				// goto_current_track always shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		
		if(handled)
		{
			return true;
		}
		else if(ActionBarHelper.handleOptionsItem(this, item))
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();
		// Saving the list position on every pause lets updateList restore the scroll the next time
		// a list is installed.
		this.saveListPosition();
		this.retainingConfig = false;
	}

	/**
	 * The track-info branch shows each field's heading, rule and text when the value is non-empty
	 * and hides all three otherwise. The progress branch starts the lookup for pendingItem, and
	 * its result returns through postTrackInfo.
	 */
	@Override
	protected void onPrepareDialog
	(
		final int id,
		final Dialog dialog
	)
	{
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO)
		{
			if(this.showingTrackInfo)
			{
				if(this.trackInfoView != null)
				{
					// set title
					TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
					if(titleText != null)
					{
						// A null or empty title shows the track_has_no_title string instead of an
						// empty line.
						final String titleValue = this.trackTitle;
						if(titleValue != null && titleValue.length() > 0)
						{
							titleText.setText(titleValue);
						}
						else
						{
							final String message = this.getString(R.string.track_has_no_title);
							titleText.setText(message);
						}
					}

					int currentRes = 0;
					
					currentRes = R.id.artist_heading;
					View artistHeading = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.artist_line;
					View artistLine = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.artist_text;
					TextView artistText = (TextView)this.trackInfoView.findViewById(currentRes);

					// set artist
					String artist = this.trackArtist;
					if(artist != null && artist.length() > 0)
					{
						if(artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistText != null)
						{
							artistText.setText(artist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}
						if(artistText != null)
						{
							artistText.setVisibility(View.GONE);
						}
					}

					currentRes = R.id.album_heading;
					View albumHeading = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.album_line;
					View albumLine = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.album_text;
					TextView albumText = (TextView)this.trackInfoView.findViewById(currentRes);

					// set album
					String album = this.trackAlbum;
					if(album != null && album.length() > 0)
					{
						if(albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null)
						{
							albumText.setText(album);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null)
						{
							albumText.setVisibility(View.GONE);
						}
					}

					currentRes = R.id.year_heading;
					View yearHeading = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.year_line;
					View yearLine = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.year_text;
					TextView yearText = (TextView)this.trackInfoView.findViewById(currentRes);

					// set year
					String year = this.trackYear;
					if(year != null && year.length() > 0)
					{
						if(yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null)
						{
							yearText.setText(year);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null)
						{
							yearText.setVisibility(View.GONE);
						}
					}

					currentRes = R.id.shoutcast_heading;
					View shoutcastHeading = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.shoutcast_line;
					View shoutcastLine = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.shoutcast_text;
					TextView shoutcastText = (TextView)this.trackInfoView.findViewById(currentRes);

					// set Shoutcast status
					String shoutcast = this.trackShoutcast;
					if(shoutcast != null && shoutcast.length() > 0)
					{
						if(shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null)
						{
							shoutcastText.setText(shoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null)
						{
							shoutcastText.setVisibility(View.GONE);
						}
					}
					
					currentRes = R.id.description_heading;
					View descriptionHeading = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.description_line;
					View descriptionLine = this.trackInfoView.findViewById(currentRes);
					currentRes = R.id.description_text;
					TextView descriptionText = (TextView)this.trackInfoView.findViewById(currentRes);

					// set Description
					String description = this.trackDescription;
					if(description != null && description.length() > 0)
					{
						if(descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null)
						{
							descriptionText.setText(description);
							descriptionText.setVisibility(View.VISIBLE);
							// if can find it, scroll to the end
							ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null)
							{
								// Scrolling is posted so it runs after the description text has
								// been laid out and the view knows its height.
								scrollView.post(new ScrollToBottomRunnable131480(this, scrollView));
							}
						}
					}
					else
					{
						if(descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null)
						{
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if(id == DIALOG_GETTING_TRACK_INFO)
		{
			if(this.pendingItem != null)
			{
				AudioItem item = this.pendingItem;
				// Live streams are queried only when their URI differs from lastBadHtml. Otherwise
				// empty metadata is posted, and applyTrackInfo then shows only the item's own
				// title.
				boolean isStream = item.getType().isLive();
				if(isStream)
				{
					if(this.isNewTrack(item.getUri()))
					{
						this.pendingItem = item;
						TrackListenerImpl131480 listener = new TrackListenerImpl131480(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						this.metadataTask = fetchTask;
						fetchTask.execute(item.getUri());
					}
					else
					{
						this.postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					this.pendingItem = item;
					InfoListenerImpl131480 listener = new InfoListenerImpl131480(this, item);
					boolean isAsset = item.isAsset();
					if(isAsset)
					{
						// use location in asset path
						AssetInfoTask task = new AssetInfoTask(listener);
						this.metadataTask = task;
						try
						{
							String uri = item.getUri();
							// Asset paths are the playlist folder joined to the item URI, for
							// example folder "f" and URI "a.mp3" give "f/a.mp3". An empty folder
							// uses the URI alone.
							String folder = this.playlist != null ? this.playlist.getFolder() : "Radio131480/radio_playlist_515082_504518_131480";
							final String path;
							if(folder != null && !"".equals(folder))
							{
								path = folder + "/" + uri;
							}
							else
							{
								path = uri;
							}
							AssetFileDescriptor fd = this.getAssets().openFd(path);
							task.execute(fd);
						}
						catch(IOException e)
						{
							e.printStackTrace();
							this.metadataTask = null;
							this.pendingItem = null;
							if(this.handler != null)
							{
								Runnable runnable = new AssetErrorRunnable131480(this, item);
								this.handler.post(runnable);
							}
						}
					}
					else
					{
						// use the file download utility to retrieve the metadata
						FileInfoTask task = new FileInfoTask(listener);
						this.metadataTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item, NoItemRunnable131480 is posted to the handler.
				if(this.handler != null)
				{
					Runnable runnable = new NoItemRunnable131480(this);
					this.handler.post(runnable);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu
	(
		final Menu menu
	)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only a managed list is refreshed on restart. EXPANDED re-runs expansion, SAVED reloads
		// with a one-day maximum age, and any other status does nothing here.
		if(this.playlistExpandable)
		{
			// expand
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio131480_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED)
			{
				this.expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				final long maxAgeInMilliseconds = 24 * 60 * 60 * 1000L; // 24 hours
				this.loadPlaylist(maxAgeInMilliseconds);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState
	(
		final Bundle state
	)
	{
		super.onRestoreInstanceState(state);

		this.listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The saved scroll state is applied once and then cleared, so a later resume does not jump
		// back to it.
		if(this.listState != null)
		{
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration-change recreation; onPause clears the flag again.
		this.retainingConfig = true;
    	
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState
	(
		final Bundle outState
	)
	{
		// Every key written here is read back in onCreate, except listState, which
		// onRestoreInstanceState reads. The pending item is written only when present, and
		// onCreate then reads null.
		super.onSaveInstanceState(outState);

		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if(this.pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}

		outState.putString("LastBad7Html", this.lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is refreshed only while the dialog is showing; otherwise the key is
		// not written and onCreate's default of 0 applies.
		if(this.showingTrackInfo && this.trackInfoView != null)
		{
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null)
			{
				this.scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.scrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", this.trackTitle);
		outState.putString("TrackInfoAlbum", this.trackAlbum);
		outState.putString("TrackInfoArtist", this.trackArtist);
		outState.putString("TrackInfoYear", this.trackYear);
		outState.putString("TrackInfoShoutcast", this.trackShoutcast);
		outState.putString("TrackInfoDescription", this.trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// record that activity started
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
		
		// The default play mode is reread on every start, so preference changes take effect when
		// the screen returns.
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);

		// binding is set before bindService, so a second onStart before the connection completes
		// does not bind again. BIND_AUTO_CREATE creates the service if it is not running.
		if(!this.serviceConnected && !this.binding)
		{
			// bind to audio service
			this.binding = true;
			Intent serviceIntent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
			this.bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// nulls the field, so a start/stop cycle never registers one twice.
		if(this.audioServiceReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver(this);
			if(this.audioServiceReceiver != null)
			{
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if(this.ringtoneReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver(this);
			if(this.ringtoneReceiver != null)
			{
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		
		if(this.playlistManagerReceiver == null)
		{
			final IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED);
			filter.addAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED);
			filter.addAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if(this.playlistManagerReceiver != null)
			{
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		
		// The seek bar is looked up again because onStop nulls it, and updateControls then
		// refreshes the time and buttons from the service.
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		this.updateControls();

	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// A managed list is saved on stop unless the manager is already saving or expanding, which
		// would otherwise race the new request.
		if(this.playlistExpandable && !Radio131480_PlaylistManager.isSavingOrExpanding(this))
		{
			this.savePlaylist();
		}

		if(this.backgroundTask != null)
		{
			this.backgroundTask.cancel(true);
			this.backgroundTask = null;
		}

		// Unbinding only when connected keeps unbindService from being called for a binding that
		// never completed; both flags are reset so the next onStart binds again.
		if(this.serviceConnected)
		{
			this.unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.binding = false;
		}

		if(this.audioServiceReceiver != null)
		{
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if(this.ringtoneReceiver != null)
		{
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if(this.playlistManagerReceiver != null)
		{
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		// View references are dropped so the next setTrackTitle and onStart look them up again,
		// and any spinner is removed.
		this.titleView = null;
		this.seekBar = null;
		this.hideProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = this.audioService;
	}

	/**
	 * Produces the listening_to string around title (album, artist, year), keeping only the
	 * present parts. Title "Song" with album "A" and year "1999" gives "Song (A, 1999)", and a URI
	 * the item shows follows after a space. An item without a title falls back to its URI or to an
	 * empty detail.
	 */
	private String describeItem
	(
		final AudioItem item
	)
	{
		String detail = "";

		if(item != null)
		{
			detail = item.getTitle();
			if(detail != null && detail.length() > 0)
			{
				String album, artist, year;
				boolean hasAlbum, hasArtist, hasYear;
				
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();
				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;

				if(hasAlbum || hasArtist || hasYear)
				{
					detail += " (";
					if(hasAlbum)
					{
						detail += album;
						if(hasArtist)
						{
							detail += ", " + artist;
						}
						if(hasYear)
						{
							detail += ", " + year;
						}
					}
					else if(hasArtist)
					{
						detail += artist;
						if(hasYear)
						{
							detail += ", " + year;
						}
					}
					else if(hasYear)
					{
						detail += year;
					}
					detail += ")";
				}
				if(item.showsUri())
				{
					if(detail.length() > 0)
					{
						detail += " ";
					}
					detail += item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				if(uri != null && uri.length() > 0)
				{
					detail = item.getUri();
				}
				else
				{
					detail = "";
				}
			}
		}
		return this.getString(R.string.listening_to, detail);
	}

	private void setRingtone
    (
        final int position,
        final int type
    )
	{
		// Setting a sound needs mounted external storage. A live stream is refused, and the
		// ringtone type also needs telephony hardware. Otherwise the item, the playlist folder and
		// the type go to SetRingtoneService, which answers with the broadcasts SetRingtoneReceiver
		// listens for.
		String externalStorageState = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			AudioItem item = null;
		
			if(this.playlist != null)
			{
				if(this.playlist.isValidIndex(position))
				{
					item = this.playlist.getItem(position);
				}
	
				if(item != null)
				{
					if(item.getType().isLive())
					{
						// getTypeName throws for any type other than ringtone, notification or
						// alarm; the three calls from onContextItemSelected pass only those.
						final String name = this.getTypeName(type);
						final String message = this.getString(R.string.unable_to_set_live_stream, name);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if(!this.hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			final String name = this.getTypeName(type);
			final String message = this.getString(R.string.unable_to_set_no_external_storage, name);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadPlaylist
	(
		final long maxAgeInMilliseconds
	)
	{
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver turns
		// the latter into an expansion request.
		final Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null, this, Radio131480_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
		this.startService(intent);
	}
	
	void updateList
	(
		final ListView listView
	)
	{
		if(listView != null)
		{
			// The first call creates the adapter around the current playlist; later calls only
			// swap in the new list so the list view keeps its adapter.
			if(this.getListAdapter() == null)
			{
				// create new adapter
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio131480);
				this.setListAdapter(listAdapter);
			}
			else
			{
				PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
				if(listAdapter != null)
				{
					listAdapter.setPlaylist(this.playlist);
				}
			}
			
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if(preferences != null)
			{
				// listIndex and listTop come from saveListPosition, and both default to 0 so a
				// first run opens at the top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// on first load, start the first track unless the service is busy with this list
			if(this.initialLoad && this.playlist != null && this.audioService != null)
			{
				boolean thisList = this.playlist.matches(this.audioService.getPlaylist());
				// && binds tighter than ||, so this starts track 0 when the service is idle, or
				// when it is paused on a different list. initialLoad is cleared only when a
				// service was available, so a later call can still autoplay.
				if(this.audioService.isIdle() || this.audioService.isPaused() && !thisList)
				{
					this.playTrack(0);
				}
				this.initialLoad = false;
			}
		}
	}

	private void saveListPosition()
	{
		// The first child's top offset is stored along with its index so the restore can land on
		// the same pixel. The player state and current track are stored too, and commit writes
		// synchronously.
		int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if(this.playlist != null)
				{
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The task and pending item are cleared before posting, so a save during the post does not
	 * record a lookup that has already finished. The runnable applies the result on the handler's
	 * thread.
	 */
	void postTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
		this.metadataTask = null;
		this.pendingItem = null;
		
		if(this.handler != null)
		{
			final Runnable runnable = new TrackLoadRunnable131480(this, item, metadata);
			this.handler.post(runnable);
		}
	}

	void applyTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
		// empty() is compared by identity. For real metadata, the title gains two line breaks and
		// the song title, and the status text lists online or offline state (status non-zero
		// counts as online), listener counts, peak, maximum and bitrate on separate lines. Artist,
		// album and year are always cleared.
		if(metadata != null && metadata != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
			{
				this.trackTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				this.trackTitle = item.getTitle();
			}
			this.trackShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online) : this.getString(R.string.metadata_status_offline)).append(separator)
				.append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
				.append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(separator)
				.append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(separator)
				.append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			this.trackTitle = item.getTitle();
			this.trackShoutcast = "";
		}
		this.trackArtist = "";
		this.trackAlbum = "";
		this.trackYear = "";
		this.trackDescription = item.getDescription();
	}

	boolean isCached(final String uri)
	{
		// Only reports a cached file while the cache service is bound, since the file path comes
		// from it.
		return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * The mode goes to this list and to the service's list, which may be the same object, and is
	 * stored under PLAYLIST_MODE. A toast appears only for a non-empty message, so menu selections
	 * passing null stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast)
	{
		if(this.playlist != null)
		{
			this.playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = null;
		if(this.audioService != null)
		{
			serviceList = this.audioService.getPlaylist();
		}
		if(serviceList != null)
		{
			serviceList.setPlaylistMode(mode);
		}
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toast != null && toast.length() > 0)
		{
			this.showToast(toast);
		}
	}

	/**
	 * The mode goes to the service and to this list and is stored under REPEAT_MODE, which
	 * getRepeatMode reads back for onClick and for lists loaded by the manager.
	 */
	private void setRepeatMode(RepeatMode mode, String toast)
	{
		if(this.audioService != null)
		{
			this.audioService.setRepeatMode(mode);
		}
		if(this.playlist != null)
		{
			this.playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toast != null && toast.length() > 0)
		{
			this.showToast(toast);
		}
	}

	private void setPlayPauseVisible(boolean visible)
	{
		// Pause is shown only when visible is requested and the service is playing this list; in
		// every other case play is shown and pause hidden.
		boolean thisList = visible && this.isPlayingThisList();
		if(this.playButton == null)
		{
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if(this.playButton != null)
		{
			if(thisList)
			{
				this.playButton.setVisibility(View.GONE);
			}
			else
			{
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if(this.pauseButton == null)
		{
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if(this.pauseButton != null)
		{
			if(thisList)
			{
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}


	boolean isNewTrack(String uri)
	{
		// A null URI never counts as new, so no lookup starts for it.
		return uri != null && !uri.equals(this.lastBadHtml);
	}

	/**
	 * Sets the current index, then reads the item through the adapter, so the adapter must already
	 * be set. The service gets this list with autoplay off and a play action for the index. If the
	 * service is not connected yet, binding is started with the same intent; otherwise the
	 * controls refresh at once.
	 */
	private void playTrack(int trackIndex)
	{
		if(this.playlist != null)
		{
			this.playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if(item != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// The title view is dropped so updateControls and setTrackTitle look it up again and
			// take the new track's text.
			titleView = null;
			if(!this.serviceConnected)
			{
				this.binding = true;
				this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateControls();
			}
		}
	}
	
	/**
	 * Carries the service's current track into a newly loaded list. Nothing is carried when the
	 * service's list is the same object, and the method returns early when it does not match the
	 * new list. The new list is then handed to the service.
	 */
	void syncAudioService(Playlist list)
	{
		if(this.audioService != null && list != null)
		{
			Playlist serviceList = this.audioService.getPlaylist();
			if(serviceList != null)
			{
				if(!serviceList.isSameAs(this.playlist))
				{
					// a service list that doesn't match this list has no current track to carry over
					if(!serviceList.matches(list))
					{
						return;
					}
					
					// The service list's index is trusted only if it points at the service's
					// current item. Otherwise the item is searched in the new list by equality and
					// then by URI; if it is found at 7, index 7 becomes current, and -1 leaves the
					// index alone.
					int index = serviceList.getCurrentIndex();
					if(index == -1 || !AudioItem.isSame(serviceList.getItem(index), this.audioService.getCurrentItem()))
					{
						AudioItem item = this.audioService.getCurrentItem();
						if(item != null)
						{
							index = list.indexOf(item);
							if(index == -1)
							{
								index = list.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					if(list.isValidIndex(index))
					{
						list.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state, so rows show whether its track is
				// playing or paused.
				list.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(list);
			this.audioService.refresh();
		}
	}

	/**
	 * One Toast is reused, so quick mode changes replace the text on screen instead of queueing
	 * several toasts.
	 */
	private void showToast
	(
		final String message
	)
	{
		if(message != null && message.length() > 0)
		{
			if(this.toast == null)
			{
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(this.toast != null)
			{
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	private String getTypeName
	(
		final int type
	)
	{
		String name = "";
		
		switch(type)
		{
			case RingtoneManager.TYPE_RINGTONE :
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				name = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				name = this.getString(R.string.alarm_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setTimeText(String time)
	{
		// The time view is looked up lazily because the controls come from an inflated stub; calls
		// before it exists are dropped.
		if(this.timeView == null)
		{
			this.timeView = (TextView)this.findViewById(R.id.time_current);
		}
		if(this.timeView != null)
		{
			this.timeView.setText(time);
		}
	}

	final void setTrackTitle(String title)
	{
		// statusText is updated even when the view is missing, so the text is still saved and
		// restored with the instance state.
		this.statusText = title;
		if(this.titleView == null)
		{
			this.titleView = (TextView)this.findViewById(R.id.track_title);
		}
		if(this.titleView != null)
		{
			this.titleView.setText(title);
		}
	}
	
	final void expandPlaylist()
	{
		// The list built here carries only the folder, modes and owner; the manager fills it from
		// the resource ids in the intent and saves it afterwards. The static setter must run
		// before startService so the manager finds the list, and the spinner stays until
		// PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
		Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_EXPAND, null, this.getApplicationContext(), Radio131480_PlaylistManager.class);
		Playlist list = new PlaylistExpander(this).setFolder("Radio131480/radio_playlist_515082_504518_131480").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if(list != null)
		{
			Radio131480_PlaylistManager.setPlaylist(list);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131480_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131480_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131480_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131480_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showProgress();
		}
		else
		{
			// When no list can be built, the user is told and the current list is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateList(this.getListView());
		}
	}
	
    /**
     * Takes the mode from this list, else from the service, else SEQUENTIAL; the mode stored under
     * PLAYLIST_MODE is not read here.
     */
    final PlaylistMode getPlaylistMode()
    {
    	PlaylistMode mode = null;
    	
    	if(mode == null)
    	{
    		if(this.playlist != null)
    		{
    			mode = this.playlist.getPlaylistMode();
    		}
    		else if(this.audioService != null)
    		{
    			mode = this.audioService.getPlaylistMode();
    		}
    		else
    		{
    			mode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return mode;
    }

    /** The saved repeat mode, given to the bound service and to loaded lists; OFF until one is set. */
    final RepeatMode getRepeatMode()
    {
    	// setRepeatMode stores mode.name(), so valueOf maps it back; a stored string that is not a
    	// RepeatMode name would make valueOf throw.
    	return RepeatMode.valueOf(this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
    			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    
    private Intent createShareIntent()
    {
    	Intent intent = null;
    	
    	String message = "";
		// Prefers the service's now-playing text unless it reads no_track, then appends the
		// current item's URI when the item shows it. Without a service track, the playlist's
		// current item is described instead. An empty result falls back to the theme name.
		if(this.audioService != null && this.audioService.hasTrack())
		{
			String curName = this.audioService.getNowPlayingText();
			if(curName != null && curName.length() > 0)
			{
				if(!curName.equals(this.getString(R.string.no_track)))
				{
					message = this.getString(R.string.listening_to, curName);
				}
			}
			AudioItem item = this.audioService.getCurrentItem();
			if(item != null && item.showsUri())
			{
				if(message.length() > 0)
				{
					message += " ";
				}
				message += item.getUri();
			}
		}
		else if(this.playlist != null && this.playlist.getCurrentIndex() != -1)
		{
			AudioItem item = this.playlist.getCurrentItem();
			message = describeItem(item);
		}
		if(message.length() == 0)
		{
			message = this.getString(R.string.listening_to, ActionBarHelper.getThemeName(this, this.themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
    }
    
	/**
	 * Without a refresh item yet, the request is remembered in progressPending and
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private void showProgress()
	{
		if(this.refreshItem != null)
		{
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else
		{
			this.progressPending = true;
		}
	}
	
	/**
	 * The seek bar and time both return to zero, and the seek bar is looked up if onStop had
	 * nulled it.
	 */
	private void resetProgress()
	{
		if(this.seekBar == null)
		{
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if(this.seekBar != null)
		{
			this.seekBar.setProgress(0);
		}
		this.setTimeText("0:00");
	}
	
	/**
	 * Clears a deferred request too, so a later onCreateOptionsMenu does not show a spinner that
	 * is no longer wanted.
	 */
	final void hideProgress()
	{
		if(this.refreshItem != null)
		{
			this.refreshItem.setActionView(null);
		}
		this.progressPending = false;
	}

	final void savePlaylist()
	{
		// The list goes through the manager's static setter before the intent starts, since the
		// intent carries only the file name.
		final Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_SAVE, null, this, Radio131480_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio131480_PlaylistManager.setPlaylist(this.playlist);
		this.startService(intent);
	}
	
	/**
	 * Preferences file holding PLAYLIST_MODE and REPEAT_MODE; the list position uses the
	 * activity's own preferences instead.
	 */
	private static final String PREFS_NAME = "com.fenvetor.missouri.AudioActivity";
	final boolean isPlayingThisList()
    {
		// True only with a bound service whose playlist matches this one; most broadcast and
		// button handling depends on it.
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	final void updateControls()
	{
		// The title is fetched only when titleView is null, which is after onStop or playTrack
		// dropped it. The time is set from the service position, or 0:00 when the position is -1,
		// and progressUpdater is posted once after 1000 ms while playing.
		if(this.audioService != null && this.isPlayingThisList())
		{
			if(this.audioService.hasTrack())
			{
				if(this.titleView == null)
				{
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				int seekPosition = this.audioService.getPosition();
				if(seekPosition != -1)
				{
					this.setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					this.setTimeText("0:00");
				}
				if(this.audioService.isPlaying())
				{
					// keep the elapsed time updating while playing
					if(this.timeView != null)
					{
						this.timeView.postDelayed(this.progressUpdater, 1000L);
					}
				}
			}
			else
			{
				this.setTimeText("0:00");
			}
			this.setPlayPauseVisible(this.audioService.isPlaying());
		}
	}
	
	private boolean hasPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// A missing telephony manager counts as having a phone, so only a reported PHONE_TYPE_NONE
		// hides the ringtone options.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The same connection object must be passed to bindService and unbindService, so it is created
	 * once per activity.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection131480(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection131480(this);
	
	/**
	 * The ticker runs BlinkRunnable131480 while paused; startTicker runs it only once the time
	 * view has been found.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkRunnable131480(this));
	
	Runnable progressUpdater = new ProgressUpdater131480(this);
	
	private void startTicker()
	{
		if(this.ticker != null && this.timeView != null)
		{
			this.ticker.start();
			this.timeView.setVisibility(View.VISIBLE);
		}
	}
	
	void stopTicker()
	{
		if(this.ticker != null)
		{
			this.ticker.stop();
		}
	}
	
	/**
	 * Installs lists delivered by the playlist manager. sameList is computed against the old
	 * playlist before the swap, and a service without a list counts as the same. Only then does
	 * the service get the new list, which also means audioService is non-null there.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
	    final com.fenvetor.missouri.Radio131480 activity;

	    public PlaylistManagerReceiver(final com.fenvetor.missouri.Radio131480 activity)
	    {
	        super();
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(final Context context, final Intent intent)
	    {
	        final String action = intent.getAction();

	        if(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED.equals(action))
	        {					
				boolean sameList = false;
				if(this.activity.audioService != null)
				{
					Playlist serviceList = this.activity.audioService.getPlaylist();

					if(serviceList == null || serviceList.matches(this.activity.playlist))
					{
						sameList = true;
					}
				}
				RepeatMode repeatMode = this.activity.getRepeatMode();

				// The playlist mode is read before the playlist field is replaced, so the new list
				// takes the old list's mode, while the repeat mode comes from preferences.
				PlaylistMode mode = this.activity.getPlaylistMode();
				Playlist list = Radio131480_PlaylistManager.getPlaylist();
				if(list != null)
				{
					// list has already been split
					this.activity.playlist = list;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(mode);
					this.activity.syncAudioService(this.activity.playlist);

					this.activity.updateList(this.activity.getListView());
					// A loaded list is saved again so the stored copy reflects the modes and
					// current track just applied.
					this.activity.savePlaylist();
					if(sameList)
					{
						// update music service with new play list
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refresh();
					}
					this.activity.updateControls();
					// When the service is paused on this list, the ticker restarts, since no state
					// broadcast will arrive to start it.
					if(this.activity.audioService != null && this.activity.isPlayingThisList() && this.activity.audioService.getState() == PlayerState.Paused)
					{
						activity.startTicker();
					}					
				}
	        }
	        else if(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED.equals(action))
	        {
	    		// Having no saved list to load, the activity falls back to expanding one from the
	    		// resources.
	    		this.activity.expandPlaylist();
	        }
	        else if(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED.equals(action))
	        {					
				// Handled like a load except the list is not saved here, because expandPlaylist
				// asked the manager to save after expanding. The spinner is hidden even if no list
				// came back.
				boolean sameList = false;
				if(this.activity.audioService != null)
				{
					Playlist serviceList = this.activity.audioService.getPlaylist();

					if(serviceList == null || serviceList.matches(this.activity.playlist))
					{
						sameList = true;
					}
				}
				
				RepeatMode repeatMode = this.activity.getRepeatMode();

				PlaylistMode mode = this.activity.getPlaylistMode();
				Playlist list = Radio131480_PlaylistManager.getPlaylist();
				if(list != null)
				{
					// list has already been split
					this.activity.playlist = list;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(mode);
					this.activity.syncAudioService(this.activity.playlist);

					this.activity.updateList(this.activity.getListView());
					if(sameList)
					{
						// update music service with new play list
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refresh();
					}
				}
				this.activity.hideProgress();
	        }
	        else if(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED.equals(action))
	        {
	        	// no work to be done
	        }
	        else if(PLAYLIST_MANAGER_BROADCAST_ERROR.equals(action))
	        {
	            final String statusName = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");

	            if(statusName != null)
	            {
	                // The status extra must name a PlaylistStatus constant or valueOf throws. Only
	                // ERROR_EXPANDING is acted on, by hiding the spinner that expandPlaylist
	                // started.
	                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

	                switch(status)
	                {
	                	case ERROR_EXPANDING : {
		            		this.activity.hideProgress();
		                	break;
	                	}
	                	default :
	                		break;
	                }
	            }
	        }
	    }
	}
}
