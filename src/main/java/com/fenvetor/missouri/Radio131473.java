/*
 * Shows a radio station's playlist as a list and drives playback by binding to AudioService,
 * handing it the playlist and starting it with play, pause, stop, previous and next intents. The
 * playlist is either built straight from the track resource arrays or, when those arrays mark it
 * expandable, loaded, expanded and saved as a JSON file by Radio131473_PlaylistManager, with the
 * results arriving as broadcasts. onStart binds the service and registers three receivers, and
 * onStop unbinds, unregisters them and saves the playlist. Row context menus map list positions
 * plus listOffset to playlist indices for ringtone, share, cache and track-info actions. Track
 * info goes through a progress dialog whose onPrepareDialog starts an async fetch, and
 * showTrackInfo posts the result back through the handler.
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
 * List activity for one radio playlist that also receives the clicks of the play, pause, stop,
 * previous, next, shuffle and repeat controls through onClick.
 */
public class Radio131473 extends SherlockListActivity
        implements android.view.View.OnClickListener {
    // context menu groups
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    /**
     * The cache, play, pause, stop and transfer groups are dispatched in onContextItemSelected in
     * the same way as the groups above: the item id carries the list position and the group picks
     * the action.
     */
    private static final int CONTEXT_MENU_MUSIC_CACHE_ADD = 11;
    private static final int CONTEXT_MENU_MUSIC_CACHE_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_MUSIC_CACHE_DELETE = 13;
    private static final int CONTEXT_MENU_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_RESUME_TRACK = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_TRANSFER = 18;
    private static final int CONTEXT_MENU_MUSIC_CACHE_DELETE_OR_STOP = 19;

    /**
     * Dialog ids for showDialog. onCreateDialog also handles id 0 through DialogFactory, and
     * DIALOG_PROGRESS is the dialog whose preparation starts a track-info fetch.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Scroll offset of the track info dialog's scroll view, saved in onSaveInstanceState and
     * reapplied after a recreate by a task posted from onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Texts of the track info dialog, filled by fillTrackInfo, kept across recreation through the
     * saved state, and read by onPrepareDialog, where a null or empty value hides that whole
     * section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog is up; onPrepareDialog fills its views only when this is
     * set.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched. It is saved as "GettingTrackInfo" so a recreated activity
     * knows a fetch was under way, and it is cleared when the result arrives or an asset cannot be
     * opened.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch, kept so onDestroy can cancel it.
     */
    MetadataTask trackInfoTask;
    /**
     * Compared with a live item's URI in isNewTrackInfo to decide whether its metadata must be
     * fetched again; it is saved under the "LastBad7Html" key.
     */
    volatile String lastTrackInfoHtml;
    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once and onStart
     * reapplies it to the action bar.
     */
    int themeIndex = -1;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStateRefreshTask131473 trackInfoLoadTask;
    /**
     * Replaced in every onStart by the default play mode from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private View trackInfoView;
    private Toast toast = null;
    /**
     * True when the track resource arrays describe a playlist that has to go through the playlist
     * manager service. It gates loading in onCreate, reloading in onRestart and saving in onStop,
     * and it survives recreation in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * True only after a create without saved state. refreshList then starts track 0 once the
     * service is bound, and clears the flag so this happens a single time.
     */
    boolean needsListRefresh;
    /**
     * Set when the activity is being recreated for a configuration change and cleared again in
     * onPause.
     */
    private boolean configurationChanging;
    /**
     * ListView scroll state taken from the restored bundle and applied once in onResume, then
     * cleared.
     */
    private Parcelable listState;
    /**
     * The refresh action item, or null before the options menu is built or when it has no refresh
     * entry. showProgress and hideProgress set its action view to show or hide the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Deferred spinner request: showProgress sets it when the refresh item does not exist yet, and
     * onCreateOptionsMenu shows the spinner as soon as the item is found.
     */
    private boolean progressWhenActionReady;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;

    private static boolean autoStartEnabled = true;
    /**
     * Shared styler that supplies the action bar style for the "list" screen in onCreate.
     */
    private static ActionBarStyler actionBarHelper = 
        new ActionBarStyler();
   	/**
   	 * Looked up in onStart and dropped in onStop; resetProgress looks it up again when it is null.
   	 */
   	SeekBar seekBar;
	/**
	 * Last text given to setStatusText, saved so a recreated activity can show it again before the
	 * service reports.
	 */
	String statusText;
    /**
     * Each receiver is registered in onStart only when its field is null and is unregistered and
     * nulled in onStop, so every start/stop cycle registers it exactly once.
     */
    private Radio131473AudioServiceReceiver audioServiceReceiver;
    private Radio131473SetRingtoneReceiver setRingtoneReceiver;
    private Radio131473PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * These flags gate both whether onCreateContextMenu offers an entry and whether
     * onContextItemSelected carries it out.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareActionEnabled = false;
    boolean trackInfoRequested = false;
    /**
     * Created with the activity, so runnables posted from fetch callbacks run on the activity's
     * thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Builds the share text for an item. Non-empty artist, album and year are added in that order
     * in parentheses, each separated by ", ". For example, title "Song" with an empty artist,
     * album "A" and year "1999" gives "Song (A, 1999)".
     */
    private String describeItem(AudioItem item)
    {
    	String name = "";
    	if (item != null)
    	{
	    	name = item.getTitle();
	    	if (name != null && name.length() > 0)
	    	{
	        	String special = item.getArtist();
	        	boolean present = special != null && special.length() > 0;
	    		String live = item.getAlbum();
	        	boolean liveP = live != null && live.length() > 0;
	    		String commercial = item.getYear();
	        	boolean commercialP = commercial != null && commercial.length() > 0;
	        	if (present || liveP || commercialP)
	        	{
	        		String altName = name + " (";
	        		if (present)
	        		{
	    				altName += special;
	    				if (liveP)
	    					altName += ", " + live;
	    				if (commercialP)
	    					altName += ", " + commercial;
	        		}
	        		else if (liveP)
	        		{
	    				altName += live;
	    				if (commercialP)
	    					altName += ", " + commercial;
	        		}
	        		else if (commercialP)
	        		{
	        			altName += commercial;
	        		}
	    			name = altName + ")";
	        	}
	        	
	        	// The URI is appended after a space only in the titled case; an untitled item uses
	        	// the URI alone.
	        	if (item.showsUri())
	        	{
	        		int length = name.length();
	        		if (length > 0)
	        			name += " ";
	        		name += item.getUri();
	        	}
	    	}
	    	else
	    	{
	    		String link = item.getUri();
	        	// No title and no URI gives an empty name, so the result is the listening_to text
	        	// with nothing filled in.
	        	if (link == null || link.length() <= 0)
	        		name = "";
	        	else
	        		name = item.getUri();
	    	}
    	}
    	// A null item also ends up here, with an empty name.
    	return getString(R.string.listening_to, name);
    }

    /**
     * Both connections receive this activity so their callbacks can reach its service fields.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection131473(this);
    private ServiceConnection musicCacheConnection = new CacheServiceConnection131473(this);
  	/**
  	 * Null until the playback service is bound and again after onDestroy. Nearly every playback
  	 * action checks it first and silently does nothing when it is missing.
  	 */
  	AudioService audioService;
  	boolean cacheServiceBound;
    /**
     * Bound cache service. Cache actions call it directly when it is present, and otherwise fall
     * back to starting AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    boolean serviceBound = false;
    /**
     * True while a bindService call is outstanding, so onStart does not bind a second time. onStop
     * resets it together with serviceBound.
     */
    private boolean bindPending = false;
    TextView currentTimeView;
    /**
     * Added to adapter positions to get playlist indices, both in context menus and in list
     * clicks.
     */
    private int listOffset;
    
    /**
     * Checks run in this order: external storage mounted, playlist present, index valid and item
     * non-null, item not a live stream, and the device can take a ringtone. The first check that
     * fails shows a long toast. Otherwise SetRingtoneService is started with the item, the
     * playlist folder and the type, and its RINGTONE_SET or ERROR broadcasts are picked up by
     * setRingtoneReceiver.
     */
    private void setRingtone(int position, int type)
    {
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
    		// ringtoneTypeName throws for any type other than ringtone, notification or alarm;
    		// every caller in this class passes one of those three constants.
    		Toast toast = Toast.makeText(
    				this,
    				getString(
    						R.string.unable_to_set_no_external_storage,
    						ringtoneTypeName(type)),
    				Toast.LENGTH_LONG);
    		toast.show();
    	}
    	else
    	{
	    	if (playlist != null)
	    	{
	    		AudioItem item = null;
	    		if (playlist.isValidIndex(position))
	        		item = playlist.getItem(position);
	        	if (item != null)
	        	{
	        		if (item.getType().isLive())
	        		{
	        			String name = ringtoneTypeName(type);
	        			String message = getString(
	        					R.string.unable_to_set_live_stream,
	        					name);
	            		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
	            		toast.show();
	        		}
	        		else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE)
	        		{
	            		Toast toast = Toast.makeText(
	            				this,
	            				R.string.unable_to_set_ringtone_on_wifi,
	            				Toast.LENGTH_LONG);
	            		toast.show();
	        		}
	        		else
	        		{
		          		// The item travels as an intent extra, so AudioItem must be serializable
		          		// or parcelable for putExtra.
		          		Intent intent = new Intent(this, SetRingtoneService.class);
		           		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
		           		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		           		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
		           		startService(intent);
	        		}
	        	}
	        	else
	        	{
	        		Toast toast = Toast.makeText(
	        				this,
	        				R.string.error_could_not_get_selected_item,
	        				Toast.LENGTH_LONG);
	        		toast.show();
	        	}
	    	}
	    	else
	    	{
	    		Toast toast = Toast.makeText(
	    				this,
	    				R.string.error_no_playlist,
	    				Toast.LENGTH_LONG);
	    		toast.show();
	    	}
    	}
    }
    
    /**
     * Maps a RingtoneManager type to its display string for toast messages.
     */
    private String ringtoneTypeName(int type)
    {
		String name;
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
    }

	/**
	 * Asks the playlist manager service to load the saved JSON playlist. maxAgeMillis goes into
	 * the MAX_AGE_MILLISECS extra, and the outcome comes back as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast to playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis)
    {
    	Intent intent = new Intent(
    			"com.fenvetor.missouri.Radio131473.PlaylistManager.action.LOAD",
    			null,
    			this,
    			Radio131473_PlaylistManager.class);
    	intent.putExtra(
    			"com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
    			"Radio131473_playlist.json");
    	intent.putExtra(
    			"com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
    			maxAgeMillis);
    	startService(intent);
    }
	
	/**
	 * Builds a base playlist locally (fixed folder, current shuffle mode, repeat off) and asks the
	 * manager service to expand it from the track resource arrays and save it afterwards. The
	 * spinner is shown until the expansion finishes.
	 */
	final void expandPlaylist()
    {
    	Intent intent = new Intent(
    			"com.fenvetor.missouri.Radio131473.PlaylistManager.action.EXPAND",
    			null,
    			getApplicationContext(),
    			Radio131473_PlaylistManager.class);
    	PlaylistExpander expander = new PlaylistExpander(this);
    	Playlist playlist = expander
	    	.setFolder("Radio131473/radio_playlist_515082_504518_131473")
	    	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    	.setPlaylistMode(getPlaylistMode())
	    	.setRepeatMode(RepeatMode.OFF)
	    	.setOwner(getClass().getName())
	    	.build();
    	if (playlist != null)
    	{
	    	// The playlist is published through the static setter before the EXPAND intent is
	    	// sent, so the service can pick it up when the intent arrives.
	    	Radio131473_PlaylistManager.setCurrentPlaylist(playlist);
        	intent.putExtra(
        			"com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
        			R.array.Radio131473_track_files);
        	intent.putExtra(
        			"com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
        			R.array.Radio131473_track_titles);
        	intent.putExtra(
        			"com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        			R.array.Radio131473_track_descriptions);
        	intent.putExtra(
        			"com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        			R.array.Radio131473_track_types);
           	intent.putExtra(
        			"com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
        			"Radio131473_playlist.json");
        	intent.putExtra(
        			"com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        			true);
        	startService(intent);
        	showProgress();
    	}
    	else
    	{
     		// If the builder returns nothing, a toast is shown and the list is redrawn with
     		// whatever playlist the activity already holds.
     		Toast toast = Toast.makeText(
    				this,
    				R.string.unable_to_expand_playlist,
    				Toast.LENGTH_LONG);
    		toast.show();
     		refreshList(getListView());
    	}
   }
    
    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * restores the scroll position saved by savePlayerState and may autostart playback on a fresh
     * create.
     */
    void refreshList(ListView listView)
    {
    	if (listView != null)
    	{
            if (getListAdapter() == null)
            	setListAdapter(new PlaylistAdapter(
            			this,
            			playlist,
            			R.layout.audio_list_row_radio131473));
            else
            {
            	PlaylistAdapter adapter = 
            		(PlaylistAdapter) getListAdapter();
            	if (adapter != null)
            		adapter.setPlaylist(playlist);
            }
            // "listIndex" and "listTop" default to 0, so without saved values the list starts at
            // its top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
            	int index = prefs.getInt("listIndex", 0);
            	int top = prefs.getInt("listTop", 0);
            	ListView lView = getListView();
        		lView.setSelectionFromTop(index, top);
            }
            // If the service is not bound yet the flag stays set, and a later call with the
            // service present performs the autostart.
            if (needsListRefresh && playlist != null && audioService != null)
            {
            	boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        		// A playing or paused service is not interrupted. Track 0 starts only if the
        		// service is idle, or is paused on a different playlist.
        		if (audioService.isIdle()
            		|| (audioService.isPaused() && !samePlaylist))
            			playTrack(0);
        		// Cleared whether or not track 0 was started, so the autostart decision is made
        		// only once.
        		needsListRefresh = false;
            }
    	}
    }
    
    /**
     * Publishes the current playlist through the static setter before sending SAVE, so the service
     * saves this instance into the JSON file.
     */
    final void savePlaylist()
    {
    	Intent intent = new Intent(
    			"com.fenvetor.missouri.Radio131473.PlaylistManager.action.SAVE",
    			null,
    			this,
    			Radio131473_PlaylistManager.class);
    	intent.putExtra(
    			"com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
    			"Radio131473_playlist.json");
     	
    	Radio131473_PlaylistManager.setCurrentPlaylist(playlist);
    	
    	startService(intent);
    }
    
    // hands the loaded playlist over to the audio service, keeping its current track if possible
    void syncServicePlaylist(Playlist newPlaylist)
    {
    	// A null service or null new playlist leaves everything unchanged. A service without a
    	// playlist simply receives the new one.
    	if (audioService != null && newPlaylist != null)
    	{
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null)
    		{
    			// Index reconciliation is skipped when the service's playlist passes isSameAs
    			// against the activity's own playlist; only the player state is copied then.
    			if (!servicePlaylist.isSameAs(playlist))
    			{
    				// A service playlist that does not match the new one is left in place, and the
    				// method returns without handing anything over.
    				if (!servicePlaylist.matches(newPlaylist))
    					return;
    				// The stored index is kept only if it still points at the item the service is
    				// playing. Otherwise the item is searched in the new playlist, first as an
    				// item and then by URI. For example, stored index 3 holds X while Y plays and
    				// Y sits at 5 in the new list, so 5 becomes the new current index.
    				int servicePlaylistTrack = servicePlaylist.getCurrentIndex();
    				if (servicePlaylistTrack == -1
    					|| !AudioItem.isSame(
    							servicePlaylist.getItem(servicePlaylistTrack),
    							audioService.getCurrentItem()))
    				{
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null)
    					{
    						servicePlaylistTrack = newPlaylist.indexOf(currentItem);
    						if (servicePlaylistTrack == -1)
    							servicePlaylistTrack = newPlaylist.indexOfUri(currentItem.getUri());
    					}
    					else
    						servicePlaylistTrack = -1;
    				}
    				// A -1 from a failed search fails this check, so the new playlist keeps its
    				// own current index.
    				if (newPlaylist.isValidIndex(servicePlaylistTrack))
    					newPlaylist.setCurrentIndex(servicePlaylistTrack);
    			}
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		// refresh runs after setPlaylist so the service works from the playlist it was just
    		// given.
    		audioService.refresh();
    	}
    }
    
	/**
	 * The activity's playlist, shared with the list adapter and handed to the service. It is null
	 * until it is built from resources or delivered by the playlist manager.
	 */
	Playlist playlist;
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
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
     * Dispatches control clicks by view id; views without a known id are ignored.
     */
    @Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
	    		if (audioService != null)
	    		{
		    		audioService.setPlaylist(playlist);
		    		audioService.refresh();
		    		Intent intent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
					// Without a playlist, play starts at index 0.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
		    		intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
		    		intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
		    		startService(intent);
	    		}
			}
			else if (id == R.id.pause)
			{
	    		if (audioService != null)
	    		{
		    		Intent intent = new Intent(audioService.getPauseAction(),null,this,audioService.getClass());
		    		startService(intent);
	    		}
			}
			else if (id == R.id.stop)
			{
	    		if (audioService != null)
	    		{
		    		Intent intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
		    		startService(intent);
	    		}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go to the service only when it is playing this playlist.
				// Otherwise they just move the playlist's own cursor and redraw the rows, so the
				// next play starts from the new position.
				if (isPlayingPlaylist())
				{
		    		Intent intent = new Intent(audioService.getPreviousAction(),null,this,audioService.getClass());
		    		startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    	if (adapter != null)
			    		adapter.notifyDataSetChanged();
				}
				else
				{
		    		Toast toast = Toast.makeText(
		    				this,
		    				R.string.error_no_playlist,
		    				Toast.LENGTH_LONG);
		    		toast.show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
		    		Intent intent = new Intent(audioService.getNextAction(),null,this,audioService.getClass());
		    		startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    	if (adapter != null)
			    		adapter.notifyDataSetChanged();
				}
				else
				{
		    		Toast toast = Toast.makeText(
		    				this,
		    				R.string.error_no_playlist,
		    				Toast.LENGTH_LONG);
		    		toast.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and any other mode switches to
				// SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current
				// mode from shared preferences.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the raw list position that onCreateContextMenu stored, and -1 goes
	 * straight to the superclass. Every group handled here returns true even when a flag or a
	 * missing service stops the action; unknown groups fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		boolean result;
		int index = menuItem.getItemId();
		if (index != -1)
		{
			// Adds the offset back to get the playlist index; for example, position 2 with offset
			// 10 addresses playlist item 12.
			index += listOffset;
			switch (menuItem.getGroupId())
			{
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneAllowed)
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXT_MENU_NOTIFICATION_SOUND:
				if (notificationSoundAllowed)
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXT_MENU_ALARM_SOUND:
				if (alarmSoundAllowed)
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case CONTEXT_MENU_SHARE:
				if (shareAllowed)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(index);
						if (item != null)
						{
							String description = describeItem(item);
							// Falls back to a listening_to text built from the theme name.
							if (description.length() == 0)
								description = getString(
										R.string.listening_to,
										ActionBarHelper.getThemeName(this, themeIndex));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						}
						else
				    	{
				    		Toast toast = Toast.makeText(
				    				this,
				    				R.string.error_could_not_get_selected_item,
				    				Toast.LENGTH_LONG);
				    		toast.show();
				    	}
					}
					else
			    	{
			    		Toast toast = Toast.makeText(
			    				this,
			    				R.string.error_no_playlist,
			    				Toast.LENGTH_LONG);
			    		toast.show();
			    	}
					if (intent != null)
						startActivity(intent);
				}
				break;
			// Only stores the item and opens the progress dialog; the fetch itself starts in
			// onPrepareDialog.
			case CONTEXT_MENU_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null)
					{
						item.getType().isLive();
						pendingItem = item;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			// ADD and DOWNLOAD differ only in autoplay. ADD passes true where DOWNLOAD passes
			// false, both as the last argument of the direct call and in the AUTOPLAY extra of the
			// fallback intent. Live and non-downloadable items are ignored.
			case CONTEXT_MENU_MUSIC_CACHE_ADD:
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isDownloadable() && !item.getType().isLive())
					{
						if (cacheService != null)
				      		cacheService.download(item.getUri(),false, true);
						else
						{
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
							intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_MUSIC_CACHE_DOWNLOAD:
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isDownloadable() && !item.getType().isLive())
					{
						if (cacheService != null)
				      		cacheService.download(item.getUri(),false, false);
						else
						{
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
							intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Unlike the other cache actions, this one has no intent fallback and does nothing
			// without a bound cache service.
			case CONTEXT_MENU_MUSIC_CACHE_DELETE:
				if (playlist != null && cacheService != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null)
						cacheService.cancelDownload(item.getUri());
				}
				break;
			// Play and resume both go through playTrack, which restarts the play action at that
			// index.
			case CONTEXT_MENU_PLAY_TRACK:
				playTrack(index);
				break;
			case CONTEXT_MENU_RESUME_TRACK:
				playTrack(index);
				break;
			// Pausing and stopping act only on the row that is the current track of the playlist
			// the service is playing. Autoplay is turned off first.
			case CONTEXT_MENU_PAUSE:
				if (audioService != null && playlist != null)
				{
					boolean playing = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playing)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),null,this,audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null)
				{
					boolean playing = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playing)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_TRANSFER:
				if (audioService != null && playlist != null)
				{
					boolean playing = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					boolean transferred;
					// A playing row always resets the player's position and counts as transferred, even
					// when no cache service is bound. The rows then redraw.
					if (playing)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (cacheService != null)
							cacheService.setProgress(playlist.getItem(index).getUri(), 0);
						transferred = true;
					}
					else if (cacheService != null)
					{
						cacheService.setProgress(playlist.getItem(index).getUri(), 0);
						transferred = true;
					}
					else
						transferred = false;
					if (transferred)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached file through the bound service, or through a DELETE intent to
			// AudioCacheService when none is bound.
			case CONTEXT_MENU_MUSIC_CACHE_DELETE_OR_STOP:
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null)
					{
						if (cacheService != null)
							cacheService.deleteItem(item.getUri());
						else
						{
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}
    
    
    /**
     * Setup order: layout and controls, buttons, action bar theme, context menu registration,
     * restore of saved fields, then either a load request or a synchronous build of the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
        	// With the inflated id set to View.NO_ID, the inflated controls keep the id given in
        	// their own layout.
        	musicControlsStub.setLayoutResource(R.layout.radio_controls);
        	musicControlsStub.setInflatedId(-1);
        	View musicControls = musicControlsStub.inflate();
        	if (musicControls == null)
        		musicControlsStub.setVisibility(View.GONE);
        	else
        	{
        		TextView titleView = (TextView) musicControls.findViewById(R.id.track_title);
        		if (titleView != null)
        		{
	        		// A parse failure is swallowed and the title keeps its layout color.
	        		try
	        		{
	        			titleView.setTextColor(ColorParser.parse("#bebebe"));
	        		}
	        		catch (IllegalArgumentException e)
	        		{
	        		}
        		}
        	}
        }
        // Buttons are found lazily; updatePlayButtons uses the same lookups.
        if (playButton == null)
	        playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(
					actionBar,
					false,
					actionBarHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
        	frostingView.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoShown = false;
        // The keys read here are the ones written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
        	String msg = "got mLastBad7Html: " + lastTrackInfoHtml;
        	pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// A pending fetch counts as track info being shown, which later forces a fresh
        	// playlist load.
        	if (pendingItem != null)
        		trackInfoShown = true;
        	else
        		trackInfoShown = showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);
			progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a create without saved state may autostart playback in refreshList.
        needsListRefresh = savedInstanceState == null;
        // When the manager is idle, an expandable playlist is requested from the service and
        // anything else is built from the resource arrays on the spot.
        if (!Radio131473_PlaylistManager.isLoadingOrExpanding(this))
        {
    		playlistExpandable = Playlist.isExpandable(
    				this,
    				R.array.Radio131473_track_types,
    				R.array.Radio131473_track_files);
    		if (playlistExpandable)
    		{
    			needRefreshAction = true;
	    		long maxAgeMillis =
	    			(!showingTrackInfo && !trackInfoShown) ? 24 * 60 * 60 * 1000 : 0;
	    		loadPlaylist(maxAgeMillis);
    		}
    		else
    		{
	    		PlaylistExpander expander = new PlaylistExpander(this);
		    	playlist = expander
		    		.setFolder("Radio131473/radio_playlist_515082_504518_131473")
		    		.setResources(
		    				this,
		    				R.array.Radio131473_track_files,
		    				R.array.Radio131473_track_titles,
		    				R.array.Radio131473_track_descriptions,
		    				R.array.Radio131473_track_types)
		    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		    		.setPlaylistMode(getPlaylistMode())
		    		.setRepeatMode(RepeatMode.OFF)
		    		.setOwner(getClass().getName())
			    	.build();
		        refreshList(listView);
    		}
        }
        else
        {
    		// While the manager is busy, the flags are recomputed only on a fresh create, because
    		// a recreate has already restored them from the bundle.
    		if (savedInstanceState == null)
	    		needRefreshAction = playlistExpandable =
	    			Playlist.isExpandable(
	    				this,
	    				R.array.Radio131473_track_types,
	    				R.array.Radio131473_track_files);
        	// Shows the spinner during an expansion, or defers it until the refresh item exists.
        	if (Radio131473_PlaylistManager.isExpanding(this))
	        	showProgress();
        }
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(
        		this,
        		(LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        	displayRotation = display.getRotation();
    }

    /**
     * Offers track info when the item exists, then the ringtone, notification, alarm and share
     * entries permitted by their flags. Out-of-range positions get no entries.
     */
    @Override
    public void onCreateContextMenu(
    		ContextMenu menu,
    		View view,
    		ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, view, menuInfo);
		// The menu is registered only on the list view, so the info is an AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = acmi.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(index))
    	{
    		AudioItem item = playlist.getItem(index);
    		if (item != null)
    		{
    			menu.setHeaderTitle(item.getTitle());
	        	// Each entry stores the raw position as its item id; onContextItemSelected adds
	        	// listOffset to it again.
	        	menu.add(
						CONTEXT_MENU_TRACK_INFO,
						acmi.position,
						0,
						R.string.audio_context_menu_track_info);
    		}
    		else
    		{
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
	    	if (ringtoneAllowed && canSetRingtone())
	        	menu.add(
						CONTEXT_MENU_RINGTONE,
						acmi.position,
						0,
						R.string.audio_context_menu_ringtone);
	    	if (notificationSoundAllowed)
	        	menu.add(
						CONTEXT_MENU_NOTIFICATION_SOUND,
						acmi.position,
						0,
						R.string.audio_context_menu_notification_sound);
	    	if (alarmSoundAllowed)
	        	menu.add(
						CONTEXT_MENU_ALARM_SOUND,
						acmi.position,
						0,
						R.string.audio_context_menu_alarm_sound);
	    	if (shareAllowed)
	        	menu.add(
						CONTEXT_MENU_SHARE,
						acmi.position,
						0,
						R.string.audio_context_menu_share);
    	}
    }
    
    /**
     * Returns true when the device reports a phone type or when the telephony service is
     * unavailable, and false only for PHONE_TYPE_NONE.
     */
    private boolean canSetRingtone()
    {
		TelephonyManager manager =
			(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return manager == null ||
			manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Android creates each managed dialog once per id and calls onPrepareDialog before every
     * showing, so this only builds views and listeners.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;
    	switch (id)
    	{
    	case 0:
    		dialog = DialogFactory.create(this);
    		break;
    	case DIALOG_PROGRESS:
    		ProgressDialog progress = new ProgressDialog(this);
    		dialog = progress;
    		progress.setMessage(getString(R.string.getting_track_info));
    		progress.setIndeterminate(true);
    		// Cancelling the progress dialog goes through CancelTrackTaskListener131473, which is
    		// given this activity.
    		progress.setOnCancelListener(new CancelTrackTaskListener131473(this));
    		break;
    	case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept so onPrepareDialog can fill the inflated views and onSaveInstanceState can read
			// their scroll offset.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(
						android.R.string.ok,
						new ClickResetListener131473(this))
				.setOnCancelListener(
						new CancelResetListener131473(this));
			dialog = builder.create();
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }

	/**
	 * Inflates the radio menu and then the default menu. The share intent is built at this point,
	 * so it reflects the state when the menu was created.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
    	if (shareActionEnabled)
    	{
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null)
    		{
        		ShareActionProvider provider = 
        			(ShareActionProvider) shareItem.getActionProvider();
        		if (provider != null)
        		{
        			provider.setHistoryFileName("share_history.xml");
        			provider.setShareIntent(buildShareIntent());
        		}
    		}
    	}
    	else
    	{
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	// With the refresh action kept, a spinner deferred by showProgress is shown now that the
    	// item exists.
    	if (needRefreshAction)
    	{
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (progressWhenActionReady)
	    		showProgress();
    	}
    	else
    	{
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Shows the spinner on the refresh item, or records the request until onCreateOptionsMenu can
	 * honour it.
	 */
	private void showProgress()
	{
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressWhenActionReady = false;
    	}
    	else
    	{
    		progressWhenActionReady = true;
    	}
	}
	
	/**
	 * Clears the spinner and any pending request, so a later menu build does not bring it back.
	 */
	final void hideProgress()
	{
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    	progressWhenActionReady = false;
	}
	
    /**
     * Cancels a running info fetch and drops references to the service and the album art
     * drawables.
     */
    @Override
    protected void onDestroy()
    {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();
    	AudioService service = this.audioService;
    	if (trackInfoTask != null)
    	{
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingItem = null;
    	this.audioService = null;
    	if (albumArtView != null)
    	{
    		albumArtView.setImageDrawable(null);
    		albumArtView.setBackgroundDrawable(null);
    		albumArtView = null;
    	}
    }

    /**
     * The offset is added before playing; a negative result is not played.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
    	int index = listOffset + position;
    	if (index >= 0)
			playTrack(index);
    	super.onListItemClick(list, view, position, id);
    }

	/**
	 * Returns true for handled items, otherwise tries ActionBarHelper before the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
    		if (audioService != null)
    		{
	    		Intent intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
	    		startService(intent);
    		}
    		handled = true;
			break;
		case R.id.refresh:
			// The scroll position and player state are saved before the expansion replaces the
			// playlist.
			savePlayerState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
        case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE,null);
        	break;
        case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL,null);
        	break;
        case R.id.repeat_mode_off:
			// The repeat entries act only when a playlist exists; without one they fall through to
			// ActionBarHelper and the superclass.
			if (playlist != null)
			{
				setRepeatMode(
						RepeatMode.OFF,
						null);
				handled = true;
			}
        	break;
        case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(
						RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
        	break;
        case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(
						RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
        	break;
        case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService audioService = this.audioService;
			}
    		Toast toast = Toast.makeText(
    				this,
    				R.string.no_current_track,
    				Toast.LENGTH_LONG);
    		toast.show();
			handled = true;
			break;
        default:
        	break;
    	}
    	return handled ? true : 
    		ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
    	ActivityTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so refreshList can restore the scroll position after any recreate.
		savePlayerState();
    	configurationChanging = false;
	}
	
	/**
	 * Stores the first visible row and its pixel offset for setSelectionFromTop, plus the
	 * playlist's state name and current index. For example, row 7 scrolled 20 px above the top is
	 * stored as listIndex 7 and listTop -20.
	 */
	private void savePlayerState()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
	    	SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
		    	editor.putInt("listIndex", index);
		    	editor.putInt("listTop", top);
		    	if (playlist != null)
		    	{
		    		editor.putString("playerState", playlist.getPlayerState().name());
		    		editor.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
		    	// commit writes synchronously, so the values are on disk before the activity may
		    	// be stopped.
		    	editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is bound and its playlist matches this activity's playlist.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null
			&& playlist != null
			&& playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Called when a fetch finishes. It clears the fetch state and posts the dialog update through
	 * the handler so the UI work runs on the handler's thread.
	 */
	void showTrackInfo(
			AudioItem item,
			StreamMetadata metadata)
	{
    	trackInfoTask = null;
    	pendingItem = null;
    	if (handler != null)
    		handler.post(new PlayTrackRunnable131473(this,item,metadata));
	}
	
	// fills the track info dialog fields from the item and the stream metadata
	void fillTrackInfo(
			AudioItem item,
			StreamMetadata metadata)
	{
		// Metadata is compared by identity with the empty instance; non-empty metadata adds the
		// song title after a blank line and a block of station statistics.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(
						R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()),
						Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(
						R.string.metadata_peak_listeners,
						Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(
						R.string.metadata_max_listeners,
						Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(
						R.string.metadata_bitrate,
						Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked here, so those sections are hidden for every item
		// shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	// The track info case fills its sections only while showingTrackInfo is set; the progress
    	// case starts the fetch that was requested from the context menu.
    	super.onPrepareDialog(id, dialog);
    	switch (id)
    	{
    	case DIALOG_TRACK_INFO:
        	if (showingTrackInfo && trackInfoView != null)
        	{
        		TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (titleText != null)
        		{
            		// An empty title shows the track_has_no_title text rather than a blank line.
            		if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
            			titleText.setText(getString(R.string.track_has_no_title));
            		else
            			titleText.setText(trackInfoTitle);
        		}
        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            	// Each section's heading, divider and text are shown or hidden together, depending
            	// on whether its field is empty.
            	if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
            	{
            		if (artistHeading != null)
            			artistHeading.setVisibility(View.GONE);
            		if (artistLine != null)
            			artistLine.setVisibility(View.GONE);
            		if (artistText != null)
            			artistText.setVisibility(View.GONE);
            	}
            	else
            	{
            		if (artistHeading != null)
            			artistHeading.setVisibility(View.VISIBLE);
            		if (artistLine != null)
            			artistLine.setVisibility(View.VISIBLE);
             		if (artistText != null)
            		{
	            		artistText.setText(trackInfoArtist);
            			artistText.setVisibility(View.VISIBLE);
            		}
            	}
        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);
        		TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            	if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
            	{
            		if (albumHeading != null)
            			albumHeading.setVisibility(View.GONE);
            		if (albumLine != null)
            			albumLine.setVisibility(View.GONE);
            		if (albumText != null)
            			albumText.setVisibility(View.GONE);
            	}
            	else
            	{
            		if (albumHeading != null)
            			albumHeading.setVisibility(View.VISIBLE);
            		if (albumLine != null)
            			albumLine.setVisibility(View.VISIBLE);
             		if (albumText != null)
            		{
	            		albumText.setText(trackInfoAlbum);
            			albumText.setVisibility(View.VISIBLE);
            		}
            	}
        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        		View yearLine = trackInfoView.findViewById(R.id.year_line);
            	TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            	if (trackInfoYear == null || trackInfoYear.length() <= 0)
            	{
            		if (yearHeading != null)
            			yearHeading.setVisibility(View.GONE);
            		if (yearLine != null)
            			yearLine.setVisibility(View.GONE);
            		if (yearText != null)
            			yearText.setVisibility(View.GONE);
            	}
            	else
            	{
            		if (yearHeading != null)
            			yearHeading.setVisibility(View.VISIBLE);
            		if (yearLine != null)
            			yearLine.setVisibility(View.VISIBLE);
            		if (yearText != null)
            		{
	            		yearText.setText(trackInfoYear);
            			yearText.setVisibility(View.VISIBLE);
            		}
            	}
        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            	TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            	if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
            	{
            		if (shoutcastHeading != null)
            			shoutcastHeading.setVisibility(View.GONE);
            		if (shoutcastLine != null)
            			shoutcastLine.setVisibility(View.GONE);
            		if (shoutcastText != null)
            			shoutcastText.setVisibility(View.GONE);
            	}
            	else
            	{
            		if (shoutcastHeading != null)
            			shoutcastHeading.setVisibility(View.VISIBLE);
            		if (shoutcastLine != null)
            			shoutcastLine.setVisibility(View.VISIBLE);
            		if (shoutcastText != null)
            		{
	            		shoutcastText.setText(trackInfoShoutcast);
            			shoutcastText.setVisibility(View.VISIBLE);
            		}
            	}
        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            	TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            	if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
            	{
            		if (descriptionHeading != null)
            			descriptionHeading.setVisibility(View.GONE);
            		if (descriptionLine != null)
            			descriptionLine.setVisibility(View.GONE);
            		if (descriptionText != null)
            			descriptionText.setVisibility(View.GONE);
            	}
            	else
            	{
            		if (descriptionHeading != null)
            			descriptionHeading.setVisibility(View.VISIBLE);
            		if (descriptionLine != null)
            			descriptionLine.setVisibility(View.VISIBLE);
            		if (descriptionText != null)
            		{
	            		descriptionText.setText(trackInfoDescription);
            			descriptionText.setVisibility(View.VISIBLE);
	            		ScrollView scrollView = 
	            			(ScrollView) trackInfoView.findViewById(R.id.scrollview);
	            		if (scrollView != null)
	            		{
	            			// Posting delays the scroll until after layout, when the scroll view
	            			// knows its content height.
	            			scrollView.post(new ScrollToPositionTask131473(this,scrollView));
	            		}
            		}
            	}
        	}
        	break;
        case DIALOG_PROGRESS:
        	// Live items fetch stream metadata from their URI; other items read file or asset info
        	// through FileInfoTask or AssetInfoTask.
        	AudioItem item = pendingItem;
	    	if (item != null)
        	{
	    		if (item.getType().isLive())
	    		{
					String html = item.getUri();
					// A URI equal to lastTrackInfoHtml skips the fetch, and the dialog is shown at
					// once with empty metadata.
					if (isNewTrackInfo(html))
					{
						pendingItem = item;
						TrackLoadListener131473 listener = new TrackLoadListener131473(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else
					{
						showTrackInfo(item,StreamMetadata.empty());
				    }
	    		}
	    		else
	    		{
		        	pendingItem = item;
		        	TrackInfoCallback131473 callback = new TrackInfoCallback131473(this, item);
	
	    		    if (item.isAsset())
	    		    {
	    		    	AssetInfoTask task = new AssetInfoTask(callback);
	    		    	trackInfoTask = task;
	    		        try
	    		        {
	    		            String fileName = item.getUri();
	    		            // Asset names are resolved under the playlist folder, or the fixed
	    		            // folder when there is no playlist; for example, uri "a.mp3" opens
	    		            // "<folder>/a.mp3".
	    		            String audioFolder = playlist != null ? playlist.getFolder() : "Radio131473/radio_playlist_515082_504518_131473";
	    		            if (audioFolder != null && !"".equals(audioFolder))
	    		                fileName = audioFolder + "/" + fileName;
	    		            AssetFileDescriptor assetFd = getAssets().openFd(fileName);
	    		            task.execute(assetFd);
	    		        }
	    		        catch (IOException e)
	    		        {
	    		            e.printStackTrace();
	        		    	trackInfoTask = null;
	    		        	pendingItem = null;
	    		        	if (handler != null)
	    		        		handler.post(new TrackInfoTask131473(this,item));
	    		        }
	    		    }
	    		    else
	    		    {
	    		    	FileInfoTask task = new FileInfoTask(callback);
	    		    	trackInfoTask = task;
	    		    	task.execute(item.getUri());
	    		    }
	    		}
        	}
        	else if (handler != null)
        		handler.post(new TrackInfoErrorToast131473(this));
        	break;
    	}
    }
    
    /**
     * A null URI is never new, so onPrepareDialog shows it with empty metadata instead of
     * fetching.
     */
    boolean isNewTrackInfo(String html)
    {
    	boolean newItem = html != null && !html.equals(lastTrackInfoHtml);
    	return newItem;
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
		return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Only expandable playlists react. EXPANDED status triggers a new expansion, SAVED reloads the
     * file with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
    	super.onRestart();
        if (playlistExpandable)
        {
        	ActivityTracker.onRestart();
        	PlaylistStatus status = Radio131473_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED)
        		expandPlaylist();
        	else if (status == PlaylistStatus.SAVED)
        		loadPlaylist(24*60*60*1000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
    	super.onRestoreInstanceState(state);
    	listState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
		// Applied once and then cleared, so a later resume does not jump back to the old position.
		if (listState != null)
		{
			ListView view = getListView();
			view.onRestoreInstanceState(listState);
			listState = null;
		}
    	ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	// Marks the recreate as a configuration change; onPause clears the flag.
    	configurationChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves list scroll, pending fetch, dialog texts and menu flags under the keys that onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	ListView lv = getListView();
    	listState = lv.onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	if (pendingItem != null)
    		outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastTrackInfoHtml);
    	outState.putBoolean("ShowingTrackInfo",showingTrackInfo);
    	// The scroll offset is read from the live view only while the dialog is showing; otherwise
    	// the stored field is not rewritten.
    	if (showingTrackInfo && trackInfoView != null)
    	{
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null)
    		{
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle",trackInfoTitle);
    	outState.putString("TrackInfoAlbum",trackInfoAlbum);
    	outState.putString("TrackInfoArtist",trackInfoArtist);
    	outState.putString("TrackInfoYear",trackInfoYear);
    	outState.putString("TrackInfoShoutcast",trackInfoShoutcast);
    	outState.putString("TrackInfoDescription",trackInfoDescription);
    	outState.putBoolean(
    			"StartProgressWhenActionReady",
    			progressWhenActionReady);
    	outState.putBoolean("NeedRefreshAction",needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable",playlistExpandable);
    	outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds the playback service unless it is already bound or a bind is pending. The receivers
     * are registered before refreshPlaybackUi so later broadcasts update the screen.
     */
    @Override
    protected void onStart()
    {
    	super.onStart();
    	ActivityTracker.onStart(this);
    	ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
    	
    	playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindPending)
		{
			bindPending = true;
			Intent intent = new Intent(
					"com.fenvetor.missouri.audio.action.START",
					null,
					this,
					AudioService.class);
			// The same player type extra, 3, is sent by the play button.
			intent.putExtra(
					"com.fenvetor.missouri.extra.PLAYER_TYPE",
					3);
			// BIND_AUTO_CREATE creates the service if it is not running.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
    	{
    		IntentFilter filter = 
    			new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
    		filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
    		filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
    		filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Radio131473AudioServiceReceiver(this);
    		if (audioServiceReceiver != null)
    			registerReceiver(audioServiceReceiver,filter);
    	}
    	if (setRingtoneReceiver == null)
    	{
    		IntentFilter filter = 
    			new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio131473SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null)
    			registerReceiver(setRingtoneReceiver,filter);
    	}
    	if (playlistManagerReceiver == null)
    	{
    		IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Radio131473PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null)
    			registerReceiver(playlistManagerReceiver,filter);
    	}
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	refreshPlaybackUi();
    }

    @Override
    protected void onStop()
    {
    	// Saves an expandable playlist unless the manager is already saving or expanding, then
    	// releases the bind, the receivers and the cached views.
    	super.onStop();
        if (playlistExpandable && !Radio131473_PlaylistManager.isSavingOrExpanding(this))
        	savePlaylist();
    	if (trackInfoLoadTask != null)
        {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
		if (serviceBound) 
		{
			unbindService(playerConnection);
			serviceBound = false;
	    	bindPending = false;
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
		// Dropping the cached title view makes the next setStatusText look it up again and lets
		// refreshPlaybackUi rewrite the now-playing text.
		trackTitleView = null;
    	seekBar = null;
    	hideProgress();
    	ActivityTracker.onStop(this);
    }
    
	@Override
	protected void onUserLeaveHint()
	{
    	AudioService service = audioService;
	}
	
    /**
     * Sets the playlist cursor, hands the playlist to the service and starts playback at that
     * index. If the service is not bound, the same intent is also used to bind it.
     */
    void playTrack(int index)
    {
    	if (playlist != null)
    		playlist.setCurrentIndex(index);
		// The item is read from the adapter at the same index that was set on the playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
    		intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", index);
    		startService(intent);
    		
    		// invalidate display of current track
    		
    		trackTitleView = null;
    		
    		if (!serviceBound)
    		{
    			bindPending = true;
    			bindService(intent,playerConnection,Context.BIND_AUTO_CREATE);
    		}
    		else
    			refreshPlaybackUi();
		}
    }
    
    /**
     * Applies the mode to the activity's playlist and to the service's playlist, persists it as
     * PLAYLIST_MODE, and shows a toast only for a non-empty message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		AudioService service = audioService;
		Playlist servicePlaylist = null;
		if (service != null)
			servicePlaylist = service.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		SharedPreferences prefs =
			getSharedPreferences(
					"com.fenvetor.missouri.AudioActivity",
					MODE_PRIVATE);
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
			showToast(message);
    }
    
    /**
     * Applies the mode to the service and the playlist and persists it as REPEAT_MODE, which
     * getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
    	AudioService service = audioService;
		if (service != null)
			service.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs =
			getSharedPreferences(
					"com.fenvetor.missouri.AudioActivity",
					MODE_PRIVATE);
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
			showToast(message);
    }
    
    /**
     * Reuses one Toast, so quick successive changes replace its text instead of queueing new
     * toasts.
     */
    private void showToast(String message)
    {
    	if (message != null && message.length() > 0)
    	{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
    	}
	}

    // shows the pause button while this playlist is playing, the play button otherwise
    void updatePlayButtons(boolean playing)
    {
    	// The pause button shows only when playback is running and the service is playing this
    	// activity's playlist.
    	boolean showPause = playing && isPlayingPlaylist();
    	if (playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);
    	if (playButton != null)
    	{
    		if (showPause)
    			playButton.setVisibility(View.GONE);
    		else
    			playButton.setVisibility(View.VISIBLE);
    	}
    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	if (pauseButton != null)
    	{
    		if (showPause)
    			pauseButton.setVisibility(View.VISIBLE);
    		else
    			pauseButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * A URI counts as cached only when the cache service is bound and the file at its path exists.
     */
    boolean isCached(String uri)
    {
    	return cacheService != null
    		&& uri != null
    		&& uri.length() > 0
    		&& new File(cacheService.getFilePath(uri)).exists();
    }
    
    void setTimeText(String text)
    {
    	if (currentTimeView == null)
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	if (currentTimeView != null)
    		currentTimeView.setText(text);
    }
    
    /**
     * Stops the ticker and leaves the time visible, ending any blinking started by
     * blinkCurrentTime.
     */
    void showCurrentTime()
    {
    	if (ticker != null && currentTimeView != null)
    	{
    		ticker.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }
    
    void blinkCurrentTime()
    {
    	if (ticker != null)
    		ticker.start();
    }
    
    /**
     * Puts the seek bar and the time text back to zero.
     */
    void resetProgress()
    {
    	if (seekBar == null)
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null)
    		seekBar.setProgress(0);
    	setTimeText("0:00");
    }
    
    /**
     * Prefers the service's now-playing text, unless it is empty or equals the no_track string,
     * followed by the item URI when the item shows it. Without a track it describes the playlist's
     * current item, and an empty result falls back to the theme name.
     */
    private Intent buildShareIntent()
    {
    	String text = "";
    	if (audioService != null && audioService.hasTrack())
    	{
    		String nowPlaying = audioService.getNowPlayingText();
    		if (nowPlaying != null
    			&& nowPlaying.length() > 0
    			&& !nowPlaying.equals(getString(R.string.no_track)))
    			text = getString(R.string.listening_to, nowPlaying);
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.showsUri())
    		{
    			if (text.length() > 0)
    				text += " ";
    			text += item.getUri();
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1)
    	{
    		text = describeItem(playlist.getCurrentItem());
    	}
    	String shareText = text.length() == 0
    		? getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeIndex))
    		: text;
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, shareText);
    	return intent;
    }

    /**
     * Updates the screen only while the service is playing this activity's playlist. The title is
     * rewritten only when the cached view was dropped, a position of -1 shows 0:00, and
     * progressUpdater is posted one second ahead while playback runs.
     */
    final void refreshPlaybackUi()
    {
    	if (audioService != null && isPlayingPlaylist())
    	{
    		if (audioService.hasTrack())
    		{
    			// display track title exclusively depending on service
    			if (trackTitleView == null)
    				setStatusText(audioService.getNowPlayingText());
    			// display or start updating current position, if any
    			int position = audioService.getPosition();
    			if (position != -1)
    			{
    				setTimeText(TimeFormatter.format(position));
    			}
    			else
    				setTimeText("0:00");
    			if (audioService.isPlaying() && currentTimeView != null)
    				currentTimeView.postDelayed(progressUpdater, 1000);
    		}
    		else
    			setTimeText("0:00");
    		updatePlayButtons(audioService.isPlaying());
    	}
    }

    final void setStatusText(String status)
    {
    	// Stored even when no title view exists, so the text is saved and restored.
    	statusText = status;
    	if (trackTitleView == null)
    		trackTitleView =
    			(TextView) findViewById(R.id.track_title);
    	if (trackTitleView != null)
    		trackTitleView.setText(status);
    }
    
    /**
     * Takes the mode from the playlist, then from the service, and falls back to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
    	PlaylistMode mode = null;
    	if (mode == null)
    	{
        	if (playlist != null)
        		mode = playlist.getPlaylistMode();
        	else if (audioService != null)
        		mode = audioService.getPlaylistMode();
        	else
        		mode = PlaylistMode.SEQUENTIAL;
    	}
    	return mode;
    }    
    
    /**
     * Reads the persisted name, defaulting to OFF; setRepeatMode stores only enum names, which
     * valueOf can parse.
     */
    final RepeatMode getRepeatMode()
    {
    	return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
    			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    
    /**
     * Cached title view; null means the next setStatusText looks it up again.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    /**
     * Ticker built around ToggleVisibilityRunnable131473, started by blinkCurrentTime and stopped
     * by showCurrentTime.
     */
    ProgressTicker ticker = new ProgressTicker(new ToggleVisibilityRunnable131473(this));
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int displayRotation = -1;
    CacheStateRefreshTask131473 pendingTrackInfoLoader;    
    /**
     * Posted on the time view by refreshPlaybackUi with a one-second delay while playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable131473(this);

}
