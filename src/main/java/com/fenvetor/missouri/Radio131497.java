/*
 * Shows a radio playlist in a list screen and lets the user play it through a bound AudioService,
 * driving playback with startService intents whose actions come from the service itself. When the
 * track resources are expandable, the playlist is loaded, expanded and saved by a playlist manager
 * service as a JSON file, and the replies arrive as broadcasts. Otherwise the playlist is built
 * directly from an asset folder and resource arrays. onStart binds the service and registers three
 * receivers, and onStop saves the playlist, unbinds and unregisters them, so each start/stop pair
 * does this work exactly once. Track info runs in stages: a context-menu choice stores
 * trackInfoItem, onPrepareDialog starts a background metadata task, and results are posted through
 * mainHandler into the trackInfo fields that the info dialog renders. UI and request state is
 * written to the instance Bundle so a rotated activity can rebuild it.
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

/**
 * Handles the control-bar buttons through a single onClick that dispatches on view id, and handles
 * list rows through onListItemClick and the context menu.
 */
public class Radio131497 extends SherlockListActivity implements android.view.View.OnClickListener
{
	private static boolean debugEnabled = true;
	/**
	 * Static, so one styler is shared by every instance; onCreate asks it for the "list" style
	 * when setting up the action bar.
	 */
	private static ActionBarStyler styleHelper = new ActionBarStyler();
	private Radio131497AudioServiceReceiver audioServiceReceiver;
	private Radio131497SetRingtoneReceiver setRingtoneReceiver;
	private Radio131497PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask131497 trackInfoLoader;
	private View trackInfoView;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once, and onStart and the
     * share fallback text read it.
     */
    int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Cleared together with bindingRequested in onStop after unbinding; the next onStart then
     * binds again.
     */
    boolean serviceBound = false;
    /**
     * Blocks a second bindService call from onStart while an earlier request is still outstanding;
     * playTrack sets it too when it binds.
     */
    private boolean bindingRequested= false;
    /**
     * These flags gate both adding a context-menu entry and acting on it in onContextItemSelected,
     * so a disabled entry does nothing even if it somehow arrives.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareContextEnabled = true;
    private boolean showShareAction = false;
	@SuppressWarnings("unused")
	boolean autoPlayEnabled = false;
	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted to
	 * it run on the UI thread; background results use it to reach the views.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Filled by onRestoreInstanceState and applied once in onResume, which comes after it in the
	 * lifecycle.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null when that item is removed;
	 * showProgress then records the request in progressPending instead.
	 */
	private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * Saved in the Bundle; on recreation it picks a zero max age for the playlist load in onCreate
     * and controls whether onPrepareDialog fills the info dialog.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions in the click and context-menu handlers to turn a row position into a
     * playlist index.
     */
    private int indexOffset;
    Playlist playlist;
    CacheRefreshTask131497 pendingLoader;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView coverView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text given to setTrackTitle; it is saved in the Bundle and shown again in onCreate.
     */
    String statusText;
    /**
     * Every use here checks for null first, since onDestroy clears it and it stays unset until the
     * service connection supplies it.
     */
    AudioService audioService;
    boolean pendingRestart;
    AudioCacheService audioCacheService;
    /**
     * When true the playlist goes through the manager service, and onRestart and onStop only act
     * in that case.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh launch; refreshList uses it once to start track 0 and then clears it.
     */
    boolean restoreSelection;
    
	/**
	 * The same connection object is passed to bindService in onStart and playTrack and to
	 * unbindService in onStop, because unbinding requires the exact instance used to bind.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection131497(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection131497(this);
    ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable131497(this));
    /**
     * Posted on currentTimeView with a one-second delay by updateNowPlaying, but only while the
     * service is playing.
     */
    Runnable positionUpdater = new ProgressRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
  
        // The control bar is a ViewStub that is replaced at run time by the radio_controls layout.
        ViewStub audioControlsStub = (ViewStub) Radio131497.this.findViewById(R.id.music_controls);
        if (audioControlsStub != null)
        {
        	audioControlsStub.setLayoutResource(R.layout.radio_controls);
        	// -1 is View.NO_ID, so the inflated root keeps the id from its own layout instead of
        	// taking one from the stub.
        	audioControlsStub.setInflatedId(-1);
        	View audioControls = audioControlsStub.inflate();
        	// If inflation gives nothing, the stub is hidden so no empty space remains for it.
        	if (audioControls == null)
        	{
        		audioControlsStub.setVisibility(View.GONE);
        	}
        	else
        	{
        		TextView trackTitleView = (TextView) audioControls.findViewById(R.id.track_title);
        		if (trackTitleView != null)
        		{
        			try 
        			{
						// A parse failure is caught below, which leaves the title at its layout
						// color.
						int mTextColor = ColorParser.parse("#bebebe");
						trackTitleView.setTextColor(mTextColor);
					} 
        			catch (IllegalArgumentException e) 
        			{
						// Ignore invalid color
					}
        		}
        	}
        }
        
