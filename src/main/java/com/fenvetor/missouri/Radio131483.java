/*
 * Shows a radio playlist in a list, controls a bound AudioService by sending it action intents,
 * and offers per-track context actions such as setting a sound, sharing, showing track info and
 * managing cached downloads. The playlist is either built directly from resource arrays or, when
 * it is expandable, loaded, expanded and saved by the Radio131483_PlaylistManager service, whose
 * results come back as broadcasts to a receiver registered in onStart. onStart binds the audio
 * service and registers three receivers; onStop saves an expandable playlist, unbinds and
 * unregisters them, so the two must stay paired. Track info goes through showDialog(3), whose
 * onPrepareDialog starts a background task, and dialog 2, which onPrepareDialog fills from the
 * trackInfo fields that onSaveInstanceState and onCreate carry across recreation.
 */
package com.fenvetor.missouri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio131483 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by every instance; onCreate asks it for the "list" style when setting up the action
	 * bar.
	 */
	static private ActionBarStyler actionBarStyler = new ActionBarStyler();
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	Playlist playlist;
	private Radio131483SetRingtoneReceiver setRingtoneReceiver;
	private Radio131483AudioServiceReceiver audioServiceReceiver;
	private Radio131483PlaylistManagerReceiver playlistManagerReceiver;
	AudioService audioService;
	SeekBar seekBar;
	boolean autoPlayRequested;
	AudioCacheService audioCacheService;
	/**
	 * Added to every list position to turn it into a playlist index, in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int positionOffset;
	/**
	 * Reloaded from the podcast preferences on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	private Toast toast = null;
	
	/**
	 * Cleared in onStop together with bindingRequested; isPlayingCurrentPlaylist and playTrack
	 * rely on the service reference rather than this flag.
	 */
	boolean serviceBound = false;
	/**
	 * Set before bindService so a second onStart or playTrack does not bind again while a binding
	 * is still pending.
	 */
	private boolean bindingRequested = false;
	boolean downloadsAllowed = false;
	
	/**
	 * These flags both decide which context menu entries onCreateContextMenu adds and are checked
	 * again in onContextItemSelected before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	/**
	 * Created on the thread that constructs the activity, so runnables posted to it by the
	 * metadata callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Captured from the default display at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Holds the list's scroll state from onRestoreInstanceState until onResume applies it and
	 * clears it.
	 */
	private Parcelable listState;
	
	/**
	 * True when the playlist resource arrays describe a playlist the manager service must expand;
	 * saved across recreation.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private boolean retainingInstance;
	/**
	 * The refresh menu item once the options menu exists; null before that or when the item was
	 * removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a request to show the refresh spinner made before refreshItem existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshPending;
	
	/**
	 * True only when onCreate had no saved state; updateListView uses it to autoplay once and then
	 * clears it.
	 */
	boolean firstLoad;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton, pauseButton, stopButton;
	TextView currentTimeView;
	
	// Metadata display
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and restored by
	 * ScrollRunnable131483.
	 */
	int trackInfoScrollY;
	private CacheStateUpdateTask infoTaskHandle;
	TrackInfoTask2 pendingLoader;
	private View trackInfoView;
	String statusText;
	/**
	 * Compared with a live item's URI in isNewTrack; when they are equal, onPrepareDialog skips
	 * the network fetch. Declared volatile so a write from another thread is seen by the UI
	 * thread.
	 */
	volatile String lastBadHtml;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoAlbum;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched; saved in the instance state so that a recreated
	 * activity knows a fetch was interrupted.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task; onDestroy cancels it and showTrackMetadata clears it.
	 */
	MetadataTask infoTask;

	/**
	 * Reaches the cache service; audioCacheService is null until this connection delivers it, and
	 * callers fall back to starting the service with an intent.
	 */
	private ServiceConnection audioCacheConnection = new CacheServiceConnection131483(this);
	/**
	 * Drives a blinking indicator through BlinkRunnable131483.
	 */
	ProgressTicker progressIndicator = new ProgressTicker(new BlinkRunnable131483(this));
	// Updates the elapsed time display while playing
	Runnable positionUpdater = new ProgressUpdater131483(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before the default back handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		// Each branch is chosen by the clicked view's id; clicks with no service bound are ignored
		// for play, pause and stop.
		if (view != null)
		{
			int e = view.getId();
			if (e == R.id.play)
			{
				if (audioService != null)
				{
			        // The service is given this playlist before the play intent, so it plays from
			        // this list's current index, or index 0 when there is no playlist; player type
			        // 3 is the same value onStart passes when binding.
			        audioService.setPlaylist(playlist);
			        audioService.refresh();
			        
					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					svc.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					svc.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(svc);
				}
			}
			else if (e == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (e == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (e == R.id.prev)
			{
				// When the service is playing this list it moves the track itself; otherwise only
				// the local playlist cursor moves and the adapter is told to redraw the selection.
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (e == R.id.next)
			{
				// Same split as previous: the service advances when it plays this list, otherwise
				// the local cursor advances with AdvanceReason.MANUAL.
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (e == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the button
				// toggles between the two modes.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (e == R.id.indicator_repeat_box)
			{
				// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; each
				// step is persisted by setRepeatMode and announced by a toast.
				RepeatMode mode = getRepeatMode();
                switch (mode)
                {
                case OFF:
                	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                	break;
                case ONE_TRACK:
                	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                	break;
                }
			}
		}
	} // onClick method
	
        
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The item id is the raw list position that onCreateContextMenu stored, so the offset is
		// added to get the playlist index n; the group id picks the action, and an id of -1 falls
		// through to the default handling.
		boolean ret = true;
		int e = item.getItemId();
		if (e != -1)
		{
			ret = true;
			int n = e + positionOffset;
			
			e = item.getGroupId();
			switch (e)
			{
			// The enabling flags are checked again here, so a group id that arrives while its flag
			// is off does nothing but still reports the item handled.
			case 1:
				if (ringtoneEnabled)
				{
					requestSetSound(n, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled)
				{
					requestSetSound(n, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled)
				{
					requestSetSound(n, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares a plain-text description of the chosen item; when the description is empty
			// the theme name is used instead.
			case 4:
				if (shareEnabled)
				{
					Intent intent = null;
		    		if (playlist != null)
		    		{
		        		AudioItem aItem = playlist.getItem(n);
		        		if (aItem != null)
		        		{
		    				String html = describeItem(aItem);
		    				if (html.length() == 0)
		    				{
		    					html = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
		    				}
		    				intent = new Intent(Intent.ACTION_SEND);
		    				intent.setType("text/plain");
		    				intent.putExtra(Intent.EXTRA_TEXT, html);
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
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			// Only records the item and shows the progress dialog; onPrepareDialog for id 3 starts
			// the actual fetch.
			case 6:
				if (playlist != null)
				{
					AudioItem aItem = playlist.getItem(n);
					if (aItem != null)
					{
						aItem.getType().isLive();
						pendingItem = aItem;
						showDialog(3);
					}
				}
				break;
			// Downloads the item with autoplay on; live items yield a null URI and are skipped. A
			// bound cache service is called directly, otherwise an intent starts the cache service
			// with the URI and autoplay flag.
			case 11:
				if (playlist != null)
				{
					AudioItem aItem = playlist.getItem(n);
					if (aItem != null)
					{
						if (aItem.isDownloadable())
						{
							String aUri = aItem.getType().isLive() ? null : aItem.getUri(); 
							if (aUri != null)
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(aItem.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", aItem.getUri());
									intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Same as group 11 but with autoplay off, both in the direct call and in the intent
			// extra.
			case 12:
				if (playlist != null)
				{
					AudioItem aItem = playlist.getItem(n);
					if (aItem != null)
					{
						if (aItem.isDownloadable())
						{
							String aUri = aItem.getType().isLive() ? null : aItem.getUri(); 
							if (aUri != null)
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(aItem.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", aItem.getUri());
									intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; with no binding nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem aItem = playlist.getItem(n);
					if (aItem != null)
					{
						audioCacheService.cancelDownload(aItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(n);
				break;
			case 15:
				playTrack(n);
				break;
			// Pauses only when the row is the current track of the list the service is playing;
			// autoplay is turned off first.
			case 16:
				if (audioService != null && playlist != null)
				{
					boolean is7PlayingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(n);
					if (is7PlayingTrack)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			// Stops under the same condition as pause, also with autoplay off.
			case 17:
				if (audioService != null && playlist != null)
				{
					boolean is7PlayingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(n);
					if (is7PlayingTrack)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			// Restarts from the beginning: for the playing track the service position and the
			// cached progress are reset to 0, for any other track only the cached progress, and
			// then the list redraws to show it.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean is7PlayingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(n);
					boolean restoreList = false;
					if (is7PlayingTrack)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItem(n).getUri(), 0);
						}
						restoreList = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItem(n).getUri(), 0);
						restoreList = true;
					}
					if (restoreList)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy, directly through a bound cache service or by starting it
			// with a DELETE intent.
			case 19:
				if (playlist != null)
				{
					AudioItem aItem = playlist.getItem(n);
					if (aItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteItem(aItem.getUri());
						}
						else
						{
							Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", aItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				ret = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			ret = super.onContextItemSelected(item);
		}
		return ret;
	} // onContextItemSelected
	

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        // The layout must be set before the ViewStub and buttons below can be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
       
		// The stub is inflated with the radio controls; setInflatedId(-1) passes View.NO_ID, so
		// the inflated root keeps its own id and the controls inside can be found by id.
		ViewStub playerControls = (ViewStub)findViewById(R.id.music_controls);
		if (playerControls != null)
		{
			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(-1);
			View v = playerControls.inflate();
			if (v == null)
			{
				playerControls.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitleView = (TextView)v.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						// If the colour cannot be parsed the title keeps its layout colour.
						int color = ColorParser.parse("#bebebe");						
						trackTitleView.setTextColor(color);
					}
					catch (IllegalArgumentException ex)
					{						
					}
				}
			}
		}
		

		// Each button is looked up only if not already held and then wired to onClick.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById((R.id.play));
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId((Context)this);
		}
		
		// The support action bar can be null, in which case styling and theming are skipped.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
        // Long presses on the rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        
        View bkgFrosting = findViewById(R.id.background_frosting);
        if (bkgFrosting != null)
        {
        	bkgFrosting.setBackgroundColor(0x7f333333);
        }
        boolean getMetadata;
        
		// After recreation the track info fields and the dialog flag are restored; a saved pending
		// item means a fetch was interrupted, which sets getMetadata.
		if (savedInstanceState != null)
		{
			getMetadata = false;
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String mgs = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				getMetadata = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// A restored status text is shown again straight away.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			// Refresh spinner state and the expandable flag come back from the saved state, since
			// the manager may still be busy.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			getMetadata = false;
		}
        firstLoad = savedInstanceState == null;
		// When the manager service is idle, the playlist is set up now; when it is loading or
		// expanding, its broadcasts will deliver the result instead.
		if (!Radio131483_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio131483_track_types, R.array.Radio131483_track_files);
			if (playlistIsExpandable)
			{
				// Make the refresh button available.
				needRefreshAction = true;
		        // A maximum age of 0 is used when the info dialog is showing or a fetch was
		        // pending; otherwise 24 hours, 86,400,000 ms.
		        long maxAge = showingTrackInfo || getMetadata ? 0L 
		        		: 24 * 60 * 60 * 1000; // 24 hours	        
		        loadPlaylist(maxAge);
			}
			else
			{
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once.
				playlist = new PlaylistExpander(this)
    				.setFolder("Radio131483/radio_playlist_515082_504518_131483")
    				.setResources(this, R.array.Radio131483_track_files, R.array.Radio131483_track_titles, R.array.Radio131483_track_descriptions, R.array.Radio131483_track_types)
    				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    				.setPlaylistMode(getPlaylistMode())
    				.setRepeatMode(RepeatMode.OFF)
    				.setOwner(getClass().getName())
    				.build();		
				updateListView(listView);
			}
		}
		else
		{
			// Only a fresh start recomputes the flags; after recreation the restored values are
			// kept. The spinner request is remembered in refreshPending if the menu is not built
			// yet.
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio131483_track_types, R.array.Radio131483_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio131483_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
	
        // volume keys adjust the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The tracker gets the content layout; the current display rotation is then recorded in
        // lastRotation.
        ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
        	lastRotation = display.getRotation();
        }
        
	} // onCreate method
    
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The menu item ids are the raw list positions, not playlist indices, because
		// onContextItemSelected adds the offset again.
		int pos;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		pos = info.position + positionOffset;
		
		// No menu entries are added for an invalid index, so the menu stays empty.
		if (playlist != null && playlist.isValidIndex(pos))
		{
			AudioItem item = playlist.getItem(pos);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, checked by hasPhoneService.
			if (ringtoneEnabled && hasPhoneService())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
					
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	} // onCreateContextMenu
	
    
    @Override
	protected Dialog onCreateDialog(int id)
	{
		// The activity's managed dialogs create each id once here; onPrepareDialog runs before
		// every showing.
		Dialog dlg = null;
		AlertDialog.Builder builder;
        switch(id)
        {
        // Id 0 comes from DialogFactory, id 2 is the track info dialog, id 3 the progress dialog
        // shown while info is fetched.
        case 0:
            dlg = DialogFactory.create(this);
            break;
        case 2:
        	// Inflate the view
        	LayoutInflater inflater = LayoutInflater.from(this);
        	// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
        	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        	
        	// Create the dialog
        	builder = new AlertDialog.Builder(this)
	        	.setTitle(R.string.track_info_dialog_title)
	        	.setView(trackInfoView)	        	
	        	.setPositiveButton(android.R.string.ok, 
	        			new DismissListener131483(this))
	        	.setOnCancelListener(new CancelListener131483(this));
        	dlg = builder.create();
        	break;
       	case 3:
       		// Indeterminate because the fetch reports no progress; cancelling it is handled by
       		// DialogCancelListener131483.
       		ProgressDialog progDlg = new ProgressDialog(this);
       		dlg = progDlg;
       		progDlg.setMessage(getString(R.string.getting_track_info));
       		progDlg.setIndeterminate(true);
       		progDlg.setOnCancelListener(new DialogCancelListener131483(this));
       		break;
        default:
            dlg = super.onCreateDialog(id);
        }
		return dlg;
	} // onCreateDialog method
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	// The radio menu is inflated before the default menu, so their items appear in that order.
    	MenuInflater inflater = getSupportMenuInflater();
    	
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item uses an action provider only when shareMenuEnabled is set; otherwise it
		// is removed.
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				// Set file with share history to the provider and set the share
				// intent.
				if (actionProvider != null)
				{
					actionProvider.setHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
    	// The refresh item is kept only when needed, and a spinner requested before the menu
    	// existed is shown now.
    	if (needRefreshAction)
    	{
    		refreshItem = menu.findItem(R.id.refresh);
    		if (refreshPending)
    		{
    			showRefreshProgress();
    		}
    	}
    	else
    	{
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}

		return super.onCreateOptionsMenu(menu);
	} // onCreateOptionsMenu method
    
    
    @Override
	protected void onDestroy()
	{
    	// The tracker is told before the default teardown.
    	ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService as = audioService;
		
		// A running metadata task is cancelled, allowing interruption, and dropped.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;		
		}

		pendingItem = null;
		audioService = null;
		// The album art drawables are released and the view reference cleared.
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	} // onDestroy method
    

    @Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// Negative playlist indices are ignored; the default click handling still runs.
		int pos = position + positionOffset;
		if (pos >= 0)
		{
			playTrack(pos);
		}
		super.onListItemClick(listView, view, position, id);
	}
        
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items not handled here return false, which lets ActionBarHelper and then the default
		// handler try them in turn.
		int e = item.getItemId();
		boolean ret = true;
        switch (e)
        {
            case R.id.stop:
            	if (audioService != null)
            	{
            		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
           		break;
            // The scroll position is saved before the expansion replaces the list contents.
            case R.id.refresh:
            	saveListPosition();
            	expandPlaylist();
                break;
            case R.id.goto_current_track:
            	if (playlist != null)
            	{
            		AudioService as = audioService;
            	}
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	break;
            // The shuffle cases return false after applying the mode, so the helper and default
            // handler still see the item.
            case R.id.shuffle_mode_on:
            	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            	ret = false;
            	break;
            case R.id.shuffle_mode_off:
            	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            	ret = false;
            	break;
            case R.id.repeat_mode_off:
            	// Repeat mode items are only applied when a playlist exists.
            	if (playlist != null)
            	{
            		setRepeatMode(RepeatMode.OFF, null);
            	}
            	else
            	{
            		ret = false;
            	}
            	break;
            case R.id.repeat_mode_single:
            	if (playlist != null)
            	{
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            	}
            	else
            	{
            		ret = false;
            	}
            	break;
            case R.id.repeat_mode_all:
            	if (playlist != null)
            	{
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	}
            	else
            	{
            		ret = false;
            	}
            	break;
			// The share item starts a chooser-free send with the same text the share action
			// provider would use.
			case R.id.share:
				startActivity(createShareIntent());
				break;
            default:
            	ret = false;
        } // switch
        
        if (!ret)
        {
        	ret = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!ret)
        {
        	ret = super.onOptionsItemSelected(item);
        }
        
        return ret;
	}
    
    
    /**
     * Reports true when no TelephonyManager is returned; otherwise false only for PHONE_TYPE_NONE,
     * as on devices without a phone radio.
     */
    private boolean hasPhoneService()
	{
		boolean ret = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			ret = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return ret;
	}
    

    @Override
	protected void onPause()
	{
    	ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position and player state are saved every time the activity leaves the
		// foreground.
		saveListPosition();
		// Cleared here and set in onRetainNonConfigurationInstance.
		retainingInstance = false;
		
	} // onPause method
	
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
    	super.onPrepareDialog(id, dialog);
    	// For the info dialog, each section is a heading, a rule and a body; each is shown only
    	// when its text is non-empty and hidden otherwise.
    	if (id == 2)
    	{
    		if (showingTrackInfo && trackInfoView != null)
    		{
    			TextView textTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (textTitle != null)
    			{
    				// An empty or null title is replaced by the no-title text rather than hidden.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
    				{
        				textTitle.setText(trackInfoTitle);
    				}
    				else
    				{
    					textTitle.setText(getString(R.string.track_has_no_title));
    				}
    			}

    			View heading = trackInfoView.findViewById(R.id.artist_heading);
    			View hr = trackInfoView.findViewById(R.id.artist_line);
    			TextView body = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.VISIBLE);
    				}
    				if (body != null)
    				{
    					body.setText(trackInfoArtist);
        				body.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.GONE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.GONE);
    				}
    				if (body != null)
    				{
        				body.setVisibility(View.GONE);
    				}
    			}
    			
    			heading = trackInfoView.findViewById(R.id.album_heading);
    			hr = trackInfoView.findViewById(R.id.album_line);
    			body = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.VISIBLE);
    				}
    				if (body != null)
    				{
    					body.setText(trackInfoAlbum);
        				body.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.GONE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.GONE);
    				}
    				if (body != null)
    				{
        				body.setVisibility(View.GONE);
    				}
    			}
    			
    			heading = trackInfoView.findViewById(R.id.year_heading);
    			hr = trackInfoView.findViewById(R.id.year_line);
    			body = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0)
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.VISIBLE);
    				}
    				if (body != null)
    				{
    					body.setText(trackInfoYear);
        				body.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.GONE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.GONE);
    				}
    				if (body != null)
    				{
        				body.setVisibility(View.GONE);
    				}
    			}
    			
    			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			hr = trackInfoView.findViewById(R.id.shoutcast_line);
    			body = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.VISIBLE);
    				}
    				if (body != null)
    				{
	        			body.setText(trackInfoShoutcast);
	        			body.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.GONE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.GONE);
    				}
    				if (body != null)
    				{
	        			body.setVisibility(View.GONE);
    				}
    			}
    			
    			heading = trackInfoView.findViewById(R.id.description_heading);
    			hr = trackInfoView.findViewById(R.id.description_line);
    			body = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.VISIBLE);
    				}
    				if (body != null)
    				{
        				body.setText(trackInfoDescription);
        				body.setVisibility(View.VISIBLE);
        				// The scroll restore is posted so it runs after the dialog has been laid
        				// out and the scroll view has content to scroll.
        				ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        				if (sv != null)
        				{
        					sv.post(new ScrollRunnable131483(this, sv));
        				}
    				}
    			}
    			else
    			{
    				if (heading != null)
    				{
    					heading.setVisibility(View.GONE);
    				}
    				if (hr != null)
    				{
    					hr.setVisibility(View.GONE);
    				}
    				if (body != null)
    				{
	        			body.setVisibility(View.GONE);
    				}
    			}
    		}
    	}
    	else if (id == 3)
    	{
    		// For the progress dialog, the fetch depends on the item: live streams fetch stream
    		// metadata, assets read from the APK, other items read from a file path.
    		AudioItem aItem = pendingItem;
    		if (aItem != null)
    		{
    			if (aItem.getType().isLive())
    			{
    				// A live URI equal to lastBadHtml skips the fetch and shows empty stream
    				// metadata at once.
    				if (isNewTrack(aItem.getUri()))
    				{
        				pendingItem = aItem;
        				ItemLoadCallback131483 target = new ItemLoadCallback131483(this, aItem);
        				MetadataFetchTask task = new MetadataFetchTask(target);
        				infoTask = task;
        				task.execute(new String[] {aItem.getUri()});
    				}
    				else
    				{
    					showTrackMetadata(aItem, StreamMetadata.empty());
    				}
    			}
    			else
    			{
    				pendingItem = aItem;
        			ItemInfoCallback131483 target = new ItemInfoCallback131483(this, aItem);
        			if (aItem.isAsset())
        			{
        				AssetInfoTask task = new AssetInfoTask(target);
        				infoTask = task;
        				try
        				{
        					String aPath = aItem.getUri();
        					// Asset paths are prefixed with the playlist folder, for example
        					// folder F and URI t.mp3 open F/t.mp3; with no playlist the built-in
        					// folder is used.
        					String folder = playlist != null ? playlist.getFolder() : "Radio131483/radio_playlist_515082_504518_131483";
        					if (folder != null && !"".equals(folder))
        					{
        						aPath = folder + "/" + aPath;
        					}
	        				AssetFileDescriptor afd = getAssets().openFd(aPath);
	        				task.execute(new AssetFileDescriptor[] {afd});
        				}
        				catch (IOException e)
        				{
        					// When the asset cannot be opened the pending state is cleared and
        					// ItemLoadRunnable131483 is posted instead of a task result.
        					e.printStackTrace();
		    				infoTask = null;
		    				pendingItem = null;
		    				if (handler != null)
		    				{
		    					handler.post(new ItemLoadRunnable131483(this, aItem));
		    				}        					
        				}
        			}
        			else
        			{
        				FileInfoTask task = new FileInfoTask(target);
        				infoTask = task;
        				task.execute(new String[] {aItem.getUri()});
        			}
    			}
    		}
    		else if (handler != null)
    		{
    			// With no pending item, an error runnable is posted to the UI thread.
    			handler.post(new TrackInfoErrorRunnable131483(this));    			
    		}
    	}
    } // onPrepareDialog method

	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}


    @Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists react on restart, by the manager's stored status: an expanded
		// list is expanded again, a saved list is reloaded if under 24 hours old.
		if (playlistIsExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131483_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
		        long maxAge = 24 * 60 * 60 * 1000; // 24 hours	        
		        loadPlaylist(maxAge);
			}
		}
	} // onRestart method


	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Kept until onResume, where the list view applies it.
		listState = state.getParcelable("listState");
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
		
    
    @Override
	public Object onRetainNonConfigurationInstance()
	{
    	// Lets onPause know whether the pause comes from a configuration change; onPause resets
    	// it.
    	retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The scroll state is taken from the list view; the keys written here are the ones
		// onCreate and onRestoreInstanceState read back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is only read while the dialog is showing; otherwise the last
		// stored value is written.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View v = trackInfoView.findViewById(R.id.scrollview);
				if (v != null)
				{
					trackInfoScrollY = v.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
				
		// The theme is reapplied on every start.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		streamMode = PodcastPreferences.getDefaultPlayMode(this);
		// The service is bound only once per start cycle; onStop resets both flags.
		if (!serviceBound && !bindingRequested)
		{
			bindingRequested = true;
		    Intent playerIntent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, 
		    		AudioService.class);
		    playerIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
		    bindService(playerIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);		    
		}

		// Each receiver is created and registered only when none is held, and onStop unregisters
		// and clears it, so registration happens once per start.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio131483AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Radio131483SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio131483PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The seek bar is looked up again each start because onStop clears it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		// The now-playing display is brought up to date right away.
		refreshNowPlaying();
	} // onStart method
    
	@Override
	protected void onStop()
	{
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistIsExpandable && !Radio131483_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		// A running cache state task is cancelled with interruption.
		if (infoTaskHandle != null)
		{
			infoTaskHandle.cancel(true);
			infoTaskHandle = null;
		}
		// Unbinding happens only when the binding completed; bindingRequested is reset so the next
		// onStart binds again.
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping these views makes setTrackTitle and refreshNowPlaying look them up again after
		// restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	} // onStop method
    
    
    @Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
    }
    

	private Intent createShareIntent()
	{
    	String html = "";
    	// The service's now-playing text is used unless it is empty or equals the no-track string;
    	// the URI is appended when the item shows it.
    	if (audioService != null && audioService.hasTrack())
    	{
    		// Set the share intent's text extra
			String ctTitle = audioService.getNowPlayingText();
			if (ctTitle != null && ctTitle.length() > 0 && !ctTitle.equals(getString(R.string.no_track)))
			{
				html = getString(R.string.listening_to, ctTitle);
			}

			AudioItem aItem = audioService.getCurrentItem();
			if (aItem != null && aItem.showsUri())
			{
				if (html.length() > 0)
				{
					html += " ";
				}
				html += aItem.getUri();
			}
    	}
    	else if (playlist != null)
    	{
    		int currentTrackIndex = playlist.getCurrentIndex();
    		if (currentTrackIndex != -1)
    		{
    			AudioItem aItem = playlist.getCurrentItem();
    			html = describeItem(aItem);
    		}    		
    	}
    	
		// An empty text falls back to the theme name.
		if (html.length() == 0)
		{
			html = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, html);  
		return intent;
    }
	
	
	private void loadPlaylist(long maxAgeMillis)
	{
		
		// The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; maxAgeMillis
		// limits how old the saved file may be.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131483.PlaylistManager.action.LOAD", 
			null, this, Radio131483_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131483_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	} // loadPlaylist method
	
	// Shows the playlist in the list view, restores the saved scroll
	// position and, on first load, may start playing the first track.
	void updateListView(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once; later calls only give it the new playlist.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131483));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			// The position restored here is the one saveListPosition wrote, defaulting to the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Autoplay is tried only on the first load and only when the service is already bound.
			if (firstLoad && playlist != null && audioService != null)
			{
				boolean sameList = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||: play if the service is idle, or if it is paused and
				// holds a different list.
				if (audioService.isIdle() || audioService.isPaused() && !sameList)
				{
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	} // updateListView method
	
	private String describeItem(AudioItem aItem)
	{
		// Builds "title (album, artist, year)" with empty parts left out, for example title T,
		// album A and year Y give "T (A, Y)"; the URI is appended when the item shows it.
		String html = "";
		if (aItem != null)
		{
			html = aItem.getTitle();
			if (html != null && html.length() > 0)
			{
				String album = aItem.getAlbum();
				String artist = aItem.getArtist();
				String date = aItem.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveDate = date != null && date.length() > 0;
				if (haveAlbum || haveArtist || haveDate)
				{
					html += " (";
					if (haveAlbum)
					{
						html += album;
						if (haveArtist)
						{
							html += ", " + artist;
						}
						if (haveDate)
						{
							html += ", " + date;
						}
					}
					else if (haveArtist)
					{
						html += artist;
						if (haveDate)
						{
							html += ", " + date;
						}
					}
					else if (haveDate)
					{
						html += date;
					}
					html += ")";
				}								
				if (aItem.showsUri())
				{
					
					if (html.length() > 0)
					{
						html += " ";
					}
					html += aItem.getUri();
				}
			}
			else
			{
				// With no title the URI alone is used, or an empty string when there is none.
				String aTitle = aItem.getUri();
				if (aTitle == null || aTitle.length() == 0)
				{
					html = "";
				}
				else
				{
					html =  aItem.getUri();
				}
			}
		}
		
		// The result is always wrapped in the listening-to text, even when empty.
		return getString(R.string.listening_to, html);
	} // describeItem method
	
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131483.PlaylistManager.action.EXPAND", 
			null, getApplicationContext(), Radio131483_PlaylistManager.class);

		// The playlist is built without resource arrays; the manager receives their ids in the
		// intent and fills it in.
		PlaylistExpander playlistExpander = new PlaylistExpander(this)
			.setFolder("Radio131483/radio_playlist_515082_504518_131483")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName());
		Playlist playlist = playlistExpander.build();
		if (playlist != null)
		{
			// The playlist reaches the manager through a static setter rather than the intent, so
			// it must be set before the service starts.
			Radio131483_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131483_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131483_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131483_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131483_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131483_playlist.json");
			// The manager is asked to save the list after expanding, and the spinner shows until
			// its broadcast arrives.
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			// When nothing could be built, the current list is redisplayed.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();
			updateListView(getListView());
		}
	} // expandPlaylist method


	private ServiceConnection audioServiceConnection = new AudioServiceConnection131483(this);	
	

	
	void playTrack(int trackIndex)
	{
		// The playlist cursor is moved first so the service starts at the chosen index.
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		// The index is used as an adapter position, so it must be within the adapter's items.
		AudioItem aItem = (AudioItem)getListAdapter().getItem(trackIndex); 
		if (aItem != null && audioService != null)
		{
	        // Autoplay is turned off before the play intent is sent.
	        audioService.setPlaylist(playlist);
	        audioService.refresh();
    	    audioService.setAutoPlay(false);
			Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svc.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
			startService(svc);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// Without a binding, the play intent is also used to bind; otherwise the display is
			// refreshed now.
			if (!serviceBound)
			{
				bindingRequested = true;
				bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} 
			else 
			{
				refreshNowPlaying();
			}
		}
	}
	

	boolean isNewTrack(String aUrl)
	{
		// Null gives false; for example, when lastBadHtml equals the URI the result is false and
		// no fetch starts.
		boolean ret = false;
		if (aUrl != null)
		{
			String e = lastBadHtml;
			ret = !(aUrl.equals(e));
		}
		return ret;
	}

	boolean isCached(String aUri)
	{
		// Reports true only with a bound cache service, a non-empty URI and an existing file at
		// the cache path.
		return audioCacheService != null && aUri != null && aUri.length() > 0
			&& new File(audioCacheService.getFilePath(aUri)).exists();
	}
		
	final void savePlaylist()
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131483.PlaylistManager.action.SAVE", 
			null, this, Radio131483_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131483_playlist.json");
		// The playlist reaches the manager through a static setter before the save intent starts
		// the service.
		Radio131483_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	
	final void showTrackMetadata(AudioItem aItem, StreamMetadata metadata)
	{
		// The in-flight state is cleared before the result is posted to run on the UI thread
		// through PlayRunnable.
		infoTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new PlayRunnable(this, aItem, metadata));
		}
	}

	// Fills the track info fields from the item and the stream's metadata
	void setTrackMetadata(AudioItem aItem, StreamMetadata metadata)
	{
		// The empty marker is compared by identity with StreamMetadata.empty().
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// The stream's song title is added below the item title, separated by two line
				// separators.
				trackInfoTitle = aItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = aItem.getTitle();
			}
			// Five lines: online when the status is nonzero, current and unique listeners, peak
			// listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = aItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared so their dialog sections are hidden; the description
		// comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = aItem.getDescription();
	}

	// Hands the new playlist to the audio service, keeping the current track
	// selected if it is still in the list.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist lastPlaylist = audioService.getPlaylist();
			// A service playlist that is the same object as this.playlist skips the index mapping
			// and only gets the player state copied.
			if (lastPlaylist != null)
			{
				if (!lastPlaylist.isSameAs(playlist))
				{
					// A different list that does not match the new one stays in the service
					// untouched.
					if (!lastPlaylist.matches(newPlaylist))
					{
						return;
					}
					// The service list's index is kept if it still points at the item the service
					// plays; otherwise the new list is searched by item, then by URI.
					int currentIndex = lastPlaylist.getCurrentIndex();
					if (currentIndex == -1
						|| !AudioItem.isSame(lastPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The player state is copied so the new list reflects what the service is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showRefreshProgress()
	{
		// With no menu item yet, the request waits in refreshPending until onCreateOptionsMenu.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	final void refreshNowPlaying()
	{
		// Only updated when the service plays this playlist.
		if (audioService != null && isPlayingCurrentPlaylist())
		{
			if (audioService.hasTrack())
			{
				// The title is set only when trackTitleView is null, that is after onStop or
				// playTrack cleared it.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows 0:00.
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				// The position updater is scheduled one second ahead, and only while the service
				// is playing.
				if (audioService.isPlaying() && currentTimeView != null)
				{
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// Pause is shown only while playing this playlist; exactly one of the two buttons is
		// visible.
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void setTimeText(String text)
	{
		// The time view is looked up lazily and kept.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	final void setTrackTitle(String text)
	{
		// Stored even when the view is missing, so onSaveInstanceState can keep it.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// One toast is reused, so a new message replaces the one on screen.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	
	final PlaylistMode getPlaylistMode()
	{
		// The local playlist's mode wins, then the service's, then SEQUENTIAL.
		PlaylistMode ret = null;
		if (ret == null)
		{
			if (playlist != null)
			{
				ret = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				ret = audioService.getPlaylistMode();
			}
			else
			{
				ret = PlaylistMode.SEQUENTIAL;
			}
		}
		return ret;
	}

	final RepeatMode getRepeatMode()
	{
		// A stored name that is not a RepeatMode constant makes valueOf throw
		// IllegalArgumentException.
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE)
			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		// The mode is applied to both the local and the service's playlist and persisted; menu
		// calls pass no message, so no toast.
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode mode, String message)
	{
		// The mode goes to the service and the local playlist, then is persisted for
		// getRepeatMode.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	private void requestSetSound(int trackIndex, int soundType)
	{
		// Requires mounted external storage; live items, and ringtones on devices without a phone,
		// are refused with a toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem aItem = null;
				if (playlist.isValidIndex(trackIndex))
				{
					aItem = playlist.getItem(trackIndex);
				}
				
				if (aItem != null)
				{
					if (aItem.getType().isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The result comes back through the RINGTONE_SET or ERROR broadcasts
							// that setRingtoneReceiver listens for.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", aItem);
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(intent);
						}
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
		}
		
	} 

	private String getSoundTypeLabel(int soundType)
	{
		String label;
		switch (soundType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		// Any type other than the three RingtoneManager types throws.
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return label;
	}
	
	
	private void saveListPosition()
	{
		// The first visible row index and its pixel offset are saved, with 0 for an empty list, as
		// updateListView expects.
		int pos = getListView().getFirstVisiblePosition();
		View listPosition = getListView().getChildAt(0);
		int listPositionTop = listPosition == null ? 0 : listPosition.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", listPositionTop);
				// The player state and current track are saved only when a playlist exists.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	} // saveListPosition method
	
	
	final boolean isPlayingCurrentPlaylist()
	{
		// Reports true only when both exist and the service's playlist matches this one.
		return audioService != null && playlist != null 
			&& playlist.matches(audioService.getPlaylist());
	}
}
