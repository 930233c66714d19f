/*
 * Shows a playlist of audio and radio tracks in a list, builds or loads that playlist, and sends
 * play, pause, stop, skip, shuffle and repeat commands to a bound audio service as Intents.
 * Loading, expanding and saving the playlist run in a separate playlist manager service, also
 * started with Intents. Results from that service, from the audio service and from the ringtone
 * service arrive as broadcasts to receivers that are registered in onStart and removed in onStop.
 * The audio service is bound in onStart and unbound in onStop, so most methods check audioService
 * and playlist for null. Track info is fetched by background tasks behind a progress dialog and
 * then shown in a second dialog, and its text is kept in the saved-instance Bundle so it survives
 * recreation.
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
 * Lets the user select an audio track from a playlist and play the selected
 * track. When no track is selected, tapping the Play button will begin
 * playing the first track. Also allow tracks to be downloaded from the web.
 */
public class Radio131495 extends SherlockListActivity implements
	View.OnClickListener
{
	private static boolean sEnabled = true;
	/**
	 * Static, so one instance serves every activity instance; onCreate asks it for the "list"
	 * style that is passed to the action bar setup.
	 */
	private static ActionBarStyler themeHelper =
		new ActionBarStyler();
	/**
	 * Receives the manager's loaded, not-loaded, saved, expanded and error broadcasts. It is
	 * non-null only between onStart and onStop, and that null check is what stops it from being
	 * registered twice.
	 */
	private Radio131495PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop, so any task stored here does not outlive the visible
	 * period.
	 */
	private CacheStateRefreshTask131495 loadTask;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position, so both do nothing with it until that dialog
	 * has been created once.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's scroll view, saved only while the dialog is showing and
	 * restored with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings are the text of the track-info dialog. A null or empty value hides that
	 * section with its heading and divider, and all six are written to and read back from the
	 * saved-instance Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. A non-null value means a fetch is pending, so
	 * onSaveInstanceState stores it and onCreate uses it to request a fresh playlist load with a
	 * max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Background fetch for the info dialog, cancelled with interruption in onDestroy so it cannot
	 * report into a destroyed activity.
	 */
	MetadataTask trackInfoTask;
	/**
	 * Compared against a live stream's URI in hasNewHtml to decide whether to fetch metadata
	 * again. Declared volatile, so a read sees the latest write from any thread.
	 */
	volatile String lastHtml;
	private boolean playlistExpandable;
	/**
	 * True only when onCreate ran without saved state. refreshList uses it once to auto-start
	 * track 0 and then clears it, so recreating the activity does not restart playback.
	 */
	boolean initialLoad;
	/**
	 * Set when the system retains state for a configuration change and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken from the Bundle in onRestoreInstanceState and applied in onResume,
	 * once the list view exists.
	 */
	private Parcelable listState;
	/**
	 * The action bar refresh item, or null when the menu has no refresh action. showProgress swaps
	 * a spinner into it.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showProgress runs before the options menu exists. onCreateOptionsMenu checks it and
	 * starts the spinner at that point.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh action stays in the options menu. It is true only for expandable
	 * playlists, which must be loaded or expanded through the manager.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to a list row position to get the playlist index in row clicks and in both
	 * context-menu callbacks, so all three must use the same value.
	 */
	private int listOffset;
	Playlist playlist;
	CacheStateRefreshTask131495 trackRequest;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	AudioService audioService;
	private Radio131495AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio131495SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
	 */
	int themeId = -1;
	private PlayerType sourceType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Tells onStop whether unbindService must be called. onStop sets it back to false after
	 * unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrackAt from issuing a second bindService while one is already in
	 * flight. onStop resets it only after an actual unbind.
	 */
	private boolean bindRequested = false;
	/**
	 * These four flags gate which per-track context-menu entries are added and acted on. Ringtone,
	 * notification and alarm start off, and share starts on.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider to
	 * it.
	 */
	private boolean shareActionEnabled = false;
	boolean pendingScroll = false;
	/**
	 * Created on the thread that constructs the activity, so every runnable posted here runs on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int lastRotation = -1;
	
	/** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection audioConnection = new PlayerConnection131495(this);
    
    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection cacheConnection = new CacheConnection131495(this);

	/**
	 * Both tickers receive this activity. refreshNowPlaying posts positionUpdater one second ahead
	 * while playback is running.
	 */
	ProgressTicker timeBlinker = new ProgressTicker(new BlinkRunnable131495(this));
	Runnable positionUpdater = new ProgressTicker131495(this);
	
	/**
	 * Returns text for display using the track information.
	 */
	private String buildNowPlayingText(AudioItem track)
	{
		// An empty string is kept for a null track, so the result is still the formatted
		// "listening to" string, just with nothing filled in.
		String text = "";
		if(track != null)
		{
			text = track.getTitle();
			if(text != null && text.length() > 0)
			{
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				// Each part counts only when it is non-null and non-empty. That way a missing
				// artist never leaves a stray comma, as in "Song (, 1999)".
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
				// Album and year alone give "Song (B, 1999)", and year alone gives "Song (1999)".
				if(hasArtist || hasAlbum || hasYear)
				{
					text += " (";
					if(hasArtist)
					{
						text += artist;
						if(hasAlbum)
							text += ", " + album;
						if(hasYear)
							text += ", " + year;
					}
					else if(hasAlbum)
					{
						text += album;
						if(hasYear)
							text += ", " + year;
					}
					else if(hasYear)
						text += year;

					text += ")";
				}
				if(track.showsUri())
				{
					if(text.length() > 0)
						text += " ";
					text += track.getUri();
				}
			}
			else
			{
				// With no title the URI takes its place. A null URI becomes "" so the format
				// argument is never null text.
				text = track.getUri();
				if(text != null && text.length() > 0)
					text = track.getUri();
				else
					text = "";
			}
		}
		// Every path, including a null track, ends by filling the listening_to format with the
		// composed text.
		return getString(R.string.listening_to, text);
	}
	
	/**
     * Downloads the specified audio file and sets it as the device's default
     * ringtone.
     */
    private void setSoundAsRingtone(int itemIndex, int type)
    {
    	AudioItem item;
    	
    	// Checks run in this order: external storage mounted, playlist present, index valid, item
    	// present, not a live stream, and telephony present for the ringtone type. The first check
    	// that fails shows its own toast and the rest are skipped.
    	if(Environment.MEDIA_MOUNTED.equals(
            Environment.getExternalStorageState()))
        {
    		if(playlist != null)
    		{
    			if(playlist.isValidIndex(itemIndex))
    				item = playlist.getItem(itemIndex);
    			else
    				item = null;
    			if(item != null)
    			{
    				// Live streams have no fixed file to save, so they are refused whatever
    				// ringtone type was asked for.
    				if(item.getType().isLive())
    				{
    					Toast.makeText(
    				        this, 
    				        getString(
    				    	    R.string.unable_to_set_live_stream,
    				    	    ringtoneTypeLabel(type)),
    				    	Toast.LENGTH_LONG).show();
    				}
    				else
    				{
    					// Only the phone ringtone type needs telephony; notification and alarm
    					// sounds are still allowed on devices without a phone.
    					if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
    					{
    						Toast.makeText(
    	    					this, 
    	    					R.string.unable_to_set_ringtone_on_wifi,
    	    					Toast.LENGTH_LONG).show();
    					}
    					else
    					{
    						// The actual download and ringtone assignment happen in
    						// SetRingtoneService. It reports back through the RINGTONE_SET and
    						// ERROR broadcasts that ringtoneReceiver listens for while the
    						// activity is started.
    						Intent intent = new Intent(this, SetRingtoneService.class);
    						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
    						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
    						startService(intent);
    					}
    				}
    			}
    			else
    			{
    				Toast.makeText(
    					this,
    					R.string.error_could_not_get_selected_item,
    		        	Toast.LENGTH_LONG).show();
    			}
    		}
    		else
    		{
    			Toast.makeText(
    				this,
    				R.string.error_no_playlist,
    	        	Toast.LENGTH_LONG).show();
    		}
        }
        else
        {
        	Toast.makeText(
        	    this, 
        	    getString(
        	    	R.string.unable_to_set_no_external_storage, 
        	    	ringtoneTypeLabel(type)),
        	    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file. maxAge is passed as milliseconds:
     * callers use 86400000 (one day) or 0 when fresh track info is wanted. The outcome arrives as
     * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
    	Intent intent = new Intent(
    		"com.fenvetor.missouri.Radio131495.PlaylistManager.action.LOAD",
    		null,
    		this,
    		Radio131495_PlaylistManager.class);
    	intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131495_playlist.json");
    	intent.putExtra(
    		"com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    		maxAge);
    	startService(intent);
    }

	/**
	 * Binds the current playlist to the list, restores the saved scroll position, and on a first
	 * launch may start playback. A null list makes it a no-op.
	 */
	void refreshList(ListView list)
	{
		if(list == null)
			return;

		// The adapter is created once. Later calls only swap the playlist into it, so the list
		// keeps its adapter across reloads.
		if(getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131495));
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if(adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Restores the row index and pixel offset that saveListPosition stored, defaulting to the
		// top of the list (0, 0).
		SharedPreferences perf = getPreferences(MODE_PRIVATE);
		if(perf != null)
		{
			int index = perf.getInt("listIndex", 0);
			int top = perf.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// Runs only on a fresh launch once both the playlist and the service are available. An
		// idle service, or a paused service holding a different playlist, starts track 0. A
		// service already busy with this playlist is left alone.
		if(initialLoad && playlist != null && audioService != null)
		{
			boolean matchesService =
				playlist.matches(audioService.getPlaylist());
			
			if(audioService.isIdle())
			{
				playTrackAt(0);
			}
			else if(audioService.isPaused() && !matchesService)
			{
				playTrackAt(0);
			}
			// Cleared inside the branch, so a call made before the service is bound leaves the
			// auto-start for a later call.
			initialLoad = false;
		}
	}

	/**
	 * Sets the specified meta data for the specified track.
	 */
	void applyTrackInfo(AudioItem track, StreamMetadata result)
	{
		// Clears the pending-fetch markers first, so onSaveInstanceState no longer stores a
		// finished request.
		trackInfoTask = null;
		trackInfoItem = null;
    	// The result can come from a background task, so the UI update is posted to handler and
    	// runs on the UI thread.
    	if(handler != null)
    		handler.post(new TrackReadyRunnable131495(this, track, result));
	}

	/**
	 * Fills the track info fields from the track and its stream metadata.
	 */
	void setTrackInfo(AudioItem track, StreamMetadata metadata)
	{
		// Real stream metadata, meaning anything other than the shared empty instance, adds the
		// current song and a stream status block. Otherwise only the track title is shown.
		if(metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			// Example: track "Station" playing "Tune" gives "Station", a blank line, then "Tune".
			// An empty song title leaves just "Station".
			if(metadata.getSongTitle().length() > 0)
				trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackInfoTitle = track.getTitle();
			// Five lines in this order: online or offline from a non-zero status, current and
			// unique listeners, peak, max, then bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(
					R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(getString(
					R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(getString(
					R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(getString(
					R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections for any track shown through this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.getDescription();
	}

	/**
	 * Applies the mode both to this activity's playlist and to the service's playlist, which can
	 * be a different object. It then stores the mode name under PLAYLIST_MODE.
	 */
	private void onSetPlayMode(PlaylistMode newMode, String message)
	{
		if(playlist != null)
			playlist.setPlaylistMode(newMode);
		// The service's playlist is changed as well, so a shuffle toggle takes effect in ongoing
		// playback and not only in this list.
		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if(p != null)
			p.setPlaylistMode(newMode);
		SharedPreferences prefs = getSharedPreferences(
			"com.fenvetor.missouri.AudioActivity",
			MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes synchronously, so the stored mode is in place before the toast
				// appears.
				editor.commit();
			}
		}

		// A null or empty message means a silent change; the options-menu paths pass null.
		if(message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Sets the repeat mode in the service and the playlist and stores its name under REPEAT_MODE,
	 * which getRepeatMode reads back to pick the next step of the repeat cycle.
	 */
	private void onSetRepeatMode(RepeatMode mode, String message)
	{
		if(audioService != null)
			audioService.setRepeatMode(mode);
		if(playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences(
			"com.fenvetor.missouri.AudioActivity",
			MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(
					"REPEAT_MODE", 
					mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0)
			showToast(message);
	}
	
	/**
     * Sets the enabled state of the play and pause buttons optionally
     * according to whether media is currently playing.
     */
    void updatePlayPauseButtons(boolean updateState)
    {
    	boolean isPlaying = false;
    	if(updateState)
    		isPlaying = shouldShowPlayingState();
    	// The button references are looked up lazily, so this works even if it runs before
    	// onCreate has cached them.
    	if(playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);
    	if(playButton != null)
    	{
    		if(isPlaying)
    			playButton.setVisibility(ImageButton.GONE);
    		else
    			playButton.setVisibility(ImageButton.VISIBLE);
    	}
    	if(pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	if(pauseButton != null)
    	{
    		if(isPlaying)
    			pauseButton.setVisibility(ImageButton.VISIBLE);
    		else
    			pauseButton.setVisibility(ImageButton.GONE);
    	}
    }

	/**
	 * Returns whether the specified location has a cached file.
	 */
	boolean isCached(String location)
	{
		// False for a null or empty location or before the cache service is bound. Otherwise the
		// result depends on whether the cache's file for that location exists on disk.
		return audioCacheService != null && location != null && location.length() > 0 &&
			new File(audioCacheService.getFilePath(location)).exists();
	}
    
    /**
     * True when the URI differs from the last compared value. A null URI always gives false, which
     * makes the info dialog use empty metadata instead of fetching.
     */
    private boolean hasNewHtml(String html)
    {
    	return html != null && !html.equals(lastHtml);
    }
    
    /**
     * Makes position the current track, hands the playlist to the service and starts playback of
     * that index with a play Intent. The service must be bound for anything to happen past the
     * first step.
     */
    private void playTrackAt(int position)
    {
    	if(playlist != null)
    		playlist.setCurrentIndex(position);
   
    	// The item comes from the list adapter; a null item or unbound service skips playback, but
    	// the playlist's current index has already moved.
    	AudioItem item =
    		(AudioItem) getListAdapter().getItem(position);

    	if(item != null && audioService != null)
		{
		    audioService.setPlaylist(playlist);
		    audioService.refresh();
			// Auto-play is turned off before the explicit play Intent, so only the index sent in
			// the Intent starts playing.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(
				audioService.getPlayAction(), 
				null, 
				this, 
				audioService.getClass());
			intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes refreshNowPlaying set the title again from the
			// service's now-playing text.
			trackTitleView = null;
			// If not yet bound, the same play Intent is used to bind, and the now-playing refresh
			// is left to the connection callback. If already bound, the display is refreshed at
			// once.
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(
					intent, 
					audioConnection, 
					Context.BIND_AUTO_CREATE);
			}
			else
				refreshNowPlaying();
		}		
    }

	/**
	 * Updates the audio playlist.
	 */
	void applyPlaylist(Playlist p)
	{
		// Hands a newly loaded playlist to the service while keeping the track the service is on,
		// so a reload does not change what plays.
		if(audioService != null && p != null)
		{
			Playlist ps = audioService.getPlaylist();
			if(ps != null)
			{
				// Reconciling is skipped when the service already holds this activity's playlist
				// object. A service playlist that does not match the new one returns early,
				// leaving the service untouched.
				if(!ps.isSameAs(playlist))
				{
					if(!ps.matches(p))
						return;

					int trackIndex = ps.getCurrentIndex();
					// The service's own index is trusted only if it still points at the service's
					// current item. Otherwise the item is looked up in the new playlist, first by
					// identity and then by URI, and -1 if neither finds it.
					if(trackIndex == -1 ||
					   !AudioItem.isSame(
					       ps.getItem(trackIndex), 
					       audioService.getCurrentItem()))
					{
						AudioItem currentItem =
							audioService.getCurrentItem();
						trackIndex = -1;
						if(currentItem != null)
						{
							trackIndex = p.indexOf(currentItem);
							if(trackIndex == -1)
								trackIndex = p.indexOfUri(currentItem.getUri());
						}
					}
					// Example: the service is on a track that sits at index 4 of the new list, so
					// p's current index becomes 4. A result of -1 fails isValidIndex and leaves
					// p's index unchanged.
					if(p.isValidIndex(trackIndex))
						p.setCurrentIndex(trackIndex);
				}
				// Copies the service's player state into the new playlist, so list rows show the
				// right playing or paused marker.
				p.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(p);
			audioService.refresh();
		}
	}

	private void showToast(String message)
	{
		if(message != null && message.length() > 0)
		{
			// One Toast is reused and its text replaced, so rapid toggles update a single toast
			// instead of queueing several.
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Sets the text that shows the current position in an audio file.
	 */
	void setTimeText(String time)
	{
		if(currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if(currentTimeView != null)
			currentTimeView.setText(time);
	}

	/**
	 * Maps a RingtoneManager type to its label for error toasts. Any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int type)
	{
		String label = null;
		switch(type)
		{
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Sets the text that shows the name of the current track.
	 */
	final void setTrackTitle(String title)
	{
		// statusText is kept even when the view is missing, so onSaveInstanceState can store it
		// and onCreate can show it again.
		statusText = title;
		if(trackTitleView == null)
			trackTitleView = (TextView) findViewById(
				R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Builds a bare playlist shell, publishes it through the manager's static setter, and asks the
	 * manager to fill it from the track resource arrays and save it. Completion arrives as a
	 * PLAYLIST_EXPANDED broadcast.
	 */
	final void expandPlaylist()
	{
    	Intent intent = new Intent(
    		"com.fenvetor.missouri.Radio131495.PlaylistManager.action.EXPAND",
    		null,
    		getApplicationContext(),
    		Radio131495_PlaylistManager.class);
    	PlaylistExpander expander = new PlaylistExpander(this);
    	Playlist playlist = expander
    		.setFolder("Radio131495/radio_playlist_515082_504518_131495")
    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    		.setPlaylistMode(getPlayMode())
    		.setRepeatMode(RepeatMode.OFF)
    		.setOwner(getClass().getName())
    		.build();
    	// The shell has to be published before startService, because the manager is given only
    	// resource IDs and a file name, not the playlist.
    	if(playlist != null)
    	{
    		Radio131495_PlaylistManager.setCurrentPlaylist(playlist);
	    	intent.putExtra(
    		    "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
    		    R.array.Radio131495_track_files);
	    	intent.putExtra(
			    "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
			    R.array.Radio131495_track_titles);
	    	intent.putExtra(
			    "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			    R.array.Radio131495_track_descriptions);
	    	intent.putExtra(
			    "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			    R.array.Radio131495_track_types);
	    	intent.putExtra(
		    	"com.fenvetor.missouri.PlaylistManager.extra.FILENAME", 
		    	"Radio131495_playlist.json");
	    	intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	// The spinner waits in progressPending if the options menu has not been built yet.
	    	showProgress();
    	}
    	else
    	{
    		// When no shell could be built, the list is redrawn with whatever playlist the
    		// activity already holds, after a toast.
    		Toast.makeText(
    			this, 
    			R.string.unable_to_expand_playlist, 
    			Toast.LENGTH_LONG).show();
    		refreshList(getListView());
    	}
    }

	/**
	 * The mode comes from the activity's playlist first, then from the service, then defaults to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlayMode()
	{
		PlaylistMode savedPlayMode = null;
        if(savedPlayMode == null)
        {
        	if(playlist != null)
        		savedPlayMode = playlist.getPlaylistMode();
        	else if(audioService != null)
            	savedPlayMode = audioService.getPlaylistMode();
        	else
        		savedPlayMode = PlaylistMode.SEQUENTIAL;
        }
        return savedPlayMode;
	}

	final RepeatMode getRepeatMode()
	{
		// Reads the name stored by onSetRepeatMode, defaulting to OFF. A stored string that names
		// no RepeatMode constant makes valueOf throw IllegalArgumentException.
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

    /**
     * Stores the first visible row and its top pixel offset, which refreshList restores. It also
     * stores the playlist's player state and current index when a playlist exists.
     */
    private void saveListPosition()
    {
    	int position = getListView().getFirstVisiblePosition();
    	View topView = getListView().getChildAt(0);
    	// getTop of the first child is zero or negative when that row is partly scrolled off. With
    	// no children the offset is 0.
    	int offset = topView == null ? 0 : topView.getTop();
    	SharedPreferences perf = getPreferences(MODE_PRIVATE);
    	if(perf != null)
    	{
	    	SharedPreferences.Editor ed = perf.edit();
	    	if(ed != null)
	    	{
		    	ed.putInt("listIndex", position);
		    	ed.putInt("listTop", offset);
		    	if(playlist != null)
		    	{
		    		ed.putString(
		    			"playerState", 
		    			playlist.getPlayerState().name());
		    		ed.putInt(
		    			"currentTrack", 
		    			playlist.getCurrentIndex());
		    	}
	    		ed.commit();
	    	}
    	}
    }

	/**
	 * Returns whether the player is currently playing this activity's playlist.
	 */
	final boolean shouldShowPlayingState()
	{
		// True only when the service's playlist matches this activity's playlist. This decides
		// whether prev and next go to the service or just move the local selection.
		return audioService != null && 
		    playlist != null && 
			playlist.matches(audioService.getPlaylist());
	}

	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony. Only an explicit PHONE_TYPE_NONE
		// reports a device without a phone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text is chosen in this order: the service's now-playing text plus an optional URI,
	 * then the local playlist's current item, then the theme name.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		if(audioService != null && audioService.hasTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
			// The placeholder "no track" text is not worth sharing, so it is skipped and the URI
			// alone may be used.
			if(nowPlaying != null && nowPlaying.length() > 0 &&
				!nowPlaying.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem ai = audioService.getCurrentItem();
			if(ai != null)
			{
				if(ai.showsUri())
				{
					if(shareText.length() > 0)
						shareText += " ";
					shareText += ai.getUri();
				}
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1)
		{
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}

		// With nothing else available the theme name fills the listening_to format, so the share
		// text is never empty.
		if(shareText.length() == 0)
		{
			shareText = getString(
				R.string.listening_to, 
				ActionBarHelper.getThemeName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Shows the spinner in the refresh action. Before onCreateOptionsMenu has set refreshItem, it
	 * only records the request for that method to carry out.
	 */
	private void showProgress()
	{
		if(refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}

	/**
	 * Also drops any pending request, so a spinner asked for before the menu existed will not
	 * appear afterwards.
	 */
	final void hideProgress()
	{
		if(refreshItem != null)
    		refreshItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Updates title, elapsed time and play/pause buttons only while the service plays this
	 * activity's playlist; otherwise the display is left as it is.
	 */
	final void refreshNowPlaying()
	{
		if(audioService != null)
		{
			if(shouldShowPlayingState())
			{
				if(audioService.hasTrack())
				{
	    			// The title is set only when the view reference was cleared, for example by
	    			// playTrackAt or onStop, which avoids rewriting it on every refresh.
	    			if(trackTitleView == null)
	    				setTrackTitle(
    					    audioService.getNowPlayingText());
	    			int pos = audioService.getPosition();
	    			// A position of -1 means none is known and shows as "0:00"; otherwise the
	    			// position is formatted by TimeFormatter.
	    			if(pos != -1)
	    				setTimeText(TimeFormatter.format(pos));
	    			else
	    				setTimeText("0:00");
	    			
	    			// While playing, positionUpdater is posted one second later on the time view.
	    			// The post is skipped when that view has not been looked up yet.
	    			if(audioService.isPlaying())
	    			{
	    				if(currentTimeView != null)
	    					currentTimeView.postDelayed(
	    						positionUpdater, 1000);
	    			} 
				}
				else
				{
					setTimeText("0:00");
				}

				// The service's playing flag is passed as updateState, so a paused service hides
				// Pause and shows Play without a second query.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter before starting the SAVE
	 * Intent, because the Intent carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
			"com.fenvetor.missouri.Radio131495.PlaylistManager.action.SAVE",
			null,
			this,
			Radio131495_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131495_playlist.json");
		Radio131495_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(
		int requestCode, 
		int resultCode, 
		Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tracker is told before super, because super may finish the activity.
	 */
	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks of music player buttons.
	 */
	@Override
	public void onClick(View target)
	{
		// Buttons reach the service only through Intents; direct calls on audioService are limited
		// to setting the playlist and refreshing.
		if(target != null)
		{
			int viewId = target.getId();
			// Play all selected tracks in the list on the music player.
			if(viewId == R.id.play)
			{
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
						audioService.getPlayAction(), 
						null, 
						this, 
						audioService.getClass());
					// The play Intent carries the playlist's current index, or 0 with no playlist,
					// so Play with nothing selected starts the first track.
					intent.putExtra(
						"com.fenvetor.missouri.extra.TRACK_INDEX", 
			    		playlist != null ? playlist.getCurrentIndex() : 0);
				    intent.putExtra(
				    	"com.fenvetor.missouri.extra.PLAYER_TYPE", 
						3);
					startService(intent);
				}
			}
			else if(viewId == R.id.pause)
			{
				if(audioService != null)
				{
					startService(new Intent(
						audioService.getPauseAction(), 
						null, 
						this, 
						audioService.getClass()));
				}
			}
			else if(viewId == R.id.stop)
			{
				if(audioService != null)
				{
					startService(new Intent(
						audioService.getStopAction(), 
						null, 
						this, 
						audioService.getClass()));
				}
			}
			else if(viewId == R.id.prev)
			{
				// Prev and next go through the service only when it plays this playlist. Otherwise
				// they just move the local selection and redraw the list, without starting
				// playback.
				if(shouldShowPlayingState())
				{
					startService(new Intent(
						audioService.getPreviousAction(), 
						null, 
						this, 
						audioService.getClass()));
				}
				else if(playlist != null)
				{
					playlist.previous();
			        BaseAdapter adapter = 
			    		(BaseAdapter) getListAdapter();
			    	if(adapter != null)
			    		adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
						this,
						R.string.error_no_playlist,
			        	Toast.LENGTH_LONG).show();
				}
			}
			else if(viewId == R.id.next)
			{
				if(shouldShowPlayingState())
				{
					startService(new Intent(
						audioService.getNextAction(), 
						null, 
						this,
						audioService.getClass()));
				}
				else if(playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
			        BaseAdapter adapter = 
			    		(BaseAdapter) getListAdapter();
			    	if(adapter != null)
			    		adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
						this,
						R.string.error_no_playlist,
			        	Toast.LENGTH_LONG).show();
				}
			}
			else if(viewId == R.id.indicator_shuffle_box)
			{
				// The shuffle indicator toggles between the two modes, based on the mode
				// getPlayMode resolves.
				if(getPlayMode() == PlaylistMode.SEQUENTIAL)
					onSetPlayMode(
						PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				else
					onSetPlayMode(
						PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
			else if(viewId == R.id.indicator_repeat_box)
			{
				// The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF,
				// starting from the stored mode rather than the service's.
				switch(getRepeatMode())
				{
				case OFF:
					onSetRepeatMode(
						RepeatMode.ONE_TRACK, 
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					onSetRepeatMode(
						RepeatMode.ALL_TRACKS, 
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					onSetRepeatMode(
						RepeatMode.OFF, 
						getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * Runs when the user selects a context menu item.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The group ID selects the action and the item ID carries the list row, which listOffset
		// turns into a playlist index. An item ID of -1 skips every action.
		boolean handled = false;
		int itemId = item.getItemId();
		if(itemId != -1)
		{
			int index = listOffset + itemId;
			switch(item.getGroupId())
			{
			case 1:
				// Group 1 sets the track as ringtone, 2 as notification sound and 3 as alarm
				// sound. Each acts only if its menu flag is on, but all three count as handled
				// either way.
				if(ringtoneMenuEnabled)
					setSoundAsRingtone(
						index, 
						RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;
			case 2:
				if(notificationMenuEnabled)
					setSoundAsRingtone(
						index, 
						RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
			case 3:
				if(alarmMenuEnabled)
					setSoundAsRingtone(
						index, 
						RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
			// Group 4 shares the chosen track's text through a plain-text ACTION_SEND, with the
			// same fallback to the theme name as createShareIntent.
			case 4:
				if(shareMenuEnabled)
				{
					Intent intent = null;
					if(playlist != null)
					{
			    		AudioItem audioItem = playlist.getItem(index);
				    	if(audioItem != null)
				    	{
				    		String shareText = buildNowPlayingText(audioItem);
				    		if(shareText.length() == 0)
				    			shareText = getString(
				    				R.string.listening_to, 
				    				ActionBarHelper.getThemeName(this, themeId));

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else
						{
							Toast.makeText(
								this, 
								R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(
							this, 
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(intent != null)
						startActivity(intent);
				}
				handled = true;
				break;
			// Group 6 records the track and opens the progress dialog. Its onPrepareDialog starts
			// the background fetch that later leads to the info dialog.
			case 6:
				if(playlist != null)
				{
		    		AudioItem audioItem = playlist.getItem(index);
			    	if(audioItem != null)
			    	{
			    		audioItem.getType().isLive();
						trackInfoItem = audioItem;
						showDialog(3);
			    	}
				}
				handled = true;
				break;
			// Groups 11 and 12 download a non-live, downloadable track. They call the bound cache
			// service directly, or start it with a DOWNLOAD Intent when it is not bound. The last
			// flag differs between the two groups, and the Intent path sends it as AUTOPLAY.
			case 11:
				if(playlist != null)
				{
					AudioItem track = playlist.getItem(index);
					if(track != null && track.isDownloadable() && !track.getType().isLive())
					{
						if(audioCacheService != null)
						{
							audioCacheService.download(track.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent(
								"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", track.getUri());
							intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if(playlist != null)
				{
					AudioItem track = playlist.getItem(index);
					if(track != null && track.isDownloadable() && !track.getType().isLive())
					{
						if(audioCacheService != null)
						{
							audioCacheService.download(track.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent(
								"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", track.getUri());
							intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs the bound cache service; with no service bound the request is
			// dropped.
			case 13:
				if(playlist != null && audioCacheService != null)
				{
					AudioItem track = playlist.getItem(index);
					if(track != null)
						audioCacheService.cancelDownload(track.getUri());
				}
				handled = true;
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrackAt(index);
				handled = true;
				break;
			case 15:
				playTrackAt(index);
				handled = true;
				break;
			// Groups 16 and 17 pause or stop only when the chosen row is the current track of the
			// playlist the service is playing. Auto-play is turned off first.
			case 16:
	   			if(audioService != null && playlist != null)
	   			{
	   				if(shouldShowPlayingState() && playlist.isCurrentIndex(index))
					{
	   					audioService.refresh();
	   					audioService.setAutoPlay(false);
						startService(new Intent(
							audioService.getPauseAction(), 
							null, 
		    				this, 
		    				audioService.getClass()));
					}
	   			}
				handled = true;
	   			break;
			case 17:
	   			if(audioService != null && playlist != null)
	   			{
	   				if(shouldShowPlayingState() && playlist.isCurrentIndex(index))
					{
	   					audioService.refresh();
	   					audioService.setAutoPlay(false);
						startService(new Intent(
							audioService.getStopAction(), 
							null, 
			    			this, 
			    			audioService.getClass()));
					}
	   			}
				handled = true;
	   			break;
	   		// Group 18 rewinds. On the playing track it resets the service's position and the
	   		// cached progress to 0. On any other track it clears only the cached progress, and
	   		// then redraws the list so progress markers update.
	   		case 18:
	   			if(audioService != null && playlist != null)
	   			{
	   				boolean doRefresh = false;
		    		if(shouldShowPlayingState() && playlist.isCurrentIndex(index))
					{
		    			audioService.refresh();
		    			audioService.setAutoPlay(false);
						audioService.resetPosition();
						doRefresh = true;
						if(audioCacheService != null)
							audioCacheService.setProgress(
								playlist.getItem(index).getUri(), 
								0);
					}
		    		else if(audioCacheService != null)
					{
						audioCacheService.setProgress(
							playlist.getItem(index).getUri(), 
							0);
						doRefresh = true;
					}
		    		if(doRefresh)
		    		{
			        	BaseAdapter adapter = 
			        		(BaseAdapter) getListAdapter();
			        	if(adapter != null)
			        		adapter.notifyDataSetChanged();
		    		}
	   			}
				handled = true;
	   			break;
			// Group 19 deletes the cached file, directly or through a DELETE Intent when the cache
			// service is not bound.
			case 19:
				if(playlist != null)
				{
					AudioItem track = playlist.getItem(index);
					if(track != null)
					{
						if(audioCacheService != null)
						{
							audioCacheService.deleteItem(track.getUri());
						}
						else
						{
							Intent intent = new Intent(
								"com.fenvetor.missouri.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		// Unhandled groups fall through to the framework's handling.
		return handled || super.onContextItemSelected(item);
	}

	/**
	 * Runs when the activity is starting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The control bar is inflated from a stub into the radio layout. NO_ID keeps the inflated
		// layout's own ID so its children can still be found by findViewById.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	    if(stub != null)
	    {
	        stub.setLayoutResource(R.layout.radio_controls);
	        stub.setInflatedId(View.NO_ID);
	        View mv = stub.inflate();
	    	if(mv == null)
	        {
	        	stub.setVisibility(View.GONE);
	        }
	    	else
	    	{
				TextView titleView = (TextView) mv.findViewById(R.id.track_title);
				if(titleView != null)
				{
					// A colour string the parser rejects leaves the default title colour.
					try
					{
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch(IllegalArgumentException e)
					{
					}
				}
	    	}
	    }

		// set up player buttons
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if(stopButton != null)
			stopButton.setOnClickListener(this);

		// The theme is resolved once, and only when themeId is still -1.
		if(themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		// set the color of the background image's frosting
		View frostingView = findViewById(R.id.background_frosting);
		// The ARGB value has alpha 0x7F, so the frosting lets the background image show through.
		if(frostingView != null)
			frostingView.setBackgroundColor(0x7F333333);

		boolean getTrackInfoAtStart = false;
		// Restores the dialog text, pending fetch, status line and menu flags saved by
		// onSaveInstanceState, under the same keys.
		if(savedInstanceState != null)
		{
			showingTrackInfo =
				savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String lastHtmlText = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem) savedInstanceState
				.getParcelable("GettingTrackInfo");
			if(trackInfoItem != null)
				getTrackInfoAtStart = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
				setTrackTitle(statusText);
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		initialLoad = savedInstanceState == null;
		// If the manager is already loading or expanding, no new request is made. Otherwise an
		// expandable playlist is loaded through the manager, and a plain one is built here from
		// the resource arrays and shown at once.
		if(!Radio131495_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Radio131495_track_types, 
				R.array.Radio131495_track_files);
			
			if(playlistExpandable)
			{
				needRefreshAction = true;
				// A cached copy up to one day old is acceptable, unless track info is showing or
				// pending, in which case 0 asks for a fresh load.
				loadPlaylist(
					!showingTrackInfo && !getTrackInfoAtStart ? 
					86400000L : 0L);
			}
			else
			{
        		PlaylistExpander expander = 
    	    		new PlaylistExpander(this);
    	        playlist = expander
        	    	.setFolder("Radio131495/radio_playlist_515082_504518_131495")
        	    	.setResources(
    			    	this, 
            		    R.array.Radio131495_track_files,
            		    R.array.Radio131495_track_titles,
            		    R.array.Radio131495_track_descriptions, 
            		    R.array.Radio131495_track_types)
            		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
            		.setPlaylistMode(getPlayMode())
            		.setRepeatMode(RepeatMode.OFF)
            		.setOwner(getClass().getName())
            		.build();
				refreshList(list);
			}
		}
		else
		{
			// With the manager busy, only a fresh launch recomputes the expandable flag; a
			// recreation keeps the restored value. A running expansion gets the spinner back.
			if(savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = 
					Playlist.isExpandable(
					    this,
					    R.array.Radio131495_track_types, 
					    R.array.Radio131495_track_files);
			}
			if(Radio131495_PlaylistManager.isExpanding(this))
				showProgress();
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.apply(this);

		// Get the user's last rotation
        Display display =
        	((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
        	lastRotation = display.getRotation();
	}

	
	/**
	 * Runs when a context menu is created.
	 */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu,
	    View v, 
	    ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;

		// Both menu-building and selection add listOffset to the row, so the same track is found
		// in each.
		int position = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(position))
		{
			AudioItem track = playlist.getItem(position);
			if(track != null)
			{
				menu.setHeaderTitle(track.getTitle());
				// Menu items carry the raw row position as their ID, not the playlist index;
				// onContextItemSelected adds listOffset again.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// The ringtone entry also requires telephony. Notification and alarm need only their
			// flags.
			if(ringtoneMenuEnabled && hasTelephony())
				menu.add(
					1, 
					info.position, 
					0, 
					R.string.audio_context_menu_ringtone);
			if(notificationMenuEnabled)
				menu.add(
					2, 
					info.position, 
					0, 
					R.string.audio_context_menu_notification_sound);
			if(alarmMenuEnabled)
				menu.add(
					3, 
					info.position, 
					0, 
					R.string.audio_context_menu_alarm_sound);
			if(shareMenuEnabled)
				menu.add(
					4, 
					info.position, 
					0, 
					R.string.audio_context_menu_share);
		}
	}

	/**
	 * Runs when the host needs the Activity to create a dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
		// Dialog 2 shows the track info and is filled in onPrepareDialog. Dialog 3 is the
		// indeterminate progress shown while that info is fetched, and cancelling it goes to
		// TaskCancelListener131495.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			    .setTitle(R.string.track_info_dialog_title)
			    .setView(trackInfoView)
			    .setPositiveButton(
			    	android.R.string.ok, 
			    	new DialogOkListener(this))
			    .setOnCancelListener(new DialogCancelListener131495(this))
			    .create();
			break;
		case 3:
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new TaskCancelListener131495(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Runs when the host needs to know whether to display the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets a share Intent built when the menu is created, and keeps a share
		// history in share_history.xml.
		if(shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if(item != null)
			{
				ShareActionProvider provider =
					(ShareActionProvider) item.getActionProvider();
				if(provider != null)
				{
					provider.setHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);

		// Menu creation is the first point where refreshItem exists, so a spinner requested
		// earlier is started here.
		if(needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if(progressPending)
				showProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs when the activity is shutting down.
	 */
	@Override
	protected void onDestroy()
	{
		// The pending info fetch is cancelled, and the service and background image references are
		// dropped, so a destroyed activity holds no views or service.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService player = audioService;
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if(backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Runs when an item in the list is clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The row is turned into a playlist index with listOffset, and only a non-negative index
		// is played.
		int index = listOffset + position;
		if(index >= 0)
			playTrackAt(index);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Runs when the user taps an item in the options menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch(item.getItemId())
		{
		case R.id.stop:
			if(audioService != null)
				startService(new Intent(
					audioService.getStopAction(), 
					null,
					this, 
					audioService.getClass()));
			handled = true;
			break;
		// The scroll position is saved before expansion, so refreshList can put the list back
		// where it was after the reload.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
        // The shuffle and repeat cases use a null message, so no toast appears. The shuffle cases
        // leave handled false, so the item is still passed on below.
        case R.id.shuffle_mode_on:
		    onSetPlayMode(
				PlaylistMode.SHUFFLE,
				null);
			break;
			
		case R.id.shuffle_mode_off:
		    onSetPlayMode(
				PlaylistMode.SEQUENTIAL,
				null);
			break;
			
        case R.id.repeat_mode_off:
        	if(playlist != null)
        	{
		    	onSetRepeatMode(RepeatMode.OFF, null);
			    handled = true;
        	}
        	break;
	        
	    case R.id.repeat_mode_single:
	    	if(playlist != null)
        	{
			    onSetRepeatMode(RepeatMode.ONE_TRACK, null);
			    handled = true;
        	}
		    break;
		    
	    case R.id.repeat_mode_all:
	    	if(playlist != null)
        	{
		    	onSetRepeatMode(RepeatMode.ALL_TRACKS, null);
		    	handled = true;
        	}
	    	break;

	    case R.id.goto_current_track:
	    	if(playlist != null)
	    	{
	    		AudioService service = audioService;
	    	}
		    
    		Toast.makeText(
    			this, 
    			R.string.no_current_track, 
    			Toast.LENGTH_LONG).show();
    		handled = true;
        	break;
		}
		// If an item in the options menu was tapped, do whatever it was supposed
		// to do and return true; If it was not, give the superclass's implementation
		// a chance to handle it, and return the result.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Runs when the activity is pausing.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving here keeps the list position and player state even when the activity is never
		// restored from a Bundle.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Runs when the host asks the Activity to prepare a dialog before it
	 * is displayed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled on every show, because Android reuses the created dialog. Each of
		// the five sections appears only when its text is non-empty.
		if(id == 2)
		{
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleView != null)
				{
					// A missing title shows a "no title" text instead of an empty line.
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The scroll runnable is posted so it runs after the dialog's layout pass.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(
							R.id.scrollview);
						if(sv != null)
							sv.post(new ScrollToEndRunnable131495(this, sv));
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}
		else if(id == 3)
		{
			AudioItem item = trackInfoItem;
			if(item != null)
			{
				if(item.getType().isLive())
				{
					// A live URI equal to lastHtml skips the network fetch and goes straight to
					// empty metadata, which shows only the title and description.
					boolean mightHaveNewMetadata = hasNewHtml(item.getUri());
	    			if(mightHaveNewMetadata)
	    			{
	    				trackInfoItem = item;
	    				PlaybackResultListener resultListener =
	    					new PlaybackResultListener(this, item);
	    				MetadataFetchTask fetchTask = new MetadataFetchTask(resultListener);
		    			trackInfoTask = fetchTask;
						fetchTask.execute(item.getUri());
	    			}
	    			else
	    				applyTrackInfo(item, StreamMetadata.empty());
				}
				else
				{
					trackInfoItem = item;
		    		
					MetadataLoadCallback callback = 
						new MetadataLoadCallback(this, item);
					if(item.isAsset())
					{
						AssetInfoTask assetTask =
							new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try
						{
							String itemName = item.getUri();
							// Asset paths are relative to the playlist folder, falling back to the
							// built-in folder when there is no playlist. Example: "a.mp3" becomes
							// "<folder>/a.mp3".
							String basePath = playlist != null ? playlist.getFolder()
								: "Radio131495/radio_playlist_515082_504518_131495";
							if(basePath != null && !"".equals(basePath))
							    itemName = basePath + "/" + itemName;
							assetTask.execute(getAssets().openFd(itemName));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
	        		    	if(handler != null)
	        		    		handler.post(new MetadataDefaultsRunnable(this, item));
						}
					}
					else
					{
						FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			}
			else
			{
				if(handler != null)
					handler.post(new ShowTrackErrorRunnable131495(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs when the activity is restarting.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists need the manager. An expanded but unsaved playlist is expanded
		// again, and a saved one is reloaded with a one-day max age.
		if(playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131495_PlaylistManager.readStatus(this);
	    	if(status == PlaylistStatus.EXPANDED)
				expandPlaylist();
	    	else if(status == PlaylistStatus.SAVED)
	    		loadPlaylist(86400000L);
		}
	}
	
	/**
	 * Runs when the activity is recreating from a saved state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}
	
   /**
	 * Runs when the activity is resuming.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	/**
	 * Saves information to preserve across configuration changes.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks the recreation as a configuration change until the next onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Runs when the activity is saving its state.
	 */
	@Override
	public void onSaveInstanceState(Bundle out)
	{
		super.onSaveInstanceState(out);
		ListView listView = getListView();
		// The list state is kept in the field as well as the Bundle, so onResume can apply it if
		// the activity is not recreated.
		listState = listView.onSaveInstanceState();
		out.putParcelable("listState", listState);
		if(trackInfoItem != null)
			out.putParcelable("GettingTrackInfo", trackInfoItem);
		out.putString("LastBad7Html", lastHtml);
		out.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read only while dialog 2 is showing; otherwise the last stored
		// value is reused.
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
		    	out.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		out.putString("TrackInfoTitle", trackInfoTitle);
		out.putString("TrackInfoAlbum", trackInfoAlbum);
		out.putString("TrackInfoArtist", trackInfoArtist);
		out.putString("TrackInfoYear", trackInfoYear);
		out.putString("TrackInfoShoutcast", trackInfoShoutcast);
		out.putString("TrackInfoDescription", trackInfoDescription);
		out.putBoolean("StartProgressWhenActionReady", progressPending);
		out.putBoolean("NeedRefreshAction", needRefreshAction);
		out.putBoolean("PlaylistIsExpandable", playlistExpandable);
		out.putString("StatusText", statusText);
	}

	/**
	 * Runs when the activity is starting up.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// The default source type is reread from preferences on every start.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		// get an instance of the service in case it is already running
    	if(!serviceBound && !bindRequested)
    	{
    		bindRequested = true;
	    	Intent intent = new Intent(
	    		"com.fenvetor.missouri.audio.action.START",
	    		null, 
	    		this, 
	    		AudioService.class);
	    	intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
	    	bindService(
	    		intent, 
	    		audioConnection, 
	    		Context.BIND_AUTO_CREATE);
    	}
    	
    	// Each receiver is created and registered only when null. onStop unregisters and nulls it,
    	// so each start or stop pair registers and removes it exactly once.
    	if(audioServiceReceiver == null)
    	{
	    	IntentFilter filter = new IntentFilter(
				"com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction(
			    "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
	    	filter.addAction(
	    		"com.fenvetor.missouri.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Radio131495AudioServiceReceiver(this);
	    	if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
    	}
    	
    	if(ringtoneReceiver == null)
    	{
			IntentFilter filter = new IntentFilter(
				"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
				"com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio131495SetRingtoneReceiver(this);
	    	if(ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
    	}

		if(playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
				"com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
				"com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
				"com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio131495PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// The seek bar is looked up again on each start because onStop drops the reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		refreshNowPlaying();
	}

	/**
	 * Runs when the activity is no longer visible.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// An expandable playlist is saved on every stop unless the manager is already saving or
		// expanding, which would race with this save.
		if(playlistExpandable && 
		   !Radio131495_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if(loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding clears both binding flags, so the next onStart binds again.
		if(serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The cached views are released. playTrackAt and refreshNowPlaying look them up again, and
		// the spinner is removed because the menu may be rebuilt.
		trackTitleView = null;
		seekBar = null;
		hideProgress();

		ActivityTracker.onStop(this);
	}
	
	/**
	 * Called when the user leaves the app; this will not be called when
	 * a dialog or notification covers the app, only when the app is
	 * actually left by the user.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
