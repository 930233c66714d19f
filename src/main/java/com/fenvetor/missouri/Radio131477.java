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
 * List activity for one station's playlist. It drives the shared AudioService through intents and
 * keeps the track info dialog state across recreation. Adapter positions plus listOffset give
 * playlist indices.
 */
public class Radio131477 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean sLoggingEnabled = true;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate or
	 * onRestoreInstanceState. A key changed on only one side loses that value after recreation.
	 */
	private static final String KEY_LAST_HTML = "LastBad7Html";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	/**
	 * Name given to every playlist this activity builds, both in onCreate and in expandPlaylist.
	 */
	private static final String CURRENT_PLAYLIST_NAME = "Radio131477/radio_playlist_515082_504518_131477";
	/**
	 * Dialog ids passed to showDialog. They must stay distinct from 0, which onCreateDialog hands
	 * to DialogFactory.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	Playlist playlist;
	TextView timeCurrentView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private static ActionBarStyler sActionBarStyler = new ActionBarStyler();
	/**
	 * -1 means not yet resolved. onCreate asks ActionBarHelper for the theme only while it is
	 * still -1.
	 */
	int themeColorIndex = -1;
	// Handler for posting work to the UI thread
	private final Handler mainHandler = new Handler();
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	// This is the persistent connection that allows us to interact with the
	// service.
	private ServiceConnection audioConnection = new PlaybackServiceConnection477(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection477(
			this);
	/**
	 * Overwritten from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused by showToast, so a new message replaces the text of the previous one.
	 */
	private Toast toast = null;
	// A flag holding our binding state, so that we can check if we're already
	// bound
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is issued, before the connection sets serviceBound. Together the
	 * two flags keep onStart and playTrackAt from binding twice. onStop clears both only when
	 * serviceBound was true.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * These flags gate the context menu entries. onCreateContextMenu and onContextItemSelected
	 * both check them.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean hintShown = false;
	// The downloader
	AudioCacheService audioCacheService;
	boolean audioBound;
	private Parcelable savedListState;
	// Progress ticker
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable477(
			this));
	/**
	 * Posted on timeCurrentView with a one second delay by refreshNowPlaying while the service is
	 * playing.
	 */
	Runnable timeUpdater = new ProgressTicker477(this);
	private MenuItem refreshMenuItem;
	/**
	 * True when a refresh spinner was requested before the options menu existed.
	 * onCreateOptionsMenu shows the spinner once it finds the refresh item. The flag is saved with
	 * the instance state.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the options menu keeps the refresh item. It is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	AudioService audioService;
	/**
	 * True only when onCreate had no saved state. refreshListView uses it once to decide on
	 * autoplay and then clears it.
	 */
	boolean firstLaunch;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	// Shared preferences
	private static final String SHARED_PREFS = "com.fenvetor.missouri.AudioActivity";
	// Keep track of where in the playlist our browsing starts
	private int listOffset;
	private ImageView backgroundImage;
	/**
	 * True when the playlist goes through Radio131477_PlaylistManager, which loads, expands and
	 * saves it as JSON. False when the list is built directly from the resource arrays.
	 */
	private boolean playlistExpandable;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TrackInfoTask2 currentTask;
	private Radio131477SetRingtoneReceiver ringtoneReceiver;
	private Radio131477AudioServiceReceiver audioReceiver;
	private Radio131477PlaylistManagerReceiver playlistManagerReceiver;
	private SyncCacheTask477 trackInfoTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	MetadataTask activeTask;
	AudioItem gettingTrackInfo;
	/**
	 * hasNewHtml compares this with an item URI before a live metadata fetch. It is saved and
	 * restored with the instance state.
	 */
	volatile String lastHtml;
	/**
	 * Saved across recreation. While true, onCreate asks for a fresh playlist rather than a
	 * day-old saved one.
	 */
	boolean showingTrackInfo;
	String statusText;

	/**
	 * Formats a playback position for the time label.
	 */
	static String positionText(int position)
	{
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the text for sharing a track. For title T, artist A, no album and year Y the inner
	 * text is "T (A, Y)". With no title the URI alone is used, and a null item or empty URI gives
	 * "". The result always passes through R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String text;
		if (audioItem != null)
		{
			text = audioItem.getTitle();
			if (text != null && text.length() > 0)
			{
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					// Append the details in parentheses
					String details = text + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
						{
							details = details + ", " + album;
						}
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						details = details + album;
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasYear)
					{
						details = details + year;
					}
					text = details + ")";
				}
				// Appended only in the titled branch, after a space.
				if (audioItem.showsUri())
				{
					if (text.length() > 0)
					{
						text = text + " ";
					}
					text = text + audioItem.getUri();
				}
			}
			else
			{
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
				{
					text = audioItem.getUri();
				}
				else
				{
					text = "";
				}
			}
		}
		else
		{
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Hands a stored track to SetRingtoneService for a RingtoneManager type. External storage must
	 * be mounted. Live streams are refused, and TYPE_RINGTONE is refused on devices without
	 * telephony. An invalid position gives the "could not get selected item" toast. The result
	 * comes back as a SetRingtoneReceiver broadcast.
	 */
	private void setAsRingtone(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem audioItem = playlist.isValidIndex(position)? playlist.getItem(position) : null;
				if (audioItem != null)
				{
					if (audioItem.getType().isLive())
					{
						// This is a live stream
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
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
			// ringtoneTypeName throws for any type outside the three RingtoneManager types. Every
			// caller here passes one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, with maxAgeMillisecs passed as
	 * its maximum age. onCreate passes 0 while track info is pending or showing, and a day
	 * otherwise. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131477.PlaylistManager.action.LOAD", null, this, Radio131477_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131477_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Creates the adapter once; after that it only swaps the adapter's playlist. Then it restores
	 * the scroll position written by savePlayerState.
	 */
	private void refreshListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131477);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
			if (sharedPrefs != null)
			{
				int savedListIndex = sharedPrefs.getInt("listIndex", 0);
				int savedListTop = sharedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedListIndex, savedListTop);
			}
			// On the first launch only, track 0 starts when the service is idle, or when it is
			// paused on another playlist. firstLaunch is cleared even when nothing plays, so later
			// refreshes never autoplay.
			if (firstLaunch && playlist != null && audioService != null)
			{
				boolean playlistIsLoadedIntoService = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playlistIsLoadedIntoService))
				{
					playTrackAt(0);
				}
				firstLaunch = false;
			}
		}
	}

	/**
	 * Clears the request state, then defers the dialog work to mainHandler instead of running it
	 * inline.
	 */
	private void showTrackInfo(AudioItem audioItem, StreamMetadata tags)
	{
		activeTask = null;
		gettingTrackInfo = null;
		if (mainHandler != null)
		{
			mainHandler.post(new PlayTrack477(this, audioItem, tags));
		}
	}

	/**
	 * Static bridges like this let the receivers and task callbacks reach private members.
	 */
	static void refreshList(Radio131477 radio, ListView listView)
	{
		radio.refreshListView(listView);
	}

	/**
	 * Fills the dialog fields for a live stream. Artist, album and year are always cleared, so
	 * onPrepareDialog hides those rows. Missing tags, or the shared empty instance compared by
	 * identity, leave only the item title. Example: title "Station" and song "Tune" give
	 * "Station", two line separators, then "Tune".
	 */
	static void setTrackInfo(Radio131477 radio, AudioItem audioItem, StreamMetadata tags)
	{
		if (tags != null && tags != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (tags.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + tags.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = audioItem.getTitle();
			}
			// Any non-zero status reads as online. The next lines show the listener counts and the
			// bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(tags.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(tags.getCurrentListeners()), Integer.valueOf(tags.getUniqueListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(tags.getPeakListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(tags.getMaxListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(tags.getBitrate()))).toString();
		}
		else
		{
			radio.trackInfoTitle = audioItem.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * The activity's playlist and the service's playlist can be different objects, so both get the
	 * mode. The mode is then stored under PLAYLIST_MODE with a synchronous commit. The toast shows
	 * only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
		}

		// Save the change
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Show message if provided
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		// Save the change
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Show message if provided
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Shows exactly one of play and pause. Playing counts only when the service holds this
	 * activity's playlist; otherwise play shows. Buttons are looked up lazily and then cached.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		isPlaying = isPlaying && isPlayingFromPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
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
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isBackgroundArtEnabled()
	{
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at its
	 * cache path.
	 */
	static boolean isCached(Radio131477 radio, String uri)
	{
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null argument never counts as new. Any other value that differs from lastHtml counts as
	 * new, including when lastHtml is null.
	 */
	private boolean hasNewHtml(String html)
	{
		boolean rtnValue = false;
		if (html != null)
		{
			rtnValue = !html.equals(lastHtml);
		}
		return rtnValue;
	}

	/**
	 * position is an adapter position, because the item is read through the list adapter. The
	 * service gets this playlist and the index, with auto-resume turned off.
	 */
	private void playTrackAt(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null)
		{
			// Play this track
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = position;
				intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// refreshNowPlaying sets the title only while this view is null, so clearing it
				// makes the next refresh take the title from the service.
				trackTitleView = null;
				// When unbound, the bind request here leads to the connection callback. When
				// bound, the now-playing views refresh at once.
				if (!serviceBound)
				{
					// Bind to LocalService
					serviceBindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshNowPlaying();
				}
			}
		}
	}

	static void postTrackInfo(Radio131477 radio, AudioItem audioItem, StreamMetadata tags)
	{
		radio.showTrackInfo(audioItem, tags);
	}

	/**
	 * Hands a freshly loaded playlist to the service without losing its place. If the service is
	 * playing some other playlist, the method returns without touching it. The player state is
	 * copied to the new playlist before the swap.
	 */
	static void mergePlaylist(Radio131477 radio, Playlist newPlaylist)
	{
		if (radio.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if (!servicePlaylist.isSameAs(radio.playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}
					// Find the current track of the service in the new playlist
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service playlist's index is trusted only if it still points at the item
					// the service reports. Otherwise the item is searched in the new list, first
					// as an item and then by URI.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), radio.audioService.getCurrentItem()))
					{
						AudioItem audioItem = radio.audioService.getCurrentItem();
						if (audioItem != null)
						{
							currentIndex = newPlaylist.indexOf(audioItem);
							if (currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// If no valid index is found, the new playlist keeps its own current index.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	static void showPlayButtons(Radio131477 radio, boolean isPlaying)
	{
		radio.updatePlayButtons(isPlaying);
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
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

	static boolean isTimeDisplayEnabled()
	{
		return true;
	}

	static boolean isNewHtml(Radio131477 radio, String html)
	{
		return radio.hasNewHtml(html);
	}

	/**
	 * Localized name of a RingtoneManager type for use in toasts. Any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type)
	{
		String typeName = null;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	static boolean isNowPlayingTextEnabled()
	{
		return true;
	}

	/**
	 * Returns the value it just stored, so callers can use the call as an expression.
	 */
	static int resetTrackInfoScroll(Radio131477 radio)
	{
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Also kept in statusText. That field is saved with the instance state, and the receivers
	 * compare it with R.string.no_track.
	 */
	final void setTrackTitle(String title)
	{
		// Save the title locally to reuse if we reload the playlist
		statusText = title;
		
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	static boolean isCacheRefreshEnabled()
	{
		return false;
	}

	static AudioItem clearGettingTrackInfo(Radio131477 radio)
	{
		radio.gettingTrackInfo = null;
		return null;
	}

	final RepeatMode getRepeatMode()
	{
		return RepeatMode.valueOf(getSharedPreferences(SHARED_PREFS, MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	static MetadataTask clearActiveTask(Radio131477 radio)
	{
		radio.activeTask = null;
		return null;
	}

	/**
	 * Asks Radio131477_PlaylistManager to rebuild the playlist from the resource arrays and save
	 * it as JSON. The playlist shell goes to the manager through its static setter before the
	 * service starts. The spinner stays until a PLAYLIST_EXPANDED or ERROR broadcast arrives. A
	 * null build result redraws the current list and shows a toast.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131477.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio131477_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setFolder(Radio131477.CURRENT_PLAYLIST_NAME).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(
				this.getClass().getName()).build();
		if (playlist != null)
		{
			Radio131477_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131477_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131477_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131477_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131477_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131477_playlist.json");
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Mode applied to the playlists built or reloaded by this activity.
	 */
	final PlaylistMode currentPlaylistMode()
	{
		// Get the current playlist mode
		PlaylistMode playlistMode = null;
		if (playlistMode == null)
		{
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

	/**
	 * Stores the first visible row and its pixel offset, which refreshListView reads back. The
	 * offset is 0 when the list has no children. With a playlist, it also stores the player state
	 * and the current index. The commit is synchronous; callers are onPause and a manual refresh.
	 */
	private void savePlayerState()
	{
		int listIndex = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The play buttons and AudioServiceReceiver use this to ignore playback of other playlists.
	 */
	final boolean isPlayingFromPlaylist()
	{
		boolean rtnValue = false;
		if (audioService != null && playlist != null)
		{
			rtnValue = playlist.matches(audioService.getPlaylist());
		}
		return rtnValue;
	}

	/**
	 * Does nothing until the time view has been found.
	 */
	static void restartProgress(Radio131477 radio)
	{
		if (radio.progressUpdater != null && radio.timeCurrentView != null)
		{
			radio.progressUpdater.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as a
	 * device without a phone.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean rtnValue = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return rtnValue;
	}

	/**
	 * Share text, in order of preference. First the service's now-playing text, skipping the
	 * no-track placeholder, plus the URI if the item allows sharing it. Then the highlighted
	 * playlist item. Last the theme name.
	 */
	private Intent createShareIntent()
	{
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track)))
			{
				nowPlaying = this.getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri())
			{
				if (nowPlaying.length() > 0)
				{
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeColorIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	static void showTimeText(Radio131477 radio, String text)
	{
		radio.setTimeText(text);
	}

	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is only remembered and is
	 * replayed there.
	 */
	private void showRefreshSpinner()
	{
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

	/**
	 * The seek bar is looked up again here because onStop drops the reference.
	 */
	static void resetSeekBar(Radio131477 radio)
	{
		if (radio.seekBar == null)
		{
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null)
		{
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Also clears any pending request, so a later menu creation does not show a stale spinner.
	 */
	final void hideRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates the title, time and buttons only while the service plays this activity's playlist. A
	 * position of -1 shows "0:00".
	 */
	final void refreshNowPlaying()
	{
		// Get current track
		if (audioService != null && isPlayingFromPlaylist())
		{
			if (audioService.hasTrack())
			{
				// The title is taken from the service only after the view was dropped, in onStop
				// or playTrackAt. Otherwise a title set by a broadcast stays.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying())
				{
					if (timeCurrentView != null)
					{
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the playlist from its static field, so the field is set before the service
	 * starts.
	 */
	final void savePlaylist()
	{
		// Save the playlist to a file
		Intent intent = new Intent("com.fenvetor.missouri.Radio131477.PlaylistManager.action.SAVE", null, this, Radio131477_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131477_playlist.json");
		Radio131477_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void pauseProgress(Radio131477 radio)
	{
		if (radio.progressUpdater != null)
		{
			radio.progressUpdater.start();
		}
	}

	/**
	 * Returns the value it just stored, so callers can use the call as an expression.
	 */
	static boolean clearFirstLaunch(Radio131477 radio)
	{
		radio.firstLaunch = false;
		return false;
	}

	static TrackInfoTask2 clearPendingTask(Radio131477 radio)
	{
		radio.currentTask = null;
		return null;
	}

	/**
	 * Called when an activity launched exits, giving you the requestCode you
	 * started it with, the resultCode it returned, and any additional data from
	 * it. The resultCode will be RESULT_CANCELED if the activity explicitly
	 * returned that, didn't return any result, or crashed during its operation.
	 * <p/>
	 * <p>
	 * You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 * <p/>
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 * @see #startActivityForResult
	 * @see #createPackageContext
	 * @see #setResult(int)
	 * @see #setResult(int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the activity has detected the user's press of the back key.
	 */
	@Override
	public void onBackPressed()
	{
		// The tracker is told before super, because super may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			// Radio controls
			final int id = v.getId();
			// Hands this playlist to the service first, so play always plays from this list, at
			// its current index or 0 when there is no playlist. Player type 3 matches the bind
			// intent in onStart.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// While the service plays this playlist, prev and next go through the service.
				// Otherwise they only move the highlighted index and redraw the list, without
				// playing.
				if (isPlayingFromPlaylist())
				{
					// Play the previous track
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					// Move the highlighted track back
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingFromPlaylist())
				{
					// Play the next track
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					// Move the highlighted track forward
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			// Playlist controls
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				switch (getRepeatMode())
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * This hook is called whenever an item in a context menu is selected. The
	 * default implementation simply returns false to have the normal processing
	 * happen (calling the item's Runnable or sending a message to its Handler
	 * as appropriate). You can use this method for any items for which you
	 * would like to do processing without those other facilities.
	 * 
	 * @param item
	 *            The context menu item that was selected.
	 * @return boolean Return false to allow normal context menu processing to
	 *         proceed, true to consume it here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// selects the action. Every known group returns true, even when its flag or a precondition
		// blocks the action. Unknown groups go to super.
		boolean rtnValue = false;
		int pos = item.getItemId();
		if (pos != -1)
		{
			pos += this.listOffset;
			switch (item.getGroupId())
			{
				case 1:
					if (this.ringtoneEnabled == true)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (this.notificationEnabled == true)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (this.alarmEnabled == true)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (this.shareEnabled == true)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(pos);
							if (audioItem != null)
							{
								String status = buildNowPlayingText(audioItem);
								if (status.length() == 0)
								{
									status = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeColorIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, status);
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
				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							boolean isLive = audioItem.getType().isLive();
							
							// Show the track info dialog
							gettingTrackInfo = audioItem;
							// onPrepareDialog starts the fetch for gettingTrackInfo, so it must be
							// set before showDialog.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						// Downloads only downloadable items that are not live streams. A bound
						// cache service is called directly; otherwise the service is started with
						// a DOWNLOAD intent. Groups 11 and 12 differ only in the autoplay flag.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this
										.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this
										.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrackAt(pos);
					break;
				case 15:
					playTrackAt(pos);
					break;
				case 16:
					if (audioService != null && playlist != null)
					{
						// Pause playback
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
						if (isCurrentTrack)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null)
					{
						// Stop playback
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
						if (isCurrentTrack)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null)
					{
						// Reset progress
						boolean progressReset = false;
						// For the current track, both the service position and the cache record
						// are reset. Other tracks reset only the cache record, which needs a bound
						// cache service. The list is redrawn only if something was reset.
						boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
						if (isCurrentTrack)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getItem(pos).getUri(), 0);
							}
							progressReset = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItem(pos).getUri(), 0);
							progressReset = true;
						}
						if (progressReset)
						{
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								// A bound cache service is called directly; otherwise a DELETE
								// intent starts it.
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, this
										.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			rtnValue = true;
		}
		else
		{
			rtnValue = super.onContextItemSelected(item);
		}

		return rtnValue;
	}

	/**
	 * Called when the activity is starting. This is where most initialization
	 * should go: calling setContentView(int) to inflate the activity's UI, and
	 * using findViewById(int) to programmatically interact with widgets in the
	 * UI.
	 * 
	 * @param savedInstanceState
	 *            This Bundle object contains the activity's previous state,
	 *            based on the current instance state that was saved by
	 *            onSaveInstanceState(Bundle). Note: Otherwise it is null.
	 * @see #onStart
	 * @see #onSaveInstanceState
	 * @see #onRestoreInstanceState
	 * @see #onPostCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Create radio controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			// Inflate radio controls
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated view keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View radioControlsLayout = stub.inflate();
			
			if (radioControlsLayout == null)
			{
				// Hide the empty view
				stub.setVisibility(View.GONE);
			}
			else
			{
				// Set the title text color
				TextView titleTextView = (TextView) radioControlsLayout.findViewById(R.id.track_title);
				if (titleTextView != null)
				{
					try
					{
						// A parse failure is ignored and the layout's text color stays.
						int textColor = ColorParser.parse("#bebebe");
						titleTextView.setTextColor(textColor);
					}
					catch (IllegalArgumentException e)
					{
						// Catch exception thrown by color parser
					}
				}
			}
		}
		
		// Initialize play button
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		// Initialize pause button
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		// Initialize stop button
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		// Set the theme
		if (themeColorIndex == -1)
		{
			themeColorIndex = ActionBarHelper.getThemeId(this);
		}

		// Initialize the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, sActionBarStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColorIndex);
		}

		// Register the list view for context menus
		ListView list = getListView();
		registerForContextMenu(list);

		// Tint the background frosting
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			// ARGB value: alpha 0x7f, about half opacity, over gray 0x333333.
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		// Restore state if present
		boolean trackInfoPending;
		// Saved state is restored before the playlist load, because showingTrackInfo and the
		// pending flag choose the maximum age.
		if (savedInstanceState != null)
		{
			// Retrieve the status flags
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(KEY_LAST_HTML);
			String msg = "got mLastBad7Html: " + lastHtml;
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			// A request in progress counts as pending just like an open dialog.
			trackInfoPending = gettingTrackInfo != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null)
			{
				// The restored title shows at once, before the service reconnects.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}
		else
		{
			trackInfoPending = false;
		}

		// Determine if this is the first time the activity is launched
		firstLaunch = savedInstanceState == null;

		// Load the playlist
		if (!Radio131477_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio131477_track_types, R.array.Radio131477_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				boolean refreshLastPlaylist = !showingTrackInfo && !trackInfoPending;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A pending or open track info
				// dialog forces 0 instead.
				long maxAgeMillisecs = refreshLastPlaylist? 24 * 60 * 60 * 1000L : 0L;
				loadPlaylist(maxAgeMillisecs);
			}
			else
			{
				// A playlist that is not expandable is built at once from the resource arrays and
				// shown directly, without the manager.
				playlist = new PlaylistExpander(this)
					.setFolder(Radio131477.CURRENT_PLAYLIST_NAME)
					.setResources(this, 
						R.array.Radio131477_track_files, 
						R.array.Radio131477_track_titles, 
						R.array.Radio131477_track_descriptions, 
						R.array.Radio131477_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(currentPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				refreshListView(list);
			}
		}
		else
		{
			// After recreation the saved flags already hold these values.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio131477_track_types, R.array.Radio131477_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio131477_PlaylistManager.isExpanding(this))
			{
				// Brings back the spinner for an expansion still running from before recreation.
				showRefreshSpinner();
			}
		}

		// Let the volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Register the activity with the Activity Tracker
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called when the context menu for this view is being built. It is not
	 * safe to hold onto the menu after this method returns.
	 * 
	 * @param menu
	 *            The context menu that is being built
	 * @param view
	 *            The view for which the context menu is being built
	 * @param menuInfo
	 *            Extra information about the item for which the context menu
	 *            should be shown. This information will vary depending on the
	 *            class of v.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast assumes the menu is registered only on the list view, as onCreate does. Item
		// ids carry the adapter position, not the playlist index; onContextItemSelected adds
		// listOffset itself.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position;
		pos += this.listOffset;
		if (playlist != null && playlist.isValidIndex(pos))
		{
			AudioItem audioItem = playlist.getItem(pos);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, and setAsRingtone checks it again.
			if (this.ringtoneEnabled == true && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled == true)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled == true)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled == true)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Return the Dialog with the specified id.
	 * 
	 * @param id
	 *            The id of the Dialog.
	 * @return Dialog The requested Dialog.
	 * @see android.app.Activity#onPrepareDialog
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
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
						android.R.string.ok, new ClickDismiss477(this)).setOnCancelListener(
						new CancelDismiss477(this));
				dialog = builder.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to CancelTask477.
				progressDialog.setOnCancelListener(new CancelTask477(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Initialize the contents of the Activity's standard options menu. You
	 * should place your menu items in to <var>menu</var>.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * @return boolean You must return true for the menu to be displayed; if you
	 *         return false it will not be shown.
	 * @see #onPrepareOptionsMenu
	 * @see #onOptionsItemSelected
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built once, from the state at the moment the menu is created.
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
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
		// The default menu is added after the list menu. The refresh item stays only when
		// needRefreshAction is set.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner request made before the menu existed.
			if (progressPending)
			{
				showRefreshSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Perform final clean up before an activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		// Unregister the activity with the Activity Tracker
		ActivityTracker.onDestroy(this);

		// Call super
		super.onDestroy();

		AudioService player = audioService;
		if (activeTask != null)
		{
			// Cancels any running metadata task and drops the references to it and to the service.
			activeTask.cancel(true);
			activeTask = null;
		}
		gettingTrackInfo = null;
		this.audioService = null;

		// Clean up the background image
		if (backgroundImage != null)
		{
			// Drops both drawables so the image view no longer holds them.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * This method will be invoked when an item in the list is selected.
	 * 
	 * @param l
	 *            The ListView where the click happened
	 * @param v
	 *            The view that was clicked within the ListView
	 * @param position
	 *            The position of the view in the list
	 * @param id
	 *            The row id of the item that was clicked
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int pos = position;
		pos += this.listOffset;
		// Adapter position plus the offset; a negative result is ignored.
		if (pos >= 0)
		{
			// Start playing this track
			playTrackAt(pos);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle cases leave handled false, so ActionBarHelper and super still see the
			// item.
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
					AudioService player = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so refreshListView can restore it when the
				// expanded list arrives.
				this.savePlayerState();
				expandPlaylist();
				handled = true;
				break;
		}

		// Give ActionBarHelper an opportunity to act on the menu item
		if (!handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		// Give the super class an opportunity to act on the menu item
		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}

		// Return true if we handled the item
		return handled;
	}

	/**
	 * Called as part of the activity lifecycle when an activity is going into
	 * the background, but has not (yet) been killed. The counterpart to
	 * onResume().
	 * 
	 * @see #onResume
	 * @see #onSaveInstanceState
	 * @see #onStop
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		// Call super
		super.onPause();

		// Save the playlist state
		savePlayerState();

		// Clear the retaining config flag
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Each optional field hides its heading, divider and text together when empty. Nothing is
		// filled unless showingTrackInfo is set.
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				// Update the fields
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null)
					{
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null)
					{
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null)
					{
						yearView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null)
					{
						shoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll runs after the description has been laid out.
							scrollView.post(new ScrollToBottom477(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.GONE);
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
			// Starts a fetch every time the progress dialog is prepared. With no pending item, for
			// example after recreation without a request, only a toast is posted.
			AudioItem audioItem = gettingTrackInfo;
			if (audioItem != null)
			{
				boolean isLive = audioItem.getType().isLive();
				if (isLive)
				{
					// A live stream fetches metadata only when its URI differs from lastHtml.
					// Otherwise the dialog shows with empty tags.
					if (hasNewHtml(audioItem.getUri()) == true)
					{
						gettingTrackInfo = audioItem;
						StreamCallback477 callback = new StreamCallback477(this, audioItem);
						activeTask = new MetadataFetchTask(callback);
						((MetadataFetchTask) activeTask).execute(new String[] { audioItem.getUri() });
					}
					else
					{
						showTrackInfo(audioItem, StreamMetadata.empty());
					}
				}
				else
				{
					gettingTrackInfo = audioItem;
					TrackInfoCallback477 callback = new TrackInfoCallback477(this, audioItem);
					if (audioItem.isAsset())
					{
						activeTask = new AssetInfoTask(callback);
						try
						{
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : CURRENT_PLAYLIST_NAME;
							// A null or empty folder uses the URI as the asset path. Example:
							// folder "audio" and URI "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder))
							{
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor assetDescriptor = getAssets().openFd(filename);
							((AssetInfoTask) activeTask).execute(new AssetFileDescriptor[] { assetDescriptor });
						}
						catch (IOException e)
						{
							// Put the dialog up with the status text
							e.printStackTrace();
							// When the asset cannot be opened, the request is cleared before
							// TrackLoadTask477 is posted.
							activeTask = null;
							gettingTrackInfo = null;
							if (mainHandler != null)
							{
								mainHandler.post(new TrackLoadTask477(this, audioItem));
							}
						}
					}
					else
					{
						activeTask = new FileInfoTask(callback);
						((FileInfoTask) activeTask).execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else
			{
				// Post message for user
				if (mainHandler != null)
				{
					mainHandler.post(new TrackInfoToast477(this));
				}
			}
		}
	}

	/**
	 * Prepare the Screen's standard options menu to be displayed. This is
	 * called right before the menu is shown, every time it is shown.
	 * 
	 * @param menu
	 *            The options menu as last shown or first initialized by
	 *            onCreateOptionsMenu().
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after onStop() when the current activity is being re-displayed to
	 * the user (the user has navigated back to it). It will be followed by
	 * onStart and then onResume.
	 * 
	 * @see #onStop
	 * @see #onStart
	 * @see #onResume
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists follow the manager's stored status. EXPANDED rebuilds the
		// list, SAVED reloads it with a maximum age of a day, and any other status does nothing.
		if (this.playlistExpandable == true)
		{
			// Query the playlist state when this activity opens
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131477_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	/**
	 * This method is called after onStart() when the activity is being
	 * re-initialized from a previously saved state, given here in
	 * <var>savedInstanceState</var>.
	 * 
	 * @param savedInstanceState
	 *            the data most recently supplied in onSaveInstanceState(Bundle).
	 * @see #onCreate
	 * @see #onPostCreate
	 * @see #onResume
	 * @see #onSaveInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members
		savedListState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	/**
	 * Called when the activity will start interacting with the user.
	 * 
	 * @see #onStart
	 * @see #onPause
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Restore list view state
		if (this.savedListState != null)
		{
			ListView list = getListView();
			list.onRestoreInstanceState(savedListState);
			// Cleared so the state is applied only once.
			savedListState = null;
		}

		// Notify the Activity Tracker
		ActivityTracker.onResume(this);
	}

	/**
	 * Called when the activity is being recreated for a configuration change.
	 * 
	 * @return Object
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Set the retaining config flag (will be cleared when we pause)
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Called to retrieve per-instance state from an activity before being
	 * killed so that the state can be restored in onCreate(Bundle) or
	 * onRestoreInstanceState(Bundle) (the Bundle populated by this method will
	 * be passed to both).
	 * 
	 * @param outState
	 *            Bundle in which to place your saved state.
	 * @see #onCreate
	 * @see #onRestoreInstanceState
	 * @see #onPause
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save the list view state
		final ListView list = getListView();
		this.savedListState = list.onSaveInstanceState();

		// Store state members
		outState.putParcelable(KEY_LIST_STATE, savedListState);
		// A null item is not written, so onCreate reads null and sees nothing pending.
		if (gettingTrackInfo != null)
		{
			outState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackInfo);
		}
		outState.putString(KEY_LAST_HTML, lastHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			// Get the scroll y position
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// The scroll offset is captured only while the dialog shows; otherwise no value is
				// written and onCreate reads 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressPending);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	/**
	 * Called when the activity is becoming visible to the user. Followed by
	 * onResume() if the activity comes to the foreground, or onStop() if it
	 * becomes hidden.
	 * 
	 * @see #onResume
	 * @see #onStop
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		// Notify the Activity Tracker
		ActivityTracker.onStart(this);

		// Set the theme
		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeColorIndex);

		// Get the default player type
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service unless already bound or binding
		if (serviceBound == false && serviceBindRequested == false)
		{
			// Establish the connection
			serviceBindRequested = true;
			Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Register the audio service broadcast receiver
		if (this.audioReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Radio131477AudioServiceReceiver(this);
			if (this.audioReceiver != null)
			{
				this.registerReceiver(this.audioReceiver, audioFilter);
			}
		}

		// Register the set ringtone service broadcast receiver
		if (this.ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio131477SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
			{
				this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
			}
		}

		// Register the playlist manager broadcast receiver
		if (this.playlistManagerReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ringtoneFilter.addAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ringtoneFilter.addAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ringtoneFilter.addAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ringtoneFilter.addAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio131477PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
			{
				this.registerReceiver(this.playlistManagerReceiver, ringtoneFilter);
			}
		}

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// Update the UI of the current track
		refreshNowPlaying();
	}

	/**
	 * Called when the activity is no longer visible to the user. The
	 * counterpart to onStart().
	 * 
	 * @see #onRestart
	 * @see #onResume
	 * @see #onSaveInstanceState
	 * @see #onDestroy
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the playlist to a file
		if (playlistExpandable && !Radio131477_PlaylistManager.isSavingOrExpanding(this))
		{
			this.savePlaylist();
		}

		// Cancel any active track info requests
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbind from the audio service
		if (this.serviceBound)
		{
			// Both flags are cleared so the next onStart binds again.
			unbindService(audioConnection);
			this.serviceBound = false;
			this.serviceBindRequested = false;
		}

		// Unregister the audio service broadcast receiver
		if (this.audioReceiver != null)
		{
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		// Unregister the set ringtone service broadcast receiver
		if (this.ringtoneReceiver != null)
		{
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		// Unregister the playlist manager broadcast receiver
		if (this.playlistManagerReceiver != null)
		{
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Release view references
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();

		// Notify the Activity Tracker
		ActivityTracker.onStop(this);
	}

	/**
	 * Called when the activity is about to go into the background as the
	 * result of user choice.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		AudioService player = this.audioService;
	}
}