        // Looked up after the stub is inflated, because the buttons live in the radio_controls
        // layout; the null checks keep any button already found.
        if (playButton == null)
        {
        	playButton = (ImageButton) Radio131497.this.findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) Radio131497.this.findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        
        if (stopButton == null)
        {
        	stopButton = (ImageButton) Radio131497.this.findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        
        // Resolved only once per instance, so later calls keep the first theme.
        if (themeIndex == -1)
        {
        	themeIndex = ActionBarHelper.getThemeId(this);
        }
       
        ActionBar actionBar = Radio131497.this.getSupportActionBar();
        if (actionBar != null)
        {
        	// The "list" style comes from the shared static styler; the theme is applied after the
        	// basic setup.
        	ActionBarHelper.setupActionBar(actionBar, false, Radio131497.styleHelper.getStyle(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }   
        
        ListView lv = Radio131497.this.getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(lv);
        
        // Add a semi-transparent background for the button bar
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
        	frosting.setBackgroundColor(0x7f333333);
        }       
        
        // Records whether a track-info request was still pending when the state was saved;
        // together with showingTrackInfo it decides the playlist max age below.
        boolean gotItem = false;
        if (savedInstanceState != null)
        {
        	// The keys read here must match those written in onSaveInstanceState exactly, or the
        	// values come back as null, false or 0.
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	String msg = "got mLastBad7Html: " + lastBadHtml;
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		if (trackInfoItem != null)
    		{
    			gotItem = true;
    		}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	// Only a non-null saved title is pushed back into the title view; otherwise the layout
        	// text stays.
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null)
        	{
        		setTrackTitle(statusText);
        	}
        	// Restores a progress request that was made before the menu existed, so
        	// onCreateOptionsMenu can show it later.
        	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
        }
        
        // A recreated activity keeps whatever is already playing; only a fresh launch may start
        // track 0 in refreshList.
        restoreSelection = (savedInstanceState == null);

        // When the manager is not already busy, this instance picks the load path itself; when it
        // is busy, it only refreshes its flags and waits for the manager's broadcasts.
        if (!Radio131497_PlaylistManager.isLoadingOrExpanding(this))
        {
            // The manager is used only when the track type and file arrays make the playlist
            // expandable; in that case the refresh menu item is kept.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio131497_track_types, R.array.Radio131497_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
            	// The max age is 0 when the info dialog was showing or a request was pending, and
            	// 24*60*60*1000 = 86,400,000 ms (one day) otherwise; a fresh launch takes the
            	// one-day value.
            	loadPlaylist((showingTrackInfo || gotItem) ? 0 : 24*60*60*1000);            	
            }
            else
            {
            	// Get a new playlist from the asset dir or arrays
            	playlist = new PlaylistExpander(this).setFolder("Radio131497/radio_playlist_515082_504518_131497")
            			.setResources(this, R.array.Radio131497_track_files, R.array.Radio131497_track_titles, R.array.Radio131497_track_descriptions, R.array.Radio131497_track_types)
            			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
            			.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
            	// The playlist built directly is bound at once, since no manager broadcast will
            	// arrive for it.
            	refreshList(lv);
            }
        }
        else
        {
        	// After a config change the Bundle value of playlistExpandable is kept; only a fresh
        	// create works it out again.
        	if (savedInstanceState == null)
        	{
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio131497_track_types, R.array.Radio131497_track_files);
                needRefreshAction = playlistExpandable;
        	}
        	// A load still running in the background shows the progress spinner again, or queues
        	// it until the menu exists.
        	if (Radio131497_PlaylistManager.isExpanding(this))
        	{
    			showProgress();
        	}
        }
                        
        // The hardware volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);        
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));	
		WindowHelper.apply(this);
		
		// The current rotation is stored in lastRotation for later comparison.
		WindowManager wsm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wsm.getDefaultDisplay();
		if (display != null)
		{
		    int rotation = display.getRotation();
		    lastRotation = rotation;
		}
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
        // Only a manager-backed playlist needs resyncing after the activity was stopped.
        if (playlistExpandable)
        {
        	ActivityTracker.onRestart();
        	// EXPANDED triggers a new expand, and SAVED reloads the file with the one-day max age;
        	// any other status leaves the list as it is.
        	PlaylistStatus status = Radio131497_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED)
        	{
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED)
        	{
        		loadPlaylist(24*60*60*1000);
        	}
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in a field because the ListView restore has to wait until onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The saved scroll is applied once and then cleared, so later resumes keep where the user
		// scrolled.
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
		// Only the flag is recorded here; the value returned is still the superclass's.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	    // Kept in the field as well as the Bundle, so a resume without recreation can also restore
	    // it.
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
    	if (trackInfoItem != null)
    	{
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	outState.putString("LastBad7Html", lastBadHtml);
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	
    	// The dialog's scroll offset is written only while it is showing; otherwise the key is
    	// missing and onCreate falls back to 0.
    	if (showingTrackInfo && trackInfoView != null)
    	{
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null)
    		{
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);    	
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressPending);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();    
		ActivityTracker.onStart(this);
	    
		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeIndex);

		// Read again on every start so a changed preference takes effect.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Binds once per start; onStop clears both flags so the next start binds again.
		if (!serviceBound && !bindingRequested)
		{
			bindingRequested = true;
			Intent aIntent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
			// The player-type extra uses the same value that onClick puts on the play intent.
			aIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
			bindService(aIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls it, so registrations never stack up.
		if (audioServiceReceiver == null)
		{
			IntentFilter serviceFilter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio131497AudioServiceReceiver(this);		
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter setRingtoneFilter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio131497SetRingtoneReceiver(this);			
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fenvetor.missouri.Radio131497.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio131497PlaylistManagerReceiver(this);			
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Looked up again because onStop nulls it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Does nothing until the service is connected, since audioService is still null on a first
        // start.
        updateNowPlaying();
	}

	final void updateNowPlaying()
	{
		// The display is updated only when the service is playing this playlist, as judged by
		// matches.
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasTrack())
			{
				// The title is read from the service only when the cached view was dropped (by
				// onStop or playTrack); setTrackTitle finds the view again, so later calls skip
				// this.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// -1 means the service has no position, which is shown as "0:00".
				int position = audioService.getPosition();
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				// Position polling starts only while playing and only when the time view exists to
				// post on.
				if (audioService.isPlaying() && currentTimeView != null)
				{
					currentTimeView.postDelayed(positionUpdater, 1000);	
				}
			}
			else
			{
				setTimeText("0:00");
			}
			
			// Runs whether or not a track is loaded, so the buttons always follow the service
			// state.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	@Override
	protected void onPause() 
	{
		ActivityTracker.onPause(this);
		super.onPause();
		// Saved on every pause so refreshList can scroll back to the same place.
		saveListPosition();
        retainingInstance = false;
	}

	private void saveListPosition()
	{
		// Takes the first visible row and the pixel top of the first child; for example, row 7
		// scrolled up 30 px stores listIndex 7 and listTop -30 for setSelectionFromTop.
		int position = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		// With no rows laid out, the offset defaults to 0.
		int topOffset = (firstItem == null) ? 0 : firstItem.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", position);
				editor.putInt("listTop", topOffset);
				if (playlist != null)
				{
					// Player state and current track are stored only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}	
				// commit writes synchronously, so the values are on disk before the activity moves
				// on.
				editor.commit();
			}
		}
	}
		
	final boolean isPlayingPlaylist()
	{
		// Identity is decided by matches, not by reference.
		return (audioService != null && playlist != null 
				&& playlist.matches(audioService.getPlaylist()));
	}

	private boolean hasTelephony()
	{
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE turns
		// ringtone setting off.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private void setAsSound(int position, int type)
	{
    	// Setting a sound needs mounted external storage, a playlist, a valid index and a non-live
    	// item, and each failure shows its own long toast.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))	
		{
			if (playlist != null)
			{
				AudioItem audioToSet = null;
				if (playlist.isValidIndex(position))
				{
					audioToSet = playlist.getItem(position);
				}
				
				if (audioToSet != null)
				{
					// A live stream has no file to copy, so it is refused for every sound type.
					if (audioToSet.getType().isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else
					{	    
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are allowed on any device.
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE)
						{
							// The work is handed to SetRingtoneService with the item, folder and
							// type; the outcome comes back as the RINGTONE_SET or ERROR broadcast
							// that onStart registers for.
							Intent setTrackIntent = new Intent(this, SetRingtoneService.class);
							setTrackIntent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", audioToSet);
							setTrackIntent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setTrackIntent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);			
							startService(setTrackIntent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();				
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String getTypeLabel(int type)
	{
		String label;
		switch (type)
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
		default:
			// Every call in this class passes one of the three RingtoneManager types, so this
			// branch is reached only with some other caller.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}
	
	private void loadPlaylist(long maxAgeMillis)
	{
		// The manager replies with PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcasts, which
		// playlistManagerReceiver receives.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131497.PlaylistManager.action.LOAD", null, this, Radio131497_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131497_playlist.json");
		// The max age travels as a long extra, so callers pass millisecond values such as 0 or
		// 86,400,000.
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				// Our playlist is handed to the service and refreshed before the play intent is
				// sent, so the service plays this list.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent aIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, track 0 is requested.
					aIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					aIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(aIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is playing this playlist, the service moves to the previous
				// track; otherwise only the local selection moves and the list is redrawn so the
				// highlight follows.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					// With no service playback, previous only changes the local current index.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
				// between the two.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The mode is read back from preferences, so the cycle OFF, ONE_TRACK, ALL_TRACKS,
				// OFF depends on setRepeatMode having stored the previous step.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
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
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
    	// The share provider gets its intent once, from the playing state at the time the menu is
    	// built.
    	if (showShareAction)
    	{
	    	MenuItem item = menu.findItem(R.id.share);
	    	if (item != null)
	    	{
		    	ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
		        if (shareProvider != null)
		        {
		        	shareProvider.setHistoryFileName("share_history.xml");
		        	shareProvider.setShareIntent(createShareIntent());
		        }
	    	}
    	}
    	else
    	{
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	// The refresh item exists only for expandable playlists, and a spinner requested before
    	// the menu existed is shown now.
    	if (needRefreshAction)
    	{
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		// progressPending was set by showProgress while refreshMenuItem was still null.
    		if (progressPending)
    		{
    			showProgress();
    		}
    	}
    	else
    	{
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        return super.onPrepareOptionsMenu(menu);
   }

	@Override
	protected void onStop() 
	{
	    super.onStop();

        // Saves only when the manager is not already saving or expanding.
        if (playlistExpandable && !Radio131497_PlaylistManager.isSavingOrExpanding(this))
        {
        	savePlaylist();
        }
        
		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
		// serviceBound is set by the service connection; after unbinding, both flags are cleared
		// so onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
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
		
		// Cached views are dropped so the next start finds them again and updateNowPlaying reloads
		// the title.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears progressPending, so a restart does not show a stale spinner.
		hideProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onDestroy() 
	{
		ActivityTracker.onDestroy(this);
	    super.onDestroy();

	    AudioService temp = this.audioService;
	  
		// A metadata task still running is cancelled and the pending request is dropped along with
		// the service reference.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		// The cover image's drawables are detached before the view reference is released.
		if (coverView != null)
		{
			coverView.setImageDrawable(null);
			coverView.setBackgroundDrawable(null);
			coverView = null;
		}
		
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) 
	{
		// Row positions are shifted by indexOffset into playlist indices, and a negative result is
		// ignored.
		int selected = position+indexOffset;
		if (selected >= 0)
		{
			Radio131497.this.playTrack(selected);
		}
		super.onListItemClick(list, view, position, id);
	}

	void playTrack(int position)
	{
		if (playlist != null)
		{
			// The current index is set first so the playlist handed to the service already points
			// at the chosen track.
			playlist.setCurrentIndex(position);
		}
		
		// Nothing is sent unless both the adapter item and the service are available.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off and the exact track index is sent with the play intent.
			audioService.setAutoPlay(false);
			Intent aIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			aIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);	
			startService(aIntent);
			// Dropping the cached title view makes updateNowPlaying fetch the new now-playing
			// text.
			trackTitleView = null;
			
			// If not bound yet, it binds with the same play intent; once bound, the display is
			// updated right away.
			if (!serviceBound)
			{
				bindingRequested = true;
				bindService(aIntent, audioConnection, BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		ActivityTracker.onBackPressed(this);
	    super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		
		switch (item.getItemId()) 
		{
		case R.id.stop:
            if (audioService != null)
            {
        		Intent aIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(aIntent);
            }
            handled = true;
            break;
            
		// The scroll position is saved first because expanding replaces the list, and refreshList
		// restores from these values.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
			
	    case R.id.shuffle_mode_on:
	    	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    	break;
	    	
	    case R.id.shuffle_mode_off:
	    	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    	break;

	    case R.id.repeat_mode_off:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.OFF, null);
	    		handled = true;
	    	}
	    	break;
	    	
	    case R.id.repeat_mode_single:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		handled = true;
	    	}
	    	break;
	    	
	    case R.id.repeat_mode_all:
	    	if (playlist != null)
	    	{
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		handled = true;
	    	}
	    	break;

	    case R.id.goto_current_track:
	    	if (playlist != null)
	    	{
	    		AudioService service = audioService;
	    	}
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
	    	break;
		}

		// The shuffle items leave handled false, so ActionBarHelper and super still see them.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);	
	}

	/**
	 * Applies the mode to both the service and the local playlist, then stores it under
	 * REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{				
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		// The menu paths pass null and get no toast; only the indicator button passes a message.
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * The service's playlist can be a different object from ours, so both get the mode; it is also
	 * stored under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist streamingPlaylist = null;
		if (audioService != null)
		{
			streamingPlaylist = audioService.getPlaylist();
		}
		if (streamingPlaylist != null)
		{
			streamingPlaylist.setPlaylistMode(playlistMode);
		}
		
		// getPlaylistMode reads from the playlist or service, not from this stored value.
		SharedPreferences prefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * @param isPlaying
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// True only when this playlist is playing: the play button is then hidden and pause shown,
		// and in every other case the reverse.
		boolean showPlay = (isPlaying && isPlayingPlaylist());
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPlay)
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
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPlay)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// A single Toast is kept and its text updated, so repeated mode messages reuse it
			// instead of creating new ones.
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

	void setTimeText(String timeText)
	{
		// Looked up lazily because the view lives in the inflated control bar.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(timeText);
		}
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {   	    
    	super.onCreateContextMenu(menu, view, menuInfo);
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// Row positions are shifted into playlist indices, and a menu is built only for a valid
    	// index.
    	int selectedIndex = info.position+indexOffset;
    	// Only offer items for an entry that exists in the playlist
    	if (playlist != null && playlist.isValidIndex(selectedIndex))
    	{
    		AudioItem audioItem = playlist.getItem(selectedIndex);
    		if (audioItem != null)
    		{
       			menu.setHeaderTitle( audioItem.getTitle() );

       			// The group id names the action and the item id carries the raw row position;
       			// onContextItemSelected switches on the group and adds indexOffset back to the
       			// item id.
       			menu.add(MENU_ID_GET_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
    		}
    		else
    		{
       			menu.setHeaderTitle( R.string.audio_context_menu_title );   			
    		}
        	
        	// The ringtone entry also needs telephony, matching the check in setAsSound.
        	if (ringtoneEnabled && hasTelephony())
        	{
        		menu.add(MENU_ID_SET_AS_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
        	}

        	if (notificationSoundEnabled)
        	{
        		menu.add(MENU_ID_SET_AS_NOTIFICATION_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        	}

        	if (alarmSoundEnabled)
        	{
        		menu.add(MENU_ID_SET_AS_ALARM_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        	}

        	if (shareContextEnabled)
        	{
        		menu.add(MENU_ID_SHARE_TRACK, info.position, Menu.NONE, R.string.audio_context_menu_share);
        	}
    	}
    }

    /** Binds the playlist to the list and restores the saved scroll position. */
    void refreshList(ListView lv)
    {
    	if (lv != null)
    	{
	       	// The adapter is created the first time; later calls only swap the playlist into the
	       	// existing adapter.
	       	if (getListAdapter() == null )
	        {
	            setListAdapter(new PlaylistAdapter(Radio131497.this, playlist, R.layout.audio_list_row_radio131497));
	        }
	        else
	        {
	            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if (adapter != null)
    			{
    				// We must call the updating code here.
    				adapter.setPlaylist(playlist);
	            }
	        }
        	
	       	// Restores the row and pixel offset written by saveListPosition, defaulting to the top
	       	// (0, 0).
	       	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	       	if (prefs != null)
	       	{
	            int listIndex = prefs.getInt("listIndex", 0);
	            int listTop = prefs.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	       	}

			// Runs only once, on a fresh launch, and only when a playlist and service are both
			// present.
			if (restoreSelection && playlist != null && audioService != null)
			{
				boolean isPlaying = playlist.matches(audioService.getPlaylist());
				// Track 0 starts when the service is idle, or paused on a different playlist; a
				// service paused on this same playlist is left alone.
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isPlaying))
			    {
			    	playTrack(0);
			    }
				restoreSelection = false;
			}
    	}
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
		// The item id holds the row position set in onCreateContextMenu; -1 goes to the
		// superclass.
		int index = item.getItemId();
		if (index != -1)
		{
			boolean handled = true;
	    	// Turns the row position into a playlist index before any action uses it.
	    	index += indexOffset;
	    	switch (item.getGroupId())
	        {
	        case MENU_ID_SET_AS_RINGTONE:
	        	if (ringtoneEnabled)
	        	{
	        		setAsSound(index, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        	
	        case MENU_ID_SET_AS_ALARM_SOUND:
	        	if (alarmSoundEnabled)
	        	{
	        		setAsSound(index, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        	
	        case MENU_ID_SET_AS_NOTIFICATION_SOUND:
	        	if (notificationSoundEnabled)
	        	{
	        		setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        	
	        case MENU_ID_SHARE_TRACK:
	        	if (shareContextEnabled)
	        	{
		        	// The share text is built from the item; if it is empty, the theme name is
		        	// used instead.
		        	Intent shareIntent = null;
		        	if (playlist != null)
		        	{
		        		AudioItem audioItem = playlist.getItem(index);
				    	if (audioItem != null)
				    	{
				    		String listeningText = buildListeningText(audioItem);
				    		if (listeningText.length() == 0)
				    		{
				    			listeningText = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeIndex));
				    		}
				    		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				    		shareIntent.setType("text/plain");
				    		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
		        	
		        	if (shareIntent != null)
		        	{
				    	startActivity(shareIntent);
		        	}
	        	}
		    	break;
	        	
		    // Only records the item and opens the progress dialog; onPrepareDialog for that dialog
		    // starts the fetch.
		    case MENU_ID_GET_TRACK_INFO:
		    	if (playlist != null)
		    	{
		    		AudioItem audioItem = playlist.getItem(index);
		    		if (audioItem != null)
		    		{
		    			audioItem.getType().isLive();
	    			    
				    	trackInfoItem = audioItem;
	                    showDialog(DIALOG_GETTING_TRACK_INFO);
		    		}
		    	}
				break;
	        	
				case MENU_ID_PLAY_TRACK:
					playTrack(index);
					break;
			
				case MENU_ID_PLAY_PAUSE_TRACK:
					playTrack(index);
					break;
					
				// Pause and stop act only when the service holds a matching playlist and the
				// chosen row is its current track.
				case MENU_ID_PAUSE_ALL:
					{
						if (audioService != null && playlist != null)
						{
							Playlist astreamingPlaylist = audioService.getPlaylist();

							boolean samePlaylist = playlist.matches(astreamingPlaylist);
							// Both conditions must hold, so pausing any other row does nothing.
							boolean isStreaming = (samePlaylist && playlist.isCurrentIndex(index));
							if (isStreaming)
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent uIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(uIntent);
							}
						}
					}	
					break;

				case MENU_ID_STOP_ALL:
					{
						if (audioService != null && playlist != null)
						{
							Playlist astreamingPlaylist = audioService.getPlaylist();
							boolean samePlaylist = playlist.matches(astreamingPlaylist);
							boolean isStreaming = (samePlaylist && playlist.isCurrentIndex(index));
							if (isStreaming)
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent uIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(uIntent);
							}
						}
					}
					break;

				// Resets the playing position when the row is the current track, and always zeroes
				// cached progress when the cache service is bound; the list is redrawn if either
				// happened.
				case MENU_ID_RESET_POSITION:
					{
						boolean stopped = false;
						if (audioService != null && playlist != null)
						{
							Playlist astreamingPlaylist = audioService.getPlaylist();
							boolean samePlaylist = playlist.matches(astreamingPlaylist);
							if (samePlaylist && playlist.isCurrentIndex(index))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								audioService.resetPosition();
								stopped = true;
							}
	
							// The cache progress for the item's URI is set to 0.
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
								stopped = true;
							}
							
							// Redraws only when a position actually changed, so progress shown in
							// rows stays current.
							if (stopped)
							{
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null)
								{
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
					
				// Uses the bound cache service directly, or otherwise sends a DELETE intent to
				// start it.
				case MENU_ID_DELETE_TRACK:
					{
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								if (audioCacheService != null)
								{
									audioCacheService.deleteItem(audioItem.getUri());
								}
								else
								{
								    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								    intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
									startService(intent);
								}
							}
						}
					}   							
					break;
					
				// Calls cancelDownload for the item's URI, and only while the cache service is
				// bound.
				case MENU_ID_ADD_TRACK:
					{
						if (playlist != null && audioCacheService != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
		    				{
								audioCacheService.cancelDownload(audioItem.getUri());
		    				}
						}
					}
					break;
					
				// Only downloadable, non-live items are downloaded; when unbound, an intent with
				// AUTOPLAY true is sent instead.
				case MENU_ID_ADD_AND_PLAY_TRACK:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
	    				{
		    				if (audioItem.isDownloadable() && !audioItem.getType().isLive())
		    				{
		    					if (audioCacheService != null)
									{
										// The third argument is true here and false in the
										// WHEN_READY case below, matching the AUTOPLAY extra of
										// each fallback intent.
										audioCacheService.download(audioItem.getUri(), false, true);
									}
									else
									{
									    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									    intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
										startService(intent);
									}
		    				}
	    				}
					}
					break;
			
				// Same as the case above, but with autoplay false in both the direct call and the
				// intent.
				case MENU_ID_ADD_AND_PLAY_TRACK_WHEN_READY:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
	    				{
		    				if (audioItem.isDownloadable() && !audioItem.getType().isLive())
		    				{
		    					if (audioCacheService != null)
									{
										audioCacheService.download(audioItem.getUri(), false, false);
									}
									else
									{
									    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									    intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
										startService(intent);
									}
		    				}
	    				}
					}
					break;
			
				default:
		            return super.onContextItemSelected(item);
	        }
	    	
	    	return handled;
		}
    	else
    	{
    		return super.onContextItemSelected(item);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Managed dialogs are built once per id here, and onPrepareDialog refreshes them each time
     * they are shown.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
    
		switch (id) 
		{
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
			
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
	    	// The inflated view is kept in a field so onPrepareDialog can fill it and
	    	// onSaveInstanceState can read its scroll.
	    	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.track_info_dialog_title);
			builder.setView( trackInfoView );
			builder.setPositiveButton(android.R.string.ok,
					new DismissClickListener131497(this));
			builder.setOnCancelListener(new DismissCancelListener131497(this));
			dialog = builder.create();
			break;
			
		// An indeterminate spinner is shown while the metadata task runs; cancelling it calls
		// CancelTaskListener131497.
		case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
		
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener131497(this));

				dialog = progressDialog;
			}
			
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
    	super.onPrepareDialog(id, dialog);
    	
		// The info dialog is filled only when showingTrackInfo is set and the view has been
		// inflated.
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{		
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					// An empty title falls back to the track_has_no_title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);				
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
	
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each of the five sections (artist, album, year, stream stats, description) shows
				// its heading, line and text only when its field is non-empty, and hides all three
				// otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}				
					if (artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null)
					{
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}				
					if (albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null)
					{
						albumView.setVisibility(View.GONE);
					}
				}
	
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}				
					if (yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null)
					{
						yearView.setVisibility(View.GONE);
					}
				}
	
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}				
					if (shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null)
					{
						shoutcastView.setVisibility(View.GONE);
					}
				}
	
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}				
					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						
						// Posting to the scroll view's queue delays ScrollRunnable131497 until
						// after the current pass, once the description text is set.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new ScrollRunnable131497(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null)
					{
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// A null item means the request was lost, and an error runnable is posted instead.
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				// Live streams fetch metadata from their URI, but a URI equal to lastBadHtml is
				// skipped and shown with empty metadata right away.
				if (item.getType().isLive())
				{
					if (isNewHtml(item.getUri()))
					{
						trackInfoItem = item;
						PlaybackLoadListener mLoadListener = new PlaybackLoadListener(this, item);
						MetadataFetchTask htmlTask = new MetadataFetchTask(mLoadListener);
						trackInfoTask = htmlTask;
						htmlTask.execute(item.getUri());
					}
					else
					{
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					trackInfoItem = item;
					TrackInfoCallback131497 infoCallback = new TrackInfoCallback131497(this, item);					
					// Asset items are read through an asset file descriptor, and other items by
					// URI with FileInfoTask.
					if (item.isAsset())
					{
						AssetInfoTask mgsTask = new AssetInfoTask(infoCallback);
						trackInfoTask = mgsTask;
						try 
						{
						    String fromUri = item.getUri();
						    String filename;
						    // Without a playlist, the same asset folder used to build the playlist
						    // is used.
						    String playlistFolder = (playlist != null) ? playlist.getFolder() : "Radio131497/radio_playlist_515082_504518_131497";
						    // With folder F and URI a.mp3 the path is F/a.mp3; an empty folder
						    // gives just a.mp3.
						    if (playlistFolder != null && !"".equals(playlistFolder))
						    {
						    	filename = playlistFolder + "/" + fromUri;
						    }
						    else
						    {
						    	filename = fromUri;
						    }
						    
							AssetFileDescriptor assetFd = getAssets().openFd(filename);
							mgsTask.execute(assetFd);
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
				        	
							// When the asset cannot be opened, the request is cleared and the info
							// is shown without metadata on the UI thread.
							trackInfoTask = null;
							trackInfoItem = null;
				
							if (mainHandler != null)
							{
								// Runs in UI thread
								mainHandler.post(new ShowTrackInfoRunnable131497(this, item));
							}	
						} 		
					}
					else
					{
						FileInfoTask hstTask = new FileInfoTask(infoCallback);
						trackInfoTask = hstTask;
						hstTask.execute(item.getUri());
					}
				}
			}
			else
			{
				if (mainHandler != null)
				{
					mainHandler.post(new TrackInfoErrorRunnable131497(this));
				}
			}
		}
    }	

	/**
	 * Volatile so a write from any thread is seen by the UI-thread check in isNewHtml; it is also
	 * saved in the Bundle.
	 */
	volatile String lastBadHtml;
    
 	final void setTrackTitle(String trackTitle)
 	{
 		// statusText is recorded even when the view is missing, so the title still survives a
 		// restart.
 		statusText = trackTitle;
 		if (trackTitleView == null)
 		{
 			trackTitleView = (TextView) findViewById(R.id.track_title);
 		}
 		if (trackTitleView != null)
 		{
 	        trackTitleView.setText(trackTitle);
 		}
 	}
 	
	/**
	 * Shared by the context menu, the background task and the dialog; all fields here except
	 * trackInfoTask are saved in the Bundle.
	 */
	AudioItem trackInfoItem;
    MetadataTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoDescription;
	String trackInfoAlbum;
	String trackInfoShoutcast;
	String trackInfoYear;
	int trackInfoScrollY;

    /**
     * Context-menu group ids; the item id of each entry carries the row position instead.
     */
    private static final int MENU_ID_SET_AS_RINGTONE = 1;
    private static final int MENU_ID_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int MENU_ID_SET_AS_ALARM_SOUND = 3;
    private static final int MENU_ID_SHARE_TRACK = 4;
    private static final int MENU_ID_GET_TRACK_INFO = 6;
    private static final int MENU_ID_ADD_AND_PLAY_TRACK = 11;
    private static final int MENU_ID_ADD_AND_PLAY_TRACK_WHEN_READY = 12;
    private static final int MENU_ID_ADD_TRACK = 13;
    private static final int MENU_ID_PLAY_TRACK = 14;
    private static final int MENU_ID_PLAY_PAUSE_TRACK = 15;
    private static final int MENU_ID_PAUSE_ALL = 16;
    private static final int MENU_ID_STOP_ALL = 17;
    private static final int MENU_ID_RESET_POSITION = 18;
    private static final int MENU_ID_DELETE_TRACK = 19;

    /**
     * Ids for managed dialogs, matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	final void expandPlaylist()
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131497.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio131497_PlaylistManager.class);
	       
        // Only the folder is set here; the resource array ids travel on the intent for the manager
        // to use.
        PlaylistExpander builder = new PlaylistExpander(this);
    	Playlist loadedPlaylist = builder.setFolder("Radio131497/radio_playlist_515082_504518_131497")
    									 .setLoadMode(PlaylistLoadMode.AUTOMATIC)
    									 .setPlaylistMode(getPlaylistMode())
    									 .setRepeatMode(RepeatMode.OFF)
    									 .setOwner(this.getClass().getName())
    									 .build();

        if (loadedPlaylist != null)
        {
            // The playlist reaches the manager through setCurrentPlaylist rather than the intent,
            // and it is set before the service starts.
            Radio131497_PlaylistManager.setCurrentPlaylist(loadedPlaylist);

			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131497_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131497_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131497_track_descriptions);
	        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131497_track_types);			
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131497_playlist.json");
			// Asks the manager to save the file after expanding, so a later SAVED status can
			// reload it.
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
        }
        else
        {
	        // When no playlist can be built, the current one is bound again so the list stays
	        // usable.
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshList(getListView());
        }
	}

	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if (playlistMode == null)
		{
			// Takes the mode from the local playlist first, then from the service, and otherwise
			// defaults to SEQUENTIAL.
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	final RepeatMode getRepeatMode()
	{
		// Stored values come only from setRepeatMode using name(), so valueOf finds them; with
		// nothing stored, OFF is used.
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	final void showProgress()
	{
    	// Without the menu item, the request is kept in progressPending for onCreateOptionsMenu.
    	if (refreshMenuItem != null)
    	{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
    	}
    	else
    	{
    		progressPending = true;
    	}
	}
		
	final void hideProgress()
	{			
		if (refreshMenuItem != null)
	    {
			refreshMenuItem.setActionView(null);
	    }
		progressPending = false;
	}

	/**
	 * Title "T", album "A", artist "B" and year "Y" give "T (A, B, Y)". The URI is appended when
	 * showsUri holds. With no title, the URI alone is used, or "" if it is empty. The result
	 * is always wrapped in listening_to.
	 */
	private String buildListeningText(AudioItem audioItem)
	{
		String listeningText = "";
		if (audioItem != null)
		{
			listeningText = audioItem.getTitle();
			if (listeningText != null && listeningText.length() > 0)
			{
				String artistText = audioItem.getArtist();				
				String albumText = audioItem.getAlbum();
				String yearText = audioItem.getYear();
				boolean showAlbum = (albumText != null && albumText.length() > 0);
				boolean showArtist = (artistText != null && artistText.length() > 0);
				boolean showYear = (yearText != null && yearText.length() > 0);
				// Album comes first, then artist, then year, each comma-separated; title T, artist
				// B and year Y with no album gives "T (B, Y)".
				if (showAlbum || showArtist || showYear)
				{
					listeningText += " (";
					if (showAlbum)
					{
						listeningText += albumText;
						if (showArtist)
						{
							listeningText += ", ";
							listeningText += artistText;
						}
						if (showYear)
						{
							listeningText += ", ";
							listeningText += yearText;
						}
					}
					else if (showArtist)
					{
						// With no album, artist and year form the parentheses; with only a year,
						// the result is "T (Y)".
						listeningText += artistText;
						if (showYear)
						{
							listeningText += ", ";
							listeningText += yearText;
						}
					}
					else
					{
						listeningText += yearText;
					}
					listeningText += ")";
				}
				if (audioItem.showsUri())
				{
					if (listeningText.length() > 0)
					{
						listeningText += " ";
					}
					listeningText += audioItem.getUri();
				}
			}
			else
			{
                // Without a title the URI alone is used, and a null or empty URI gives "".
                listeningText = audioItem.getUri();
				if (listeningText != null && listeningText.length() > 0)
				{
					listeningText = audioItem.getUri();
				}
				else
				{
					listeningText = "";
				}
			}
		}
	
		// The built text is always wrapped in the listening_to format.
		listeningText = getString(R.string.listening_to, listeningText);
		return listeningText;
	}
	
	private Intent createShareIntent()
	{
		String listeningText = "";
		// While the service has a track, the share text uses its now-playing text; otherwise the
		// playlist's current item is used.
		boolean radioPlaying = (audioService != null && audioService.hasTrack());
		if (radioPlaying)
		{
			String trackTitle = audioService.getNowPlayingText();
			// The placeholder no_track text counts as no title, so it is never shared.
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track)))
			{
				listeningText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri())
			{
				if (listeningText.length() > 0)
				{
					listeningText += " ";
				}
				listeningText += audioItem.getUri();
			}
		}
		else if (playlist != null)
		{
			// -1 means no current track, so the text stays empty and the theme-name fallback is
			// used.
			if (playlist.getCurrentIndex() != -1)
			{
				AudioItem audioItem = playlist.getCurrentItem();
				listeningText = buildListeningText(audioItem);
			}
		}
		
		// Any empty result falls back to the theme name.
		if (listeningText.length() == 0)
		{
			listeningText = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeIndex));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return intent;
	}
	
	final void savePlaylist()
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131497.PlaylistManager.action.SAVE", null, this, Radio131497_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131497_playlist.json");
		// The playlist is handed over through setCurrentPlaylist, set before startService is
		// called.
		Radio131497_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, carrying over the
	 * current track when the service still holds an equivalent playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist astreamingPlaylist = audioService.getPlaylist();
			if (astreamingPlaylist != null)
			{
				// When the service already holds our current playlist, no index is carried over;
				// only the player state is copied.
				if (!astreamingPlaylist.isSameAs(playlist))
				{
					// A playlist that does not match the new one is left in the service untouched.
					if (!astreamingPlaylist.matches(newPlaylist))
					{
						// Cannot update
						return;
					}
					// The service playlist's index is kept only if its item is still the one the
					// service is playing.
					int index = astreamingPlaylist.getCurrentIndex();
					// Otherwise the new playlist is searched for the playing item, first by item
					// and then by URI; for example, if the service has moved on, its current
					// item's URI picks the index.
					if (index == -1 || !AudioItem.isSame(astreamingPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if (currentAudioItem != null)
						{
							index = newPlaylist.indexOf(currentAudioItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentAudioItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Whenever the service had a playlist, its player state is copied so the new one
				// reports the same state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void setTrackInfo(AudioItem item, StreamMetadata result)
	{
		// The shared empty instance counts as no metadata, giving just the item title and a blank
		// stats block.
		if (result != null && result != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// A song title from the stream is put under the station title, separated by a blank
			// line.
			if (result.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online when the status is non-zero and offline otherwise, then
			// current and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(result.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked so onPrepareDialog hides those sections; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, StreamMetadata result)
	{
		// The request is cleared before posting, so onSaveInstanceState no longer records a
		// pending item.
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null)
		{
			// Runs in UI thread
			mainHandler.post(new PlayTrackRunnable(this, item, result));
		}
	}

	/**
	 * False for a null URI or for the URI stored in lastBadHtml, which skips a repeat fetch.
	 */
	boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * service reports.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
}
