/*
 * Shows a list of radio tracks and drives a bound playback service from it. On creation the
 * playlist is either built at once from resource arrays or, when `Playlist.isExpandable` says so,
 * requested from `Radio131500_PlaylistManager`, which reports back through broadcasts registered
 * in `onStart`. `bindPlaylistToList` attaches the playlist to the list adapter. `playTrack` and
 * the button handlers send the playlist and play, pause, stop, next or previous intents to the
 * `AudioService`, and `refreshPlayback` redraws the elapsed time every second while that service
 * plays this activity's playlist. Helper objects built with this activity (service connections,
 * receivers, listeners, dialog callbacks) share its package-visible fields, chiefly `playlist`,
 * `audioService`, `serviceConnected` and the track-info strings. `onStart` binds and registers
 * receivers, and `onStop` undoes both, saving an expandable playlist first.
 */
package com.fenvetor.missouri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.format.DateUtils;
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

public class Radio131500 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * One styler shared by all instances, and asked for the "list" style when the action bar is
	 * set up in `onCreate`.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();

	private static boolean startPlaying = true;

	/**
	 * -1 means the theme has not been looked up yet. `onCreate` resolves it once, and it then
	 * feeds the action bar and the theme-name fallback for share text.
	 */
	int themeId = -1;

	/**
	 * Bound cache service. While it is null, `isCached` returns false and the download and delete
	 * context actions send intents to `AudioCacheService` instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	boolean playerBound;

	AudioService audioService;

	/**
	 * Overwritten in `onStart` with the default play mode from `PodcastPreferences`.
	 */
	private PlayerType playbackType = PlayerType.STREAM;

	/**
	 * The activity's own playlist. It can be a different object from the one the service holds, so
	 * `isPlayingPlaylist` compares the two with `matches`.
	 */
	Playlist playlist;

	TrackInfoTask2 pendingTask2;

	/**
	 * True only when the activity is created without saved state. `bindPlaylistToList` starts
	 * track 0 once and clears it, but only after the service is available.
	 */
	boolean needsInitialSelection;

	/**
	 * Decides whether the playlist goes through the manager service: it is loaded in `onCreate`,
	 * reloaded or re-expanded in `onRestart`, and saved in `onStop`.
	 */
	private boolean playlistExpandable;

	/**
	 * When false, `onCreateOptionsMenu` removes the refresh item, so `showProgress` has no item
	 * and only records a pending request.
	 */
	private boolean needRefreshAction;

	/**
	 * Set when `showProgress` runs before the refresh menu item exists. `onCreateOptionsMenu`
	 * replays it, and it survives recreation through the saved state.
	 */
	private boolean progressPending;

	private MenuItem refreshMenuItem;

	/**
	 * True between `onRetainNonConfigurationInstance` and the next `onPause`.
	 */
	private boolean retainingConfiguration;

	private ImageView frostingView;

	SeekBar seekBar;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private View trackInfoView;

	TextView timeCurrentView;

	private TextView trackTitleView;

	/**
	 * Reused for every status message, so a new message replaces the text of the one on screen
	 * instead of queueing another toast.
	 */
	private Toast statusToast = null;

	private Radio131500AudioServiceReceiver audioServiceReceiver;

	private Radio131500SetRingtoneReceiver setRingtoneReceiver;

	private Radio131500PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Together with `bindRequested` this keeps `onStart` and `playTrack` from binding twice.
	 * `onStop` resets both, but only when a connection had been made.
	 */
	boolean serviceConnected = false;

	private boolean bindRequested = false;

	boolean blinkOn = false;

	private ServiceConnection audioConnection = new PlaybackServiceConnection131500(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection131500(this);

	/**
	 * Scroll state of the list taken from the restored bundle. `onResume` applies it once and then
	 * clears it.
	 */
	private Parcelable listState;

	/**
	 * These flags gate the ringtone, notification and alarm context entries and their handlers.
	 * `shareEnabled` gates per-item sharing, and `shareMenuEnabled` gates the action-bar share
	 * provider.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;

	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	/**
	 * Bundle keys written in `onSaveInstanceState` and read in `onCreate`. A value is only
	 * restored if both sides use the same key constant.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";

	private static final String KEY_LAST_BAD_7_HTML = "LastBad7Html";

	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String KEY_LIST_STATE = "listState";

	private static final String KEY_START_PROGRESS = "StartProgressWhenActionReady";

	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";

	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";

	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";

	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";

	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";

	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String KEY_STATUS_TEXT = "StatusText";

	/**
	 * Context menu group ids. `onContextItemSelected` dispatches on the group and treats the item
	 * id as a list position. `onCreateContextMenu` adds only the track-info, ringtone,
	 * notification, alarm and share groups.
	 */
	private static final int GROUP_TRACK_INFO = 6;

    private static final int GROUP_SHARE = 4;

	private static final int GROUP_RINGTONE = 1;

	private static final int GROUP_NOTIFICATION = 2;

	private static final int GROUP_ALARM = 3;

	private static final int GROUP_PLAY = 14;

	private static final int GROUP_STOP = 17;

	private static final int GROUP_PAUSE = 16;

	private static final int GROUP_RESET = 18;

	private static final int GROUP_UNSELECT = 15;

	private static final int GROUP_CACHE_DOWNLOAD = 11;

	private static final int GROUP_CACHE_DOWNLOAD_IN_BACKGROUND = 12;

	private static final int GROUP_CACHE_CANCEL_DOWNLOAD = 13;

	private static final int GROUP_CACHE_DELETE = 19;

	/**
	 * Created with the activity on the main thread, so the runnables posted through it run on the
	 * UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at the end of `onCreate`.
	 */
	private int lastRotationValue = -1;

    ProgressTicker progressController = new ProgressTicker(new BlinkRunnable131500(this));

	/**
	 * Re-entry point for the time display. While the service plays this playlist,
	 * `refreshPlayback` posts this again one second later, so updates continue every second until
	 * playback stops or another playlist takes over.
	 */
	Runnable timeUpdater = new Runnable() {
		@Override
		public void run()
		{
			refreshPlayback();
		}
	};

	/**
	 * The item whose details the track-info progress dialog is fetching. It is saved in the
	 * instance state so that `onCreate` can tell a fetch was under way and load the saved playlist
	 * regardless of its age.
	 */
	AudioItem gettingTrackItem;

	/**
	 * Cancelled and cleared in `onStop`.
	 */
	private CacheSyncTask131500 trackInfoLoader;

    /**
     * Text shown by the track-info dialog in `onPrepareDialog`. Empty or null values hide their
     * section, and all six are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoYear;
    String trackInfoShoutcast;

	/**
	 * Vertical scroll of the track-info dialog. It is captured in `onSaveInstanceState` while the
	 * dialog shows and applied by `ScrollToPositionTask` after layout.
	 */
	int trackInfoScrollY;

	boolean showingTrackInfo;

	/**
	 * The running info fetch. It is replaced each time dialog 3 is prepared, cleared by
	 * `scheduleMetadataUpdate`, and cancelled in `onDestroy`.
	 */
	MetadataTask trackInfoTask;

	/**
	 * Volatile because it can be read and written off the UI thread. `isNewTrack` compares a
	 * stream URI against it to skip a fetch.
	 */
	volatile String lastBadHtml;

	/**
	 * Added to list positions to turn them into playlist indexes. At its default of 0 the two are
	 * the same.
	 */
	private int listOffset;

	/**
	 * Last text given to `setTrackTitle`, kept so it can be saved and shown again after
	 * recreation.
	 */
	String statusText;

    /**
     * Builds the "listening to" text for an item. A title with artist "A", no album and year
     * "1999" yields "Title (A, 1999)", and when the item shows its URI, " " plus the URI is
     * appended. The result is passed through the `listening_to` format string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
		String trackInfo;

		if (item != null)
		{
			trackInfo = item.getTitle();

			// Without a title the URI alone is used. In that case artist, album, year and the URI
			// suffix are all skipped; with neither title nor URI the text is empty.
			if (trackInfo == null || trackInfo.length() <= 0)
			{
				String uri = item.getUri();

				if (uri == null || uri.length() <= 0)
				{
					trackInfo = "";
				}
				else
				{
					trackInfo = item.getUri();
				}
			}
			else
			{
		    	String artist = item.getArtist();
		    	String album = item.getAlbum();
		    	String year = item.getYear();

		    	boolean hasArtist = artist != null && artist.length() > 0;
		    	boolean hasAlbum = album != null && album.length() > 0;
		    	boolean hasYear = year != null && year.length() > 0;

				// The parenthesised part lists only the fields that are present, in artist, album,
				// year order, separated by ", ".
				if (hasArtist || hasAlbum || hasYear)
				{
					trackInfo += " (";

					if (hasArtist)
					{
						trackInfo += artist;

						if (hasAlbum)
						{
							trackInfo += ", " + album;
						}

						if (hasYear)
						{
							trackInfo += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						trackInfo += album;

						if (hasYear)
						{
							trackInfo += ", " + year;
						}
					}
					else if (hasYear)
					{
						trackInfo += year;
					}

					trackInfo += ")";
				}

				if (item.showsUri())
				{
					// The space is added only when there is text before it, so a URI alone has no
					// leading space.
					if (trackInfo.length() > 0)
					{
						trackInfo += " ";
					}

					String uri = item.getUri();

					trackInfo += uri;
				}
			}
		}
		else
		{
			trackInfo = "";
		}

		return getString(R.string.listening_to, trackInfo);
    }

	/**
	 * Hands the item at `position` to `SetRingtoneService` as a ringtone, notification or alarm
	 * sound. External storage must be mounted, a playlist must exist and the index must be valid.
	 * Live items are refused, and so is the ringtone type on devices without telephony. The
	 * outcome arrives later through the RINGTONE_SET or ERROR broadcasts registered in `onStart`.
	 */
	private void setAsRingtone(int position, int type_)
    {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				boolean isValidPosition = playlist.isValidIndex(position);
				// An invalid index yields null here, which leads to the "could not get selected
				// item" message.
				AudioItem item = isValidPosition ? playlist.getItem(position) : null;

				if (item != null)
				{
					boolean isLiveStream = item.getType().isLive();

					if (isLiveStream)
					{
						String ringTypeName = ringtoneTypeName(type_);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								ringTypeName), Toast.LENGTH_LONG)
							.show();
					}
					else if (!hasTelephony() && type_ == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG)
							.show();
					}
					else
					{
						// The service receives the item, the playlist folder and the
						// `RingtoneManager` type constant.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type_);

						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
						.show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
		}
		else
		{
			String ringtoneTypeName = ringtoneTypeName(type_);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName),
					Toast.LENGTH_LONG)
				.show();
		}
    }

	/**
	 * Asks the playlist manager to load the saved JSON playlist, giving it an age limit in
	 * milliseconds. `onCreate` passes 0 or one day, and `onRestart` passes one day. The answer
	 * comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131500.PlaylistManager.action.LOAD",
				null, this, Radio131500_PlaylistManager.class);

		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
				"Radio131500_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Puts the current playlist into the list, creating the adapter on first use and swapping its
	 * playlist afterwards. It then restores the scroll position stored by `saveListPosition`, and
	 * on a fresh start may begin playback.
	 */
	void bindPlaylistToList(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_radio131500));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null)
		        {
		        	adapter.setPlaylist(playlist);
		        }
			}

		    // Restore the previous list position.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

			if (preferences != null)
			{
			    // Both default to 0 before any position has been saved, which shows the top of the
			    // list.
			    int listIndex = preferences.getInt("listIndex", 0);
			    int listTop = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs once per fresh creation, but only after the service is bound. If `audioService`
			// is still null the flag stays set for a later call.
			if (needsInitialSelection && playlist != null && audioService != null)
			{
				boolean isSelected = playlist.matches(audioService.getPlaylist());

				// && binds tighter than ||, so this reads: isIdle(), or paused while on a
				// different playlist.
				if (audioService.isIdle() || audioService.isPaused() && !isSelected)
				{
					// Starts the first track when the service is idle, or when it is paused on a
					// different playlist. Otherwise whatever the service is doing is left alone.
					playTrack(0);
				}

				needsInitialSelection = false;
			}
		}
	}

	/**
	 * Clears the current fetch before posting the result, so the next dialog preparation can start
	 * a new fetch. `PlayItemRunnable131500` then applies item and metadata on the UI thread.
	 */
	void scheduleMetadataUpdate(AudioItem item, StreamMetadata metadata)
	{
		trackInfoTask = null;
		gettingTrackItem = null;

		if (uiHandler != null)
		{
			uiHandler.post(new PlayItemRunnable131500(this, item, metadata));
		}
	}

	/**
	 * Fills the track-info fields for a live stream. StreamMetadata.empty() is compared by identity
	 * and treated the same as null. A stream title goes below the item title after a blank line.
	 * Artist, album and year are always cleared. item must be non-null.
	 */
	void setStreamTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			// Platform line separator, so the blank line between item title and song title matches
			// the device.
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}

			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak listeners, maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Sets the play mode on the activity's playlist and on the service's playlist, which may be a
	 * different object. It persists the mode name and toasts the message if non-empty; the options
	 * menu passes null to change the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}

		Playlist playlist_ = null;

		if (audioService != null)
		{
			playlist_ = audioService.getPlaylist();
		}

		if (playlist_ != null)
		{
			playlist_.setPlaylistMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences(
			"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)
			{
				// Stored as the enum name under PLAYLIST_MODE in the shared "AudioActivity"
				// preferences file.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist and persists it. `getRepeatMode`
	 * reads the stored name back, so the repeat toggle in `onClick` cycles from the saved value
	 * rather than from the playlist.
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

		// Save the repeat mode.
		SharedPreferences preferences = getSharedPreferences(
			"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();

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

	/**
	 * The pause button shows only when `playing` is true and the service is playing this
	 * activity's playlist. In every other case the play button shows. Both views are looked up
	 * lazily and skipped if absent.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean playingPlaylist = playing && isPlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (playingPlaylist)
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
			if (playingPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the cache
	 * path the service gives for that URI.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Used with a stream URI before fetching metadata. A null URI, or one equal to `lastBadHtml`,
	 * returns false, and `onPrepareDialog` then shows empty metadata instead of fetching.
	 */
	boolean isNewTrack(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Selects `position` in the activity's playlist and asks the service to play it. The item is
	 * read from the list adapter, so the adapter must already be set. Without a bound service
	 * nothing is sent.
	 */
	void playTrack(final int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if (item != null && audioService != null)
		{
			// The service gets this playlist before the play intent, so `TRACK_INDEX` refers to an
			// index in it.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
			startService(intent);

			trackTitleView = null; // forces the title view to be looked up again.

			// When not yet connected, the same play intent is used to bind. Otherwise the time and
			// buttons are refreshed immediately.
			if (!serviceConnected)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlayback();
			}
		}
	}

	// Brings the service's playlist in line with a newly loaded one.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			// With no playlist in the service, the new one is simply installed below.
			Playlist oldPlaylist = audioService.getPlaylist();

			if (oldPlaylist != null)
			{
				// If the service's old playlist is neither this very playlist nor matches the new
				// one, the service is left untouched.
				if (!oldPlaylist.isSameAs(playlist))
				{
					if (!oldPlaylist.matches(newPlaylist))
					{
						return;
					}

					// The old current index is kept if it still points at the item the service is
					// playing. Otherwise the item is looked up in the new playlist, first by item
					// and then by URI. For example, if the old index 2 holds X while the service
					// plays Y, the index becomes Y's position in the new list, or -1 if Y is
					// absent there.
					int index = oldPlaylist.getCurrentIndex();

					if (index == -1 ||
							!AudioItem.isSame(oldPlaylist.getItem(index),
									audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);

							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Carries the service's player state over to the new playlist before handing it to
				// the service.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String status)
	{
		if (status != null && status.length() > 0)
		{
			// Created once with empty text and reused afterwards. Null or empty messages never
			// reach it.
			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null)
			{
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	/**
	 * Maps a `RingtoneManager` type to its display name. Any other value throws
	 * `IllegalArgumentException`; `setAsRingtone` only ever receives the three constants from the
	 * context handlers.
	 */
	private String ringtoneTypeName(int type_)
	{
		String ringtoneTypeName;

		switch (type_)
		{
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type_);
		}

		return ringtoneTypeName;
	}

	void setTimeText(String current)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.setText(current);
		}
	}

	final void setTrackTitle(String statusText_)
	{
		// Stored even when the view cannot be found, so the text is still saved with the instance
		// state.
		statusText = statusText_;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(statusText_);
		}
	}

	/**
	 * Rebuilds the playlist through the manager service. The expander builds a playlist from the
	 * folder and the current play mode, and the manager receives it as its current playlist. The
	 * EXPAND intent carries the four resource array ids and the file name, and asks for a save
	 * afterwards, while the refresh spinner runs. If nothing can be built, the existing playlist
	 * is bound again.
	 */
	final void expandPlaylist()
	{
		Intent scannerIntent = new Intent("com.fenvetor.missouri.Radio131500.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio131500_PlaylistManager.class);

		PlaylistExpander expander =
				new PlaylistExpander(this);
		Playlist newPlaylist = expander.setFolder("Radio131500/radio_playlist_515082_504518_131500")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlayMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (newPlaylist != null)
		{
			Radio131500_PlaylistManager.setCurrentPlaylist(newPlaylist);

			scannerIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio131500_track_files);
			scannerIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio131500_track_titles);
			scannerIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio131500_track_descriptions);
			scannerIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio131500_track_types);

			scannerIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
					"Radio131500_playlist.json");
			scannerIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(scannerIntent);

			showProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			// Perhaps the old playlist, if any, can still be used.
			bindPlaylistToList(getListView());
		}
	}

	/**
	 * Play mode used for newly built and loaded playlists and read by the shuffle toggle: the
	 * current playlist's, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlayMode()
	{
		PlaylistMode playMode = null;

		if (playMode == null)
		{
			// Use the play mode of the old playlist.
			if (playlist != null)
			{
				playMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playMode = audioService.getPlaylistMode();
			}
			else
			{
				playMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playMode;
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences, defaulting to OFF. A stored string that is
	 * not a `RepeatMode` name makes `valueOf` throw.
	 */
	final RepeatMode getRepeatMode()
	{
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Stores the first visible row and its pixel offset in this activity's private preferences,
	 * read back by `bindPlaylistToList`. With a playlist, the player state name and current index
	 * are stored as well. Runs on every pause and before a refresh.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();

		// Save the scroll position
		// If the list is empty, there will be no view at position 0.
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)
			{
			    editor.putInt("listIndex", listIndex);
			    editor.putInt("listTop", top);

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
	 * True only when both service and playlist exist and the service's playlist matches this one.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null &&
				playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Needs both the ticker and the time view. Without the view, the ticker is not stopped.
	 */
	void startProgressTicker()
	{
		if (progressController != null && timeCurrentView != null)
		{
			progressController.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing `TelephonyManager` counts as having telephony. Only a phone type of
	 * `PHONE_TYPE_NONE` returns false.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
				Context.TELEPHONY_SERVICE);
		boolean hasTelephony = telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return hasTelephony;
	}

	/**
	 * Builds a plain-text `ACTION_SEND` intent. Without a service track, the activity playlist's
	 * current item is described via `buildNowPlayingText`. With one, the service's now-playing
	 * text is used, unless it is empty or equals the `no_track` string, followed by the URI when
	 * the item shows it. If the text is still empty, the theme name goes into the `listening_to`
	 * format instead.
	 */
	private Intent buildShareIntent()
	{
		String nowPlaying = "";

		if (audioService == null || !audioService.hasTrack())
		{
			if (playlist != null)
			{
				if (playlist.getCurrentIndex() != -1)
				{
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}
			}
		}
		else
		{
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, title);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null)
			{
				if (currentItem.showsUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}

					String uri = currentItem.getUri();

					nowPlaying += uri;
				}
			}
		}

		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to,
					ActionBarHelper.getThemeName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

	/**
	 * The spinner needs the refresh menu item. If the menu is not created yet the request is kept
	 * in `progressPending` and replayed by `onCreateOptionsMenu`.
	 */
	private void showProgress()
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
	 * Moves the seek bar to 0 and shows "0:00", looking the bar up if it was cleared by `onStop`.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}

		setTimeText("0:00");
	}

	final void hideProgress()
	{
        // The pending flag is cleared even without a menu item, so a later menu creation does not
        // restart the spinner.
        if (refreshMenuItem != null)
        {
        	refreshMenuItem.setActionView(null);
        }

        progressPending = false;
	}

	/**
	 * Updates title, elapsed time and play/pause buttons, but only while the service plays this
	 * activity's playlist. The title is fetched only when `trackTitleView` is null, which happens
	 * after `playTrack` and `onStop`.
	 */
	final void refreshPlayback()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();

				// A position of -1 means none is known, and "0:00" is shown instead.
				if (position != -1)
				{
					String sTime = TimeFormatter.format(position);
					setTimeText(sTime);
				}
				else
				{
					setTimeText("0:00");
				}

				// Continues the one-second update loop only while the service is actually playing
				// and the time view exists.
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

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the manager to write the current playlist to the JSON file. The playlist is handed to
	 * the manager through its static setter before the SAVE intent is sent.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.fenvetor.missouri.Radio131500.PlaylistManager.action.SAVE", null, this,
				Radio131500_PlaylistManager.class);

		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
				"Radio131500_playlist.json");
		Radio131500_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	void stopProgressTicker()
	{
		if (progressController != null)
		{
			progressController.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before `super` handles the key, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int viewId = view.getId();

			// Play hands the playlist to the service and starts it at the current index, or 0 when
			// there is no playlist.
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);

					startService(intent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev)
			{
				// When the service is not playing this playlist, previous and next only move the
				// selection in the local playlist and redraw the list. No playback starts.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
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
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
					}
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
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
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the mode `getPlayMode`
				// reports, with a toast either way.
				if (getPlayMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				RepeatMode mode = getRepeatMode();

				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
				// stored preference.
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
	}

	/**
	 * The menu item id is the list position set in `onCreateContextMenu`, and `listOffset` turns
	 * it into a playlist index. An id of -1, or an unknown group, goes to `super`. Every known
	 * group reports the item as handled even when its action does nothing.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		int index = item.getItemId();
		boolean handled;

		if (index != -1)
		{
			index += listOffset;

			switch (item.getGroupId())
			{
			case GROUP_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem item_ = playlist.getItem(index);

					if (item_ != null)
					{
						item_.getType().isLive();
						// Remembers the item and shows progress dialog 3, whose preparation starts
						// the background fetch.
						gettingTrackItem = item_;
						showDialog(3);
					}
				}

				break;

			case GROUP_RINGTONE:
			{
				if (ringtoneEnabled)
				{
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}

			case GROUP_NOTIFICATION:
			{
				if (notificationSoundEnabled)
				{
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}

			case GROUP_ALARM:
			{
				if (alarmSoundEnabled)
				{
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}

				break;
			}

			case GROUP_SHARE:
			{
				if (shareEnabled)
				{
					Intent intent = null;

					if (playlist != null)
					{
						AudioItem item_ = playlist.getItem(index);

						if (item_ != null)
						{
							String sNowPlaying = buildNowPlayingText(item_);

							if (sNowPlaying.length() == 0)
							{
								sNowPlaying = getString(R.string.listening_to,
										ActionBarHelper.getThemeName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, sNowPlaying);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
								.show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
					}

					if (intent != null)
					{
						startActivity(intent);
					}
				}

				break;
			}

			case GROUP_CACHE_DOWNLOAD:
			{
				if (playlist != null)
				{
					AudioItem item_ = playlist.getItem(index);

					if (item_ != null &&
							item_.isDownloadable() &&
							!item_.getType().isLive())
					{
		    			// The direct call passes true as its third argument here and false in the
		    			// background case below, matching the AUTOPLAY extra of the intent path.
		    			if (audioCacheService != null)
		    			{
		    				audioCacheService.download(item_.getUri(), false, true);
		    			}
		    			else
		    			{
			    	        Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
			    	        	    null, getApplicationContext(), AudioCacheService.class);
			        	    intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item_.getUri());
			        	    intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);

		        	    	startService(intent);
		    			}
					}
				}

				break;
			}

			case GROUP_CACHE_DOWNLOAD_IN_BACKGROUND:
			{
				if (playlist != null)
				{
					AudioItem item_ = playlist.getItem(index);

					if (item_ != null &&
							item_.isDownloadable() &&
							!item_.getType().isLive())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(item_.getUri(), false, false);
						}
						else
						{
				    	    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
				    	        	null, getApplicationContext(), AudioCacheService.class);
				        	intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item_.getUri());
				        	intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);

				        	startService(intent);
						}
					}
				}

				break;
			}

			case GROUP_CACHE_CANCEL_DOWNLOAD:
			{
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem item_ = playlist.getItem(index);

					if (item_ != null)
					{
						audioCacheService.cancelDownload(item_.getUri());
					}
				}

				break;
			}

			// Play and unselect both restart the item through `playTrack`.
			case GROUP_PLAY:
				playTrack(index);

				break;

			case GROUP_UNSELECT:
				playTrack(index);
				break;

			case GROUP_PAUSE:
			{
				AudioService audioService_ = audioService;
				// Pause and stop act only if the service plays this playlist and `index` is its
				// current item. Any other row is ignored.
				boolean itemIsSelected =
						audioService_ != null &&
								playlist != null &&
								playlist.matches(audioService_.getPlaylist()) &&
								playlist.isCurrentIndex(index);

				if (itemIsSelected)
				{
					audioService_.refresh();
					audioService_.setAutoPlay(false);

					Intent intent = new Intent(audioService_.getPauseAction(),
							null, this, audioService_.getClass());
					startService(intent);
				}

				break;
			}

			case GROUP_STOP:
			{
				AudioService audioService_ = audioService;
				boolean itemIsSelected =
						audioService_ != null &&
								playlist != null &&
								playlist.matches(audioService_.getPlaylist()) &&
								playlist.isCurrentIndex(index);

				if (itemIsSelected)
				{
					audioService_.refresh();
					audioService_.setAutoPlay(false);

					Intent intent = new Intent(audioService_.getStopAction(),
							null, this, audioService_.getClass());
					startService(intent);
				}

				break;
			}

			case GROUP_RESET:
			{
				AudioService audioService_ = audioService;

				if (audioService_ != null && playlist != null)
				{
					boolean itemIsSelected =
							playlist.matches(audioService_.getPlaylist()) &&
									playlist.isCurrentIndex(index);

					boolean playlistChanged = false;

					// For the current item, the service position is reset along with the cached
					// progress. For any other row, only the cached progress is cleared, and only
					// when the cache service is bound. Either way the list is redrawn only if
					// something changed.
					if (itemIsSelected)
					{
						audioService_.refresh();
						audioService_.setAutoPlay(false);
						audioService_.resetPosition();

						if (audioCacheService != null)
						{
							// Assumes `index` refers to an existing item, as `getItem` is
							// dereferenced without a null check.
							audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
						}

						playlistChanged = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
							playlistChanged = true;
						}
					}

					if (playlistChanged)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			}

			case GROUP_CACHE_DELETE:
			{
				if (playlist != null)
				{
					AudioItem item_ = playlist.getItem(index);

					if (item_ != null)
					{
		    			if (audioCacheService != null)
		    			{
		    				audioCacheService.deleteItem(item_.getUri());
		    			}
		    			else
		    			{
    			    	    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE",
    			    	        	null, getApplicationContext(), AudioCacheService.class);
    			        	intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item_.getUri());

    			        	startService(intent);
		    			}
					}
				}

				break;
			}

			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle instance)
	{
		super.onCreate(instance);

		setContentView(R.layout.audio_list);

		// Initialize the view stub before finding other views.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null)
		{
			// The stub is replaced by the radio controls layout. With `NO_ID`, the inflated view
			// keeps the id from its own layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();

			if (stubView == null)
			{
				// If there is no view, remove the blank one below the list.
				stub.setVisibility(View.GONE);
			}
			else
			{
				// Extra customization
				TextView view = (TextView)stubView.findViewById(R.id.track_title);

				if (view != null)
				{
					// An unparseable colour is ignored and the layout's own text colour stays.
					try
					{
						view.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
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
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listview = getListView();

		registerForContextMenu(listview);

		// Tint the frosting overlay.
		View overlay = findViewById(R.id.background_frosting);

		if (overlay != null)
		{
			// ARGB value with alpha 0x7F, so the grey overlay is about half opaque.
			overlay.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo = false;

		if (instance != null)
		{
			showingTrackInfo = instance.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastBadHtml = instance.getString(KEY_LAST_BAD_7_HTML);

			String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;

			gettingTrackItem = (AudioItem)instance.getParcelable(KEY_GETTING_TRACK_INFO);

			if (gettingTrackItem != null)
			{
				gettingTrackInfo = true;
			}

			trackInfoTitle = instance.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = instance.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = instance.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = instance.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = instance.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = instance.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = instance.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

			statusText = instance.getString(KEY_STATUS_TEXT);

			if (statusText != null)
			{
				// The restored title is shown immediately, before the playlist or service are
				// available.
				setTrackTitle(statusText);
			}

			progressPending = instance.getBoolean(KEY_START_PROGRESS);
			needRefreshAction = instance.getBoolean(KEY_NEED_REFRESH_ACTION);

			playlistExpandable = instance.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}

		// A fresh start (no saved bundle) is the only case where `bindPlaylistToList` may
		// auto-start track 0.
		needsInitialSelection = instance == null;

		// When the manager is idle, an expandable playlist is requested from the saved file, while
		// any other playlist is built from the resource arrays and bound at once. When the manager
		// is busy loading or expanding, its result will arrive by broadcast instead.
		if (!Radio131500_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio131500_track_types, R.array.Radio131500_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// Accept a saved playlist up to a day old, unless track info is
				// being shown or fetched, in which case any saved playlist is used.
				long timeDeltaMillis;

				if (showingTrackInfo ||
						gettingTrackInfo)
				{
					timeDeltaMillis = 0;
				}
				else
				{
					timeDeltaMillis = 24 * 60 * 60 * 1000;
				}

				loadPlaylist(timeDeltaMillis);
			}
			else
			{
				PlaylistExpander expander =
						new PlaylistExpander(this);
				playlist = expander.setFolder("Radio131500/radio_playlist_515082_504518_131500")
						.setResources(this, R.array.Radio131500_track_files, R.array.Radio131500_track_titles,
										R.array.Radio131500_track_descriptions, R.array.Radio131500_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlayMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				bindPlaylistToList(listview);
			}
		}
		else
		{
			if (instance == null)
			{
				// Chained assignment: both flags take the result of `isExpandable`, and only for a
				// fresh start, since a restored bundle already set them.
				needRefreshAction =
						playlistExpandable = Playlist.isExpandable(this, R.array.Radio131500_track_types, R.array.Radio131500_track_files);
			}

			// An expansion still running from before recreation shows the spinner again.
			if (Radio131500_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		WindowHelper.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
									getDefaultDisplay();

		if (display != null)
		{
			lastRotationValue = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// `info.position` is a list row; adding `listOffset` gives the playlist index. The menu
		// items keep the raw row as their id.
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists. A valid index with a null item
				// gets the generic menu title and no track-info entry.
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled)
			{
				menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled)
			{
				menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		case 0:
			// Dialog 0 comes from `DialogFactory`. Dialog 2 shows track details, and dialog 3 is
			// the indeterminate progress shown while they are fetched.
			dialog = DialogFactory.create(this);
			break;

		case 2:
		{
			// The inflated view is kept in `trackInfoView` because `onPrepareDialog` fills it and
			// `onSaveInstanceState` reads its scroll position.
			trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);
			DialogInterface.OnClickListener clickListener = new DialogClickListener131500(this);
			DialogInterface.OnCancelListener cancelListener = new DialogCancelListener131500(this);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, clickListener)
					.setOnCancelListener(cancelListener)
					.create();
			break;
		}

		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));

			progressDialog.setIndeterminate(true);

			// Cancelling the progress dialog goes through `CancelLoadingListener`.
			DialogInterface.OnCancelListener cancelListener = new CancelLoadingListener(this);

			progressDialog.setOnCancelListener(cancelListener);

			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);

			if (item != null)
			{
				// The share intent is built once, when the menu is created, so it reflects what
				// was playing at that moment. Choices are recorded in "share_history.xml".
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();

				if (provider != null)
				{
					provider.setHistoryFileName("share_history.xml");

					Intent intent = buildShareIntent();

					provider.setShareIntent(intent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			// The refresh item is kept only when needed, and a spinner requested earlier is shown
			// on it now.
			refreshMenuItem = menu.findItem(R.id.refresh);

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
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService audioService_ = audioService;

		// A running info fetch is cancelled with interruption allowed, and the references are
		// dropped so nothing refers to a stale item.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		gettingTrackItem = null;

		audioService = null;

		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);

			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// Account for any rows shown before the playlist items.
		int trackIndex = position + listOffset;

		// Negative indexes are ignored, but the click is still passed to `super`.
		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
		case R.id.stop:
		{
			AudioService audioService_ = audioService;

			if (audioService_ != null)
			{
				Intent intent = new Intent(audioService_.getStopAction(),
						null, this, audioService_.getClass());
				startService(intent);
			}

			handled = true;
			break;
		}

		case R.id.refresh:
		{
			// Save the index of the first visible item in the list box
			// and the offset.
	        saveListPosition();

			// The position saved just before is what `bindPlaylistToList` restores once the
			// expanded playlist is bound.
			expandPlaylist();

			handled = true;
			break;
		}

		case R.id.share:
		{
			Intent intent = buildShareIntent();

			startActivity(intent);

			handled = true;
			break;
		}

		// Playback menu
		case R.id.shuffle_mode_on:
			// The shuffle items leave `handled` false, so the item is still offered to
			// `ActionBarHelper` and `super` below.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat menu items take effect only when a playlist exists; otherwise they fall
			// through to the helper and `super`.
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
				AudioService audioService_ = audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
				.show();

			handled = true;
			break;

		default:
			break;
		}

        if (handled ||
            ActionBarHelper.handleOptionsItem(this, item) ||
            super.onOptionsItemSelected(item))
        {
        	return true;
        }

		return false;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();

		// Saved on every pause, so the list position is kept even if the activity is never
		// resumed.
		saveListPosition();

		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills each section (heading, divider line and text) from the track-info fields
		// and hides all three views when the value is null or empty. A missing title shows the "no
		// title" text instead of being hidden.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				{
					View view = trackInfoView.findViewById(R.id.artist_heading);
					View view2 = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.VISIBLE);
						}

						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.GONE);
						}

						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}

				{
					View view = trackInfoView.findViewById(R.id.album_heading);
					View view2 = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.VISIBLE);
						}

						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.GONE);
						}

						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}

				{
					View view = trackInfoView.findViewById(R.id.year_heading);
					View view2 = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.VISIBLE);
						}

						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.GONE);
						}

						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}

				{
					View view = trackInfoView.findViewById(R.id.shoutcast_heading);
					View view2 = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.VISIBLE);
						}

						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.GONE);
						}

						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}

				{
					View view = trackInfoView.findViewById(R.id.description_heading);
					View view2 = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (view != null)
						{
							view.setVisibility(View.VISIBLE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.VISIBLE);
						}

						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							ScrollView scrollView=(ScrollView)trackInfoView
									.findViewById(R.id.scrollview);

							if(scrollView!=null)
							{
								// Restoring the scroll is posted so it runs after layout. It
								// happens only when a description is shown.
								scrollView.post(new ScrollToPositionTask(this, scrollView));
							}
						}
					}
					else
					{
						if (view != null)
						{
							view.setVisibility(View.GONE);
						}

						if (view2 != null)
						{
							view2.setVisibility(View.GONE);
						}

						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts the fetch for `gettingTrackItem`. Live items get a stream metadata
			// task unless `isNewTrack` rejects the URI, assets are opened from the playlist
			// folder, and other items get a file task. Without an item, an error toast is posted.
			AudioItem item = gettingTrackItem;

			if (item != null)
			{
				if (item.getType().isLive())
				{
					if (isNewTrack(item.getUri()))
					{
						gettingTrackItem = item;

						RadioStreamListener listener =
								new RadioStreamListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else
					{
						// A URI equal to `lastBadHtml` is not fetched again. Empty metadata is
						// scheduled, which `setStreamTrackInfo` treats like no metadata.
						scheduleMetadataUpdate(item, StreamMetadata.empty());
					}
				}
				else
				{
					gettingTrackItem = item;

					TrackInfoListener131500 listener =
							new TrackInfoListener131500(this, item);

					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;

						try
						{
							// The asset path is the folder, a slash and the item URI: folder "f"
							// with URI "a.mp3" opens "f/a.mp3". A null or empty folder uses the
							// URI alone.
							String uri = item.getUri();
							// Until the playlist is loaded, the folder it is built with is used.
							String folder = playlist != null ? playlist.getFolder()
									: "Radio131500/radio_playlist_515082_504518_131500";

							if (folder != null && !"".equals(folder))
							{
								uri = folder + "/" + uri;
							}

							AssetFileDescriptor afd = getAssets()
									.openFd(uri);
							task.execute(afd);
						}
						catch (IOException e)
						{
							// On failure the fetch state is cleared and `ResetTrackInfoTask` is
							// posted to the UI thread with the item.
							e.printStackTrace();

							trackInfoTask = null;
							gettingTrackItem = null;

							if (uiHandler != null)
							{
								uiHandler.post(new ResetTrackInfoTask(this, item));
							}
						}
					}
					else
					{
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				if (uiHandler != null)
				{
					uiHandler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// For an expandable playlist, the manager's last status decides what happens: EXPANDED
		// re-runs the expansion, and SAVED reloads the file with a one-day age limit. Any other
		// status does nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio131500_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);

		// Kept until `onResume`, which applies it to the list after the activity is resumed.
		listState = inState.getParcelable(KEY_LIST_STATE);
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
		retainingConfiguration = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, and `onResume` applies and clears it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LIST_STATE, listState);

		if (gettingTrackItem != null)
		{
			outState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackItem);
		}

		outState.putString(KEY_LAST_BAD_7_HTML, lastBadHtml);

		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

		// The scroll offset is captured only while the track-info dialog is showing. Otherwise the
		// key is absent and `onCreate` restores 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);

				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();

					outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}

		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(KEY_START_PROGRESS, progressPending);

		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);

		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);

		// Re-applied on every start so a theme change made elsewhere shows up.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playbackType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds only if no connection exists and no bind is already pending. `playTrack` can also
		// set `bindRequested`, which prevents a second bind here.
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;

	        Intent serviceIntent = new Intent("com.fenvetor.missouri.audio.action.START",
	        		null, this, AudioService.class);

	        serviceIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);

			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start and set to null in `onStop`, so a later
		// `onStart` registers a new one.
		if (audioServiceReceiver == null)
		{
    		IntentFilter commandFilter =
    			new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
    		commandFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		commandFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
    		commandFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
    		commandFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			commandFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Radio131500AudioServiceReceiver(this);

	    	if (audioServiceReceiver != null)
	    	{
	    		registerReceiver(audioServiceReceiver, commandFilter);
	    	}
		}

		if (setRingtoneReceiver == null)
		{
    		IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio131500SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
    		IntentFilter commandFilter =
    			new IntentFilter("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		commandFilter.addAction("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		commandFilter.addAction("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		commandFilter.addAction("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		commandFilter.addAction("com.fenvetor.missouri.Radio131500.PlaylistManager.broadcast.ERROR");
			commandFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio131500PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, commandFilter);
			}
		}

		// Looked up again because `onStop` clears the reference. `refreshPlayback` then restarts
		// the one-second time updates.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		refreshPlayback();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on every stop, unless the manager is already saving or
		// expanding.
		if (playlistExpandable)
		{
			if (!Radio131500_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		// Unbinding only happens after a connection was made. Both flags are reset then, so
		// `onStart` binds again next time.
		if (serviceConnected)
		{
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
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

		// View references are dropped so the next start looks them up again and `refreshPlayback`
		// refetches the title.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService_ = audioService;
	}

	/**
	 * Posted to the track-info scroll view so that `scrollTo` runs after layout. It reads
	 * `trackInfoScrollY` when it runs, not when posted. It nulls its references after running, so
	 * each instance must run only once.
	 */
	private class ScrollToPositionTask implements Runnable
	{
		Radio131500 radio;

		ScrollView scrollView;

		public ScrollToPositionTask(Radio131500 radio, ScrollView scrollView)
		{
			this.radio = radio;
			this.scrollView = scrollView;
		}

		@Override
		public void run()
		{
			scrollView.scrollTo(0, trackInfoScrollY);
			scrollView = null;
			radio = null;
		}
	}
}
