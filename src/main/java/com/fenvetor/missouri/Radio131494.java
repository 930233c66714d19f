/*
 * An Android list screen for one radio playlist: it shows the tracks, lets the user play, pause
 * and stop them, and shows info for a chosen track. Playback runs in a bound AudioService, which
 * the screen drives with intents built from the service's action strings. Loading, expanding and
 * saving the playlist go through Radio131494_PlaylistManager. The playlist object is handed to
 * that manager through a static setter before each request, and the results come back to the
 * broadcast receivers registered in onStart. Track info starts with a progress dialog (id 3).
 * onPrepareDialog then starts a background task whose result reaches showMetadata or setTrackInfo,
 * and the info dialog (id 2) shows it. Receivers and the service binding are set up in onStart and
 * released in onStop, so each visible period pairs exactly one of each.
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

/**
 * Clicks on the play, pause and stop buttons come back to this activity's own onClick, because
 * onCreate registers the activity itself as their listener.
 */
public class Radio131494 extends SherlockListActivity implements
		View.OnClickListener {

	private static boolean enabled;
	/**
	 * Shared by every instance; onCreate asks it for the "list" style when it sets up the action
	 * bar.
	 */
	private static ActionBarStyler actionBarStyler;
	static {
		enabled = true;
		actionBarStyler = new ActionBarStyler();
	}
	/**
	 * Created and registered in onStart only when null, and unregistered and cleared in onStop, so
	 * a start/stop cycle never registers it twice.
	 */
	private Radio131494PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask131494 infoTask;
	/**
	 * Inflated by onCreateDialog for dialog 2. onPrepareDialog fills its rows, and
	 * onSaveInstanceState reads its scroll view, so both do nothing until the dialog has been
	 * created once.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's scroll view, saved only while the dialog is showing and
	 * restored in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * These six texts are the content of the track info dialog. setTrackInfo writes them, they
	 * survive recreation under the "TrackInfo..." bundle keys, and onPrepareDialog hides any row
	 * whose text is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. Context menu group 6 sets it, onPrepareDialog for
	 * dialog 3 reads it, and showMetadata, the asset error path and onDestroy clear it. It is
	 * saved under "GettingTrackInfo" only while non-null, so a fetch cut short by recreation is
	 * seen again in onCreate.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch, if any. onDestroy cancels it, and showMetadata or the asset error
	 * path drop it once it has finished or failed.
	 */
	MetadataTask metadataTask;
	/**
	 * URL that isNewHtml compares a live item's URL against to decide whether to fetch metadata
	 * again. The volatile modifier makes a write from any thread visible to the main-thread read.
	 */
	volatile String lastHtml;
	/**
	 * When true, onStop saves the playlist and onRestart expands or reloads it. It is computed in
	 * onCreate from the track type and file resource arrays, and kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * True only after a fresh create with no saved state. updateList consumes it once a playlist
	 * and a service are both present, then clears it.
	 */
	boolean initialSetup;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configRetained;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and then cleared.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item, present only while needRefreshAction is true. refreshPending
	 * records a request to show the spinner that arrived before the menu existed, and
	 * onCreateOptionsMenu replays it.
	 */
	private MenuItem refreshItem;
	private boolean refreshPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true when the playlist can
	 * be expanded.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to turn them into playlist indices in clicks and context menus.
	 * Its default is 0.
	 */
	private int listOffset;
	Playlist playlist;
	TrackInfoTask2 playlistTask;
	SeekBar seekBar;
	TextView timeView;
	private TextView titleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle, saved as "StatusText" and put back into the title view in
	 * onCreate.
	 */
	String statusText;
	AudioService audioService;
	private Radio131494AudioServiceReceiver audioServiceReceiver;
	boolean playerReady;
	AudioCacheService audioCacheService;
	private Radio131494SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet resolved. onCreate compares it with 0xffffffff, which is the same int, so
	 * the theme is looked up once per instance.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so a new message replaces the shown text instead of queuing
	 * another toast.
	 */
	private Toast toast = null;
	/**
	 * serviceBinding marks a bindService call in flight, so onStart and playTrack do not bind
	 * twice. onStop unbinds only when serviceBound is true, then clears both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate the context menu entries and the matching groups in onContextItemSelected.
	 * The ringtone entry also needs hasTelephony.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * When true, the share item stays in the options menu and gets a share intent; otherwise
	 * onCreateOptionsMenu removes it.
	 */
	private boolean shareInMenu = false;

	boolean metadataLoaded = false;
	/**
	 * Created while the activity is constructed, which on Android happens on the main thread, so
	 * runnables posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation;
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	Runnable timeUpdater;
	ProgressTicker playbackController;
	
	/**
	 * Wires the helpers that receive this activity. The two service connections are used in bind
	 * calls. The ticker is what startTicker stops and stopTicker starts. The progress runnable is
	 * what updateNowPlaying posts one second ahead while playing.
	 */
	public Radio131494() { // constructor
		this.displayRotation = -1;
		this.playerConnection = new PlayerConnection131494(this);
		this.cacheConnection = new CacheConnection131494(this);
		this.playbackController = new ProgressTicker(new BlinkRunnable131494(
				this));
		this.timeUpdater = new ProgressRunnable131494(this);
		return;
	}

	/**
	 * Label rules: a missing title falls back to the URI, then to empty. Artist, album and year go
	 * in parentheses, joined by ", ". A URI the item shows goes last. For title "Song", artist
	 * "A", no album and year "1999", the label is "Song (A, 1999)". The result is always passed
	 * through the listening_to format, even when the label is empty.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		boolean artist = false;
		boolean album = false;
		boolean year = false;
		String label;
		if (audioItem != null) {
			label = audioItem.getTitle();
			// Without a title, the parenthesised group and the trailing URI are both skipped; the
			// URI, if any, is the whole label.
			if ((label == null) || (label.length() <= 0)) {
				String url = audioItem.getUri();
				if ((url != null) && (url.length() > 0))
					label = audioItem.getUri();
				else
					label = "";
			} else {
				String artistStr = audioItem.getArtist();
				if ((artistStr != null) && (artistStr.length() > 0)) 
					artist = true;
				String albumStr = audioItem.getAlbum();
				if ((albumStr != null) && (albumStr.length() > 0)) 
					album = true;
				String yearStr = audioItem.getYear();
				if ((yearStr != null) && (yearStr.length() > 0)) 
					year = true;
				// Only the present parts are joined, so the group never starts with a separator.
				// Album "B" alone gives " (B)", and album "B" with year "2001" gives " (B, 2001)".
				if ((artist) || (album) || (year)) {
					label = label + " (";
					if (artist) {
						label = label + artistStr;
						if (album)
							label = label + ", " + albumStr;
						if (year)
							label = label + ", " + yearStr;
					} else if (album) {
						label = label + albumStr;
						if (year)
							label = label + ", " + yearStr;
					} else if (year)
						label = label + yearStr;
					label = label + ")";
				}
				// Goes after the group with one space, so "Song (A)" becomes "Song (A) <uri>".
				if (audioItem.showsUri()) {
					if (label.length() > 0)
						label = label + " ";
					label = label + audioItem.getUri();
				}
			}
		} else
			label = "";
		return getString(R.string.listening_to, new Object[] { label });
	}

	/**
	 * Checks in this order: external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream, and a ringtone (type 1) also needs telephony. Each failure
	 * ends in a long toast. On success SetRingtoneService does the work, and its result comes back
	 * to ringtoneReceiver's RINGTONE_SET or ERROR broadcast.
	 */
	private void setTrackAs(final int trackIndex, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(storageState)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				else
					item = null;
				if (item != null) {
					if (item.getType().isLive()) {
						// ringtoneTypeName throws for anything but 1, 2 or 4, so the type must be
						// one of those. The context menu handler only passes those three.
						String message = getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if ((!hasTelephony()) && (ringtoneType == 1)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends a LOAD request for the playlist's JSON file to the playlist manager, passing the given
	 * age as MAX_AGE_MILLISECS. onCreate passes 0 while track info is showing or pending and one
	 * day otherwise, and onRestart passes one day. The answer arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		String action = "com.fenvetor.missouri.Radio131494.PlaylistManager.action.LOAD";
		android.content.Intent intent = new Intent(action, null, this, Radio131494_PlaylistManager.class);
		String tokenFilename = "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
		String filename = "Radio131494_playlist.json";
		intent.putExtra(tokenFilename, filename);
		String tokenMaxAge = "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS";
		intent.putExtra(tokenMaxAge, maxAgeMillis);
		startService(intent);
	}

	/**
	 * Installs a PlaylistAdapter on the first call and afterwards swaps the playlist into the
	 * existing adapter. It then restores the scroll position that savePosition stored. The
	 * listView argument is checked only for null; the work uses getListView().
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131494));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			android.content.SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				// Keys shared with savePosition, in this activity's own preferences file. Defaults
				// of 0 and 0 put a first run at the top of the list.
				int index = sharedPreferences.getInt("listIndex", 0);
				int top = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Runs at most once after a fresh start, and only with a playlist and a bound service.
			// If the service is not bound yet, the flag stays set and a later call retries. Track
			// 0 is started when the service is stopped, or when it is paused on another playlist.
			if (initialSetup && (playlist != null) && (audioService != null)) {
				boolean compatible = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !compatible)) {
					playTrack(0);
				}
				initialSetup = false;
			}
		}
	}

	void showMetadata(AudioItem audioItem, StreamMetadata setSkipReason) {
		// Both are cleared before posting. That way a later onSaveInstanceState no longer stores
		// "GettingTrackInfo", and a recreation does not treat the finished fetch as pending.
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			TrackReadyRunnable131494 trackReadyRunnable = new TrackReadyRunnable131494(
					this, audioItem, setSkipReason);
			// The runnable gets the item and metadata and runs later on the main thread, so this
			// method can be called from the fetch task's listener.
			handler.post(trackReadyRunnable);
		}
		return;
	}

	/**
	 * Fills the track info fields from the item and, if available, the stream
	 * metadata.
	 */
	void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// The instance from StreamMetadata.empty() is what onPrepareDialog passes when it skips a
		// fetch; here it counts as no metadata.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			// Uses the platform separator. A title "Station" with song "Tune" becomes "Station", a
			// blank line, then "Tune".
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Any non-zero status reads as online. The other four lines format the listener counts
			// and bitrate through string resources.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so onPrepareDialog hides those three
		// rows whatever the item holds.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, which may be a
	 * different object. It then commits the mode name under PLAYLIST_MODE in the shared
	 * "AudioActivity" preferences file. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) 
			playlist.setPlaylistMode(playlistMode);
		Playlist servicePlaylist;
		if (audioService != null) 
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if (servicePlaylist != null) 
			servicePlaylist.setPlaylistMode(playlistMode);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences
					.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the value is on disk before the toast appears.
				edit.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) 
			
			showToast(message);
		return;
	}

	/**
	 * The REPEAT_MODE value stored here is what getRepeatMode reads. The repeat box in onClick
	 * therefore advances from the stored value, not from the playlist's mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) 
			audioService.setRepeatMode(repeatMode);
		if (playlist != null) 
			playlist.setRepeatMode(repeatMode);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences
					.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) 
			
			showToast(message);
		return;
	}

	/**
	 * Exactly one of the two buttons is visible when both exist. Pause shows only while playing a
	 * playlist that matches the service's; in every other case play shows. Buttons are looked up
	 * lazily, because onStop does not clear them but they may not have been found yet.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingPlaylist = false;
		if ((playing) && (this.isPlayingPlaylist())) 
			playingPlaylist = true;
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
		return;
	}

	/**
	 * Returns true if the given URL exists as a file in the audio cache.
	 */
	boolean isCached(String url) {
		// False without a bound cache service or with a null or empty URL. Otherwise it checks for
		// the file at the path the cache service maps the URL to.
		return (audioCacheService != null) && (url != null) && (url.length() > 0)
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * A null URL counts as not new, so it never triggers a fetch. "u1" after lastHtml "u0" is new;
	 * "u0" again is not.
	 */
	boolean isNewHtml(String url) {
		boolean isNew = false;
		if ((url != null) && (!url.equals(lastHtml)))
			isNew = true;
		return isNew;
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service, and sends a play intent
	 * carrying the track index. The adapter must already be installed by updateList, because the
	 * item is read from it. With no service yet, nothing plays.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item;
		item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			String action = audioService.getPlayAction();
			Intent intent = new Intent(action, null, this, audioService.getClass());
			String tokenIndex = "com.fenvetor.missouri.extra.TRACK_INDEX";
			intent.putExtra(tokenIndex, index);
			startService(intent);
			// Clearing the cached view makes the next updateNowPlaying fetch it again and set the
			// new now-playing title, because it sets the title only while titleView is null.
			titleView = null;
			if (serviceBound) {

				updateNowPlaying();
			} else {
				// Binding with the play intent lets the connection finish the job. The flag stops
				// onStart from issuing a second bind meanwhile.
				this.serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);

			}
		}
		return;

	}

	/**
	 * Hands the new playlist to the audio service, keeping the service's
	 * current track and state where the playlists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds another but matching playlist, the service's current track is
		// carried into the new one. Example: the service is on item X, which sits at index 5 in
		// the new list, so index 5 becomes current. A service playlist that does not match the new
		// one makes the method return without handing over. The player state is copied whenever
		// the service has a playlist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only when it still points at the item being
					// played. Otherwise the item is looked up by equality, then by URI, and -1
					// leaves the new cursor alone.
					if ((index == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String msg) {
		if ((msg != null) && (msg.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
		return;
	}

	/**
	 * The codes 1, 2 and 4 are the ones setTrackAs passes for context menu groups 1, 2 and 3. Any
	 * other code throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case 1:
			name = getString(R.string.ringtone);
			break;
		case 2:
			name = getString(R.string.notification_sound);
			break;
		case 4:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * The view is cached after the first lookup; onStop does not clear it.
	 */
	void setTimeText(String text) {
		if (timeView == null) 
			timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) 
			timeView.setText(text);
		return;
	}
	
	/**
	 * Stores the text even when the view is missing, so onSaveInstanceState can keep it and
	 * onCreate can show it again.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) 
			titleView = (android.widget.TextView) findViewById(R.id.track_title);
		if (titleView != null)
			
			titleView.setText(text);

	}

	/**
	 * Builds a fresh playlist for the asset folder with the current shuffle mode and repeat off,
	 * and publishes it through the manager's static setter. It then sends EXPAND with the four
	 * resource array ids, the JSON filename and a save-after flag. The spinner stays until
	 * hideRefreshProgress runs.
	 */
	final void expandPlaylist() {

		// Create expand intent.

		String action = "com.fenvetor.missouri.Radio131494.PlaylistManager.action.EXPAND";

		Context context = getApplicationContext();
		Intent intent = new Intent(action, null, context, Radio131494_PlaylistManager.class);

		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		PlaylistLoadMode playlistLoadMode = PlaylistLoadMode.AUTOMATIC;

		playlistExpander = playlistExpander.setFolder("Radio131494/"
				+ "radio_playlist_515082_504518_131494");

		playlistExpander = playlistExpander.setLoadMode(playlistLoadMode);

		PlaylistMode playlistMode = getPlaylistMode();
		playlistExpander = playlistExpander.setPlaylistMode(playlistMode);

		RepeatMode repeatMode = RepeatMode.OFF;

		playlistExpander = playlistExpander.setRepeatMode(repeatMode);

		String logTag = getClass().getName();
		playlistExpander = playlistExpander.setOwner(logTag);
		// build may return null. In that case the old playlist stays, a toast is shown, and the
		// list is refreshed from it.
		Playlist newPlaylist = playlistExpander.build();

		if (newPlaylist != null) {
			// Must come before startService, because the intent carries only resource ids and the
			// filename, not the playlist.
			Radio131494_PlaylistManager.setCurrentPlaylist(newPlaylist);

			String token_files = "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID";

			int id_files = R.array.Radio131494_track_files;

			intent.putExtra(token_files, id_files);

			String token_titles = "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID";

			int id_titles = R.array.Radio131494_track_titles;

			intent.putExtra(token_titles, id_titles);

			String token_descriptions = "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

			int id_descriptions = R.array.Radio131494_track_descriptions;

			intent.putExtra(token_descriptions, id_descriptions);

			String token_types = "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID";

			int id_types = R.array.Radio131494_track_types;

			intent.putExtra(token_types, id_types);

			String token_filename = "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";

			String filename = "Radio131494_playlist.json";

			intent.putExtra(token_filename, filename);

			String token_save_after = "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
			boolean mustSave = true;

			intent.putExtra(token_save_after, mustSave);

			// Send expand intent.

			startService(intent);

			// Show progress indicator.

			showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			ListView listView = getListView();
			updateList(listView);
		}
	}

	/**
	 * Precedence: the activity's playlist, then the service, then SEQUENTIAL when neither exists.
	 * The value stored under PLAYLIST_MODE is not read here.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Reads the name committed by setRepeatMode and defaults to OFF. valueOf throws
	 * IllegalArgumentException for a stored string that is not a constant name.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Records the first visible row and its pixel offset, so a list scrolled to row 12 with that
	 * row 30 px above the top stores 12 and -30. These are the values updateList gives to
	 * setSelectionFromTop. The player state and current index are stored only when a playlist
	 * exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = 0;
		if (view != null) {
			top = view.getTop();
		}

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				String tokenListIndex = "listIndex";
				edit.putInt(tokenListIndex, index);
				String tokenListTop = "listTop";
				edit.putInt(tokenListTop, top);
				if (playlist != null) {
					String tokenState = "playerState";
					String stateName = playlist.getPlayerState().name();

					edit.putString(tokenState, stateName);
					String tokenTrack = "currentTrack";
					int currentIndex = playlist.getCurrentIndex();

					edit.putInt(tokenTrack, currentIndex);
				}
				edit.commit();
			}
		}
	}

	/**
	 * True only when a service is bound, this activity has a playlist, and that playlist matches
	 * the service's. The prev/next branches in onClick rely on a true result meaning audioService
	 * is non-null.
	 */
	final boolean isPlayingPlaylist() {
		boolean isCompatible = false;
		if (audioService != null) {
			if (playlist != null) { 
				Playlist audioServicePlaylist = audioService
						.getPlaylist();
				isCompatible = playlist.matches(audioServicePlaylist);
			}
		}

		return isCompatible;
	}

	/**
	 * Missing a TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasTelephony() {
		String phoneService = Context.TELEPHONY_SERVICE;
		TelephonyManager tm = (TelephonyManager) getSystemService(phoneService);
		boolean hasTelephony = false;
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = true;
			}
		} else {
			hasTelephony = true;
		}

		return hasTelephony;
	}

	/**
	 * Text sources, in order: the service's now-playing text when it has a track and the text is
	 * not the no_track string, with the item's URI appended if shown; then the playlist's current
	 * item through buildTrackLabel; then a listening_to line naming the theme.
	 */
	private Intent buildShareIntent() {
		String label = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0)
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				label = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && (currentItem.showsUri())) {
				if (label.length() > 0)
					label = label + " ";
				label = label + currentItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem audioItem = playlist.getCurrentItem();
			label = buildTrackLabel(audioItem);
		}
		String text = label.length() == 0 ? getString(R.string.listening_to,
				ActionBarHelper.getThemeName(this, themeId)) : label;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", text);
		return intent;
	}

	/**
	 * With no menu item yet, only refreshPending is set, and onCreateOptionsMenu shows the spinner
	 * once the refresh item exists.
	 */
	private void showRefreshProgress() {

		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
			return;
		}
		refreshPending = true;
		return;
	}

	/**
	 * Resets the seek bar and the time display to the start.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Goes through setTimeText, so the time view is looked up here if needed.
		setTimeText("0:00");
	}

	void startTicker() {
		// Nothing changes until timeView has been looked up; then the blinking stops and the time
		// shows.
		if ((playbackController != null) && (timeView != null)) {
			playbackController.stop();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	void stopTicker() {
		// The time blinks while paused.
		if (playbackController != null) {
			playbackController.start();
		}
	}

	/**
	 * A null action view brings the plain refresh icon back. Clearing the flag stops a later menu
	 * rebuild from showing the spinner again.
	 */
	final void hideRefreshProgress() {
		MenuItem menuItem = refreshItem;
		if (menuItem != null)
			menuItem.setActionView(null);
		refreshPending = false;
		return;
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist. A position of -1 shows
	 * "0:00". While playing, the progress runnable is posted on the time view one second ahead.
	 * The play and pause buttons are updated in every case that passes the first check.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && (isPlayingPlaylist())) {
			if (audioService.hasTrack()) {
				if (titleView == null) {
					String trackName = audioService.getNowPlayingText();
					setTrackTitle(trackName);
				}

				int pos = audioService.getPosition();
				if (pos != -1) {
					String timeStr = TimeFormatter.format(pos);
					setTimeText(timeStr);
				} else {
					setTimeText("0:00");
				}

				boolean isPlaying = audioService.isPlaying();
				if ((isPlaying) && (timeView != null)) {

					// The runnable is posted only when the time view exists, because it is posted
					// on that view.
					long delay = 1000; // 1 sec.
					timeView.postDelayed(timeUpdater, delay);
				}
			} else {
				setTimeText("0:00");
			}

			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
		return;
	}

	/**
	 * Saves the current playlist to a file.
	 * <p>
	 * This uses the {@link Radio131494_PlaylistManager} service to save the
	 * playlist as a JSON file.
	 */
	final void savePlaylist() {
		String saveAction = "com.fenvetor.missouri.Radio131494.PlaylistManager.action.SAVE";
		Intent intent = new Intent(saveAction, null, this, Radio131494_PlaylistManager.class);

		String tokenFilename = "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
		String filename = "Radio131494_playlist.json";
		intent.putExtra(tokenFilename, filename);

		// The manager receives the playlist only through this static setter, so the setter must
		// run before the SAVE request is sent.
		Radio131494_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);

		return;
	}

	/**
	 * Overrides super method.
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		return;
	}

	/**
	 * Overrides super method.
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Called before the superclass, whose default finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
		return;
	}

	/**
	 * Overrides super method {@code onClick}.
	 * <p>
	 * Sends the matching command to the audio service or updates the playlist
	 * modes depending on which button was pressed.
	 * 
	 * @param view
	 *            the view that was clicked.
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					String action = audioService.getPlayAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());

					String tokenIndex = "com.fenvetor.missouri.extra.TRACK_INDEX";
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}

					intent.putExtra(tokenIndex, index);

					String tokenType = "com.fenvetor.missouri.extra.PLAYER_TYPE";
					int type = 3;
					intent.putExtra(tokenType, type);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					String action = audioService.getPauseAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					String action = audioService.getStopAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.prev) {
				// A true result here means audioService is non-null.
				if (isPlayingPlaylist()) {
					String action = audioService.getPreviousAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					String action = audioService.getNextAction();
					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if ((id == R.id.indicator_shuffle_box)) {
				// Only SEQUENTIAL turns into SHUFFLE; any other mode turns back into SEQUENTIAL.
				PlaylistMode playlistMode = getPlaylistMode();
				PlaylistMode sequential = PlaylistMode.SEQUENTIAL;
				String message = null;
				if (playlistMode == sequential) {
					playlistMode = PlaylistMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				setPlaylistMode(playlistMode, message);
			}  else if ((id == R.id.indicator_repeat_box)) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
		return;
	}

	/**
	 * Overrides super method {@code onContextItemSelected}.
	 * 
	 * @param listItem
	 *            the selected item.
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem listItem) {
		boolean rc;
		int itemId = listItem.getItemId();
		if (itemId != -1) {
			int position = listOffset + itemId;
			int groupId = listItem.getGroupId();
			switch (groupId) {
			case 1: // Set as ring tone.
				if (ringtoneEnabled) {
					setTrackAs(position, 1);
				}
				break;
			case 2: // Set as notification sound.
				if (notificationEnabled) {
					setTrackAs(position, 2);
				}
				break;
			case 3: // Set as alarm sound.
				if (alarmEnabled) {
					setTrackAs(position, 4);
				}
				break;
			case 4: // Share the selected track.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String text = buildTrackLabel(item);
							if (text.length() == 0) {
								String themeName = ActionBarHelper.getThemeName(
										this, themeId);
								text = getString(R.string.listening_to, themeName);
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", text);
						} else {
							Toast toast = Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // Show track info.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						item.getType().isLive();
						// Showing dialog 3 runs onPrepareDialog, which starts the fetch for this
						// pending item.
						pendingItem = item;
						showDialog(3);
					}
				}
				break;
			case 11: // Download selected item and play it.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if ((item != null) && (item.isDownloadable())
							&& !item.getType().isLive()) {
						if (audioCacheService != null) {
							// With the cache service bound it is called directly. Otherwise a
							// DOWNLOAD intent starts the service, with AUTOPLAY true here and
							// false in group 12.
							audioCacheService.download(item.getUri(), false, true);
						} else {
							String action = "com.fenvetor.missouri.AudioCache.action.DOWNLOAD";
							Intent intent = new Intent(action, null, 
									getApplicationContext(), AudioCacheService.class);
							String token = "com.fenvetor.missouri.extra.FROM_URI";
							intent.putExtra(token, item.getUri());
							String tokenAutoplay = "com.fenvetor.missouri.extra.AUTOPLAY";
							intent.putExtra(tokenAutoplay, true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Download selected item only.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if ((item != null) && (item.isDownloadable())
							&& !item.getType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, false);
						} else {
							String action = "com.fenvetor.missouri.AudioCache.action.DOWNLOAD";
							Intent intent = new Intent(action, null, 
									getApplicationContext(), AudioCacheService.class);
							String token = "com.fenvetor.missouri.extra.FROM_URI";
							intent.putExtra(token, item.getUri());
							String tokenAutoplay = "com.fenvetor.missouri.extra.AUTOPLAY";
							intent.putExtra(tokenAutoplay, false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Cancel download of selected item.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						String url = item.getUri();

						audioCacheService.cancelDownload(url);
					}
				}
				break;
			case 14: // Play selected item.
				playTrack(position);
				break;
			case 15: // Play selected item.
				playTrack(position);
				break;
			case 16: // Pause selected item.
				// Acts only on the current item of a playlist the service is playing. Any other
				// row is ignored.
				if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()))
						&& (playlist.isCurrentIndex(position))) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					String action = audioService.getPauseAction();
					Intent intent = new Intent(action, null, this, audioService
							.getClass());
					startService(intent);
				}
				break;
			case 17: // Stop selected item.
				if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) 
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					String action = audioService.getStopAction();
					Intent intent = new Intent(action, null, this, audioService
							.getClass());

					startService(intent);

				}
				break;
			case 18: // Reset the cached progress of the selected item.
				if ((audioService != null) && (playlist != null)) {
					boolean needsUpdate;
					// For the track the service is playing, the service position is reset as well
					// as the cached progress. For any other row only the cached progress is reset,
					// which needs the cache service. The list redraws only when something changed.
					if ((playlist.matches(audioService.getPlaylist()))
							&& (playlist.isCurrentIndex(position))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
						needsUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						needsUpdate = true;
					} else {
						needsUpdate = false;
					}
					if (needsUpdate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19: // Delete cached file of selected item.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item.getUri());
						} else {
							// Without a bound cache service, deletion is sent as a DELETE intent
							// carrying the item's URI.
							String action = "com.fenvetor.missouri.AudioCache.action.DELETE";
							Intent intent = new Intent(action, null, 
									getApplicationContext(), AudioCacheService.class);
							String token = "com.fenvetor.missouri.extra.FROM_URI";
							intent.putExtra(token, item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Returns straight away, so rc is set to true only by groups this method handles.
				return super.onContextItemSelected(listItem);
			}
			rc = true;
		} else {
			rc = super.onContextItemSelected(listItem);
		}
		return rc;
	}

	/**
	 * Overrides super method {@code onCreate}.
	 * <p>
	 * Sets up the player controls, the action bar, the list view and restores
	 * the previous state, if any; then loads or builds the playlist.
	 * 
	 * @param savedInstanceState
	 *            the previous saved state.
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int CONTENT = R.layout.audio_list;
		setContentView(CONTENT);
		int controls = R.id.music_controls;
		final ViewStub stub = (ViewStub) findViewById(controls);
		if (stub != null) {
			int layout = R.layout.radio_controls;
			stub.setLayoutResource(layout);
			// NO_ID lets the inflated layout keep its own root id instead of taking one from the
			// stub.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (titleView != null) {
					String color = "#bebebe";
					// An IllegalArgumentException from ColorParser is swallowed, leaving the
					// layout's text color in place.
					try {
						titleView.setTextColor(ColorParser.parse(color));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if ((playButton == null)) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if ((pauseButton == null)) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if ((stopButton == null)) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if ((themeId == 0xffffffff)) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			String value = "list";
			ActionBarHelper.setupActionBar(actionBar, false,
					actionBarStyler.getStyle(this, value));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		int frosting = R.id.background_frosting;
		View frostingView = findViewById(frosting);

		if (frostingView != null) {
			int color = 2134061875;
			frostingView.setBackgroundColor(color);
			}
		boolean goonExpand = false;
		if (savedInstanceState != null) {
			String value = "ShowingTrackInfo";
			boolean showingTrackInfo = savedInstanceState.getBoolean(value);
			this.showingTrackInfo = showingTrackInfo;
			value = "LastBad7Html";
			String lastHtml = savedInstanceState.getString(value);
			this.lastHtml = lastHtml;
			value = "got mLastBad7Html: " + lastHtml;
			value = "GettingTrackInfo";
			pendingItem = savedInstanceState.getParcelable(value);
			// A fetch that was pending, or an info dialog that was open, makes the load below use
			// an age of 0 instead of one day.
			goonExpand = pendingItem != null ? true : showingTrackInfo;
			value = "TrackInfoTitle";
			this.trackInfoTitle = savedInstanceState.getString(value);
			value = "TrackInfoAlbum";
			this.trackInfoAlbum = savedInstanceState.getString(value);
			value = "TrackInfoArtist";
			this.trackInfoArtist = savedInstanceState.getString(value);
			value = "TrackInfoYear";
			this.trackInfoYear = savedInstanceState.getString(value);
			value = "TrackInfoShoutcast";
			this.trackInfoShoutcast = savedInstanceState.getString(value);
			value = "TrackInfoDescription";
			this.trackInfoDescription = savedInstanceState.getString(value);
			value = "TrackInfoScrollY";
			this.trackInfoScrollY = savedInstanceState.getInt(value, 0);
			value = "StatusText";
			String statusText = savedInstanceState.getString(value);
			this.statusText = statusText;
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady", false);
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction", false);
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable", false);
		}
		if (savedInstanceState == null) {
			initialSetup = true;
		} else {
			initialSetup = false;
		}
		// When the manager is idle, an expandable playlist is loaded from its JSON file. Otherwise
		// it is built from the four resource arrays and shown straight away, without a service
		// round trip.
		if (!Radio131494_PlaylistManager.isLoadingOrExpanding(this)) {
			int trackTypes = R.array.Radio131494_track_types;
			int trackFiles = R.array.Radio131494_track_files;
			playlistExpandable = Playlist.isExpandable(this, trackTypes, trackFiles);
			if (playlistExpandable) {
				needRefreshAction = true;
				long delay = 0;
				if (!showingTrackInfo) {
					if (!goonExpand) {
						delay = DateUtils.DAY_IN_MILLIS;
					}
				}
				loadPlaylist(delay);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				String path = "Radio131494/radio_playlist_515082_504518_131494";
				expander = expander.setFolder(path);
				trackFiles = R.array.Radio131494_track_files;
				int trackTitles = R.array.Radio131494_track_titles;
				int trackDescriptions = R.array.Radio131494_track_descriptions;
				trackTypes = R.array.Radio131494_track_types;
				expander = expander.setResources(this, trackFiles, trackTitles,
						trackDescriptions, trackTypes);
				PlaylistLoadMode mode = PlaylistLoadMode.AUTOMATIC;
				expander = expander.setLoadMode(mode);
				PlaylistMode playlistMode = getPlaylistMode();
				expander = expander.setPlaylistMode(playlistMode);
				RepeatMode repeatMode = RepeatMode.OFF;
				expander = expander.setRepeatMode(repeatMode);
				String tag = getClass().getName();
				expander = expander.setOwner(tag);
				playlist = expander.build();
				updateList(listView);
			}
		} else {
			// The manager is busy here, so nothing is loaded. A fresh start still works out
			// expandability, because there is no saved value to restore, and an expansion in
			// progress shows the spinner.
			if (savedInstanceState == null) {
				int trackTypes = R.array.Radio131494_track_types;
				int trackFiles = R.array.Radio131494_track_files;
				playlistExpandable = Playlist.isExpandable(this, trackTypes, trackFiles);
				needRefreshAction = playlistExpandable;
			}
			if (Radio131494_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		int stream = AudioManager.STREAM_MUSIC;
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(stream);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityTracker.onCreate(this, layout);
		WindowHelper.apply(this);
		String symbolicName = Context.WINDOW_SERVICE;
		Object service = getSystemService(symbolicName);
		WindowManager windowManager = (WindowManager) service;
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		return;
	}

	/**
	 * Implements overridden method {@code onCreateContextMenu} in order to show
	 * a context menu to show track info, set a track as ringtone, notification
	 * or alarm sound, or share it.
	 * 
	 * @param menu
	 *            the context menu to update if necessary.
	 * @param view
	 *            the view for which we are setting the context menu.
	 * @param menuInfo
	 *            the additional information for the context menu.
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds for list rows because onCreate registers only the list view for context
		// menus.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuInfoPosition = adapterMenuInfo.position;
		int position = menuInfoPosition + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					String header = audioItem.getTitle();
					menu.setHeaderTitle(header);
					int trackInfo = R.string.audio_context_menu_track_info;
					// The item id is the bare adapter position. onContextItemSelected adds
					// listOffset again, so that offset must not change while the menu is open.
					menu.add(6, menuInfoPosition, ContextMenu.NONE, trackInfo);
				} else {
					int optionsTitle = R.string.audio_context_menu_title;
					menu.setHeaderTitle(optionsTitle);
				}
				// The ringtone entry needs telephony as well, matching the check in setTrackAs.
				if ((ringtoneEnabled && (hasTelephony()))) {
					int ringtone = R.string.audio_context_menu_ringtone;
					menu.add(1, menuInfoPosition, ContextMenu.NONE, ringtone);
				}
				if (notificationEnabled) {
					int notification = R.string.audio_context_menu_notification_sound;
					menu.add(2, menuInfoPosition, ContextMenu.NONE, notification);
				}
				if (alarmEnabled) {
					int alarm = R.string.audio_context_menu_alarm_sound;
					menu.add(3, menuInfoPosition, ContextMenu.NONE, alarm);
				}
				if (shareEnabled) {
					int share = R.string.audio_context_menu_share;
					menu.add(4, menuInfoPosition, ContextMenu.NONE, share);
				}
			}
		}
		return;
	}

	/**
	 * Creates the specified dialog for this activity.
	 * 
	 * @param dialogId
	 *            the dialog type.
	 * @return the just created dialog, ready to show.
	 * @see android.app.Activity#onCreateDialog(int)
	 * @see Radio131494#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog created;
		// Handles ids 0, 2 and 3; anything else goes to the superclass. Managed dialogs are
		// created once per id and reused, which is why trackInfoView stays valid for later
		// onPrepareDialog calls.
		switch (dialogId) {
		case 0:
			created = DialogFactory.create(this);
			break;
		case 2: // Audio info.
			LayoutInflater inflater = LayoutInflater.from(this);

			int res = R.layout.audio_track_info;
			// Inflated with no parent, because the dialog builder takes it as its content view.
			trackInfoView = inflater.inflate(res, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder = builder.setTitle(R.string.track_info_dialog_title);
			builder = builder.setView(trackInfoView);

			ClickListener131494 listener = new ClickListener131494(this);
			builder = builder.setPositiveButton(android.R.string.ok, listener);

			CancelListener131494 cancelListener = new CancelListener131494(
					this);
			builder = builder.setOnCancelListener(cancelListener);
			AlertDialog dialog = builder.create();
			created = dialog;
			break;
		case 3: // Getting track info.
			ProgressDialog progressDialog = new ProgressDialog(this);
			created = progressDialog;
			String msg = getString(R.string.getting_track_info);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to this listener, built with the activity.
			DownloadCancelListener131494 dialogListener = new DownloadCancelListener131494(
					this);
			progressDialog.setOnCancelListener(dialogListener);
			break;
		default:
			created = super.onCreateDialog(dialogId);
			break;
		}
		return created;
	}

	/**
	 * Creates the options menu.
	 * <p>
	 * Populates the menu with the items of menu XML resources
	 * {@code radio_list_options_menu} (removing the share item unless
	 * {@code shareInMenu} is true) and {@code default_options_menu}.
	 * 
	 * @param menu
	 *            the options menu in which you place your items.
	 * @return true if the menu is to be displayed; false if nothing is to be
	 *         displayed.
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order matters: the main menu goes in first, then the share item is wired or removed,
		// then the default menu, and only then is the refresh item looked up, so it must come from
		// one of those two resources.
		MenuInflater inflater = getSupportMenuInflater();
		int mainOptions = R.menu.radio_list_options_menu;
		inflater.inflate(mainOptions, menu);

		if (shareInMenu) {

			int shareId = R.id.share;
			MenuItem shareItem = menu.findItem(shareId);

			if (shareItem != null) {

				// The cast expects the share item's action provider to be this ShareActionProvider
				// type. The share intent is built once, at menu creation.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				if (shareActionProvider != null) {

					String shareHistoryFileName = "share_history.xml";
					shareActionProvider.setHistoryFileName(shareHistoryFileName);

					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}

			}
		} else {

			int shareMenuItemId = R.id.share;
			menu.removeItem(shareMenuItemId);
		}

		int defaultOptions = R.menu.default_options_menu;

		inflater.inflate(defaultOptions, menu);

		if (needRefreshAction) {
			int refreshId = R.id.refresh;
			refreshItem = menu.findItem(refreshId);
			// Replays a spinner request that arrived before the menu existed, or one restored from
			// saved state.
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			int refresh = R.id.refresh;
			menu.removeItem(refresh);
		}

		boolean rc = false;
		rc = super.onCreateOptionsMenu(menu);

		return rc;
	}

	/**
	 * Overrides super method {@code onDestroy}.
	 * <p>
	 * Cancels pending metadata task, nullifies references to external objects
	 * and disposes owned graphics elements.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The task is cancelled with interruption, the service reference is dropped, and the album
		// art view releases its drawables.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (metadataTask != null) {

			metadataTask.cancel(true);

			metadataTask = null;
		}

		pendingItem = null;
		this.audioService = null;
		ImageView albumView = albumArtView;
		if (albumView != null) {
			albumArtView.setImageDrawable(null);

			albumArtView.setBackgroundDrawable(null);

			albumArtView = null;
		}

		return;
	}

	/**
	 * Overrides super method {@code onListItemClick}.
	 * 
	 * @param list
	 *            the list view where the click happened.
	 * @param view
	 *            the view within the list view that was clicked (this will be a
	 *            row).
	 * @param position
	 *            the index of the view in the list view adapter.
	 * @param id
	 *            the row id of the item that was clicked.
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 *      android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Rows below the offset would give a negative index and are ignored; the superclass is
		// called either way.
		int realPosition = position + listOffset;
		if (realPosition >= 0) {
			playTrack(realPosition);
		}

		super.onListItemClick(list, view, position, id);

		return;
	}

	/**
	 * Overrides super method {@code onOptionsItemSelected}.
	 * 
	 * @param item
	 *            the selected menu item.
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cases that leave rc false fall through to ActionBarHelper and then to the superclass.
		// The shuffle cases and repeat cases without a playlist are among these.
		boolean rc = false;
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				String action = audioService.getStopAction();
				Intent intent = new Intent(action, null, this,
						audioService.getClass());

				startService(intent);
			}
			rc = true;
			break;
		case R.id.refresh: // Refresh playlist.
			// The scroll position is saved first so that updateList, run when the expanded
			// playlist arrives, can put the list back where it was.
			savePosition();
			expandPlaylist();
			rc = true;
			break;
		case R.id.share: // Share actual track.
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			rc = true;
			break;
		case R.id.shuffle_mode_on: // Turn mode to shuffle.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off: // Turn mode to sequential, i.e. non
									// shuffle.
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off: // Turn repeat to off.
			if (playlist != null) {

				setRepeatMode(RepeatMode.OFF, null);
				rc = true;
			}
			break;
		case R.id.repeat_mode_single: // Turn repeat to one track only.
			if (playlist != null) {

				setRepeatMode(RepeatMode.ONE_TRACK, null);
				rc = true;
			}
			break;
		case R.id.repeat_mode_all: // Turn repeat to all tracks
			if (playlist != null) {

				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				rc = true;
			}
			break;
		case R.id.goto_current_track: // Go to the current track.
			if (playlist != null) {
            }
			Toast toast = Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG);
			toast.show();
			rc = true;
			break;
		}

		if (!rc) {
			rc = ActionBarHelper.handleOptionsItem(this, item);
		}


		if ((!rc)) {
			rc = super.onOptionsItemSelected(item);
		}

		return rc;
	}

	/**
	 * Overrides super method {@code onPause}.
	 * <p>
	 * Saves visual state and resets inter-activity configuration retention.
	 * 
	 * @see android.app.ListActivity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saved on every pause, so updateList can restore the scroll position even after the
		// process is killed.
		savePosition();

		configRetained = false;

		return;
	}

	/**
	 * Overrides super method {@code onPrepareDialog}.
	 * <p>
	 * Fills the track info dialog, or starts fetching the track info for the
	 * pending item.
	 * 
	 * @param dialogId
	 *            the dialog type.
	 * @param dialog
	 *            the dialog to prepare.
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 * @see Radio131494#onCreateDialog(int)
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		// Dialog 2 shows the stored info. Each row's heading, divider line and text are shown or
		// hidden together, depending on whether their field is empty. Dialog 3 starts the fetch
		// that matches the pending item's kind.
		if (dialogId == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {

				// Without a title, the placeholder string track_has_no_title is shown instead of
				// an empty line.
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						String title = getString(R.string.track_has_no_title);
						textView.setText(title);
					}
				}

				View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
				String artist = trackInfoArtist;
				if ((artist != null) && (artist.length() > 0)) {

					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.VISIBLE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (artistView2 != null) {
						artistView2.setText(trackInfoArtist);
						artistView2.setVisibility(View.VISIBLE);
					}

				} else {

					if (artistHeaderView != null) {
						artistHeaderView.setVisibility(View.GONE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (artistView2 != null) {
						artistView2.setVisibility(View.GONE);
					}
				}

				View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView2 = (TextView) trackInfoView.findViewById(R.id.album_text);
				String album = trackInfoAlbum;
				if ((album != null) && (album.length() > 0)) {

					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.VISIBLE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (albumView2 != null) {
						albumView2.setText(trackInfoAlbum);
						albumView2.setVisibility(View.VISIBLE);
					}

				} else {

					if (albumHeaderView != null) {
						albumHeaderView.setVisibility(View.GONE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (albumView2 != null) {
						albumView2.setVisibility(View.GONE);
					}
				}

				View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView2 = (TextView) trackInfoView.findViewById(R.id.year_text);
				String year = trackInfoYear;
				if ((year != null) && (year.length() > 0)) {

					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.VISIBLE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (yearView2 != null) {
						yearView2.setText(trackInfoYear);
						yearView2.setVisibility(View.VISIBLE);
					}

				} else {

					if (yearHeaderView != null) {
						yearHeaderView.setVisibility(View.GONE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}

					if (yearView2 != null) {
						yearView2.setVisibility(View.GONE);
					}
				}

				View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				String shoutcast = trackInfoShoutcast;
				if ((shoutcast != null) && (shoutcast.length() > 0)) {

					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.VISIBLE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastView2 != null) {
						shoutcastView2.setText(trackInfoShoutcast);
						shoutcastView2.setVisibility(View.VISIBLE);
					}

				} else {

					if (shoutcastHeaderView != null) {
						shoutcastHeaderView.setVisibility(View.GONE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (shoutcastView2 != null) {
						shoutcastView2.setVisibility(View.GONE);
					}
				}

				View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView2 = (TextView) trackInfoView.findViewById(R.id.description_text);
				String description = trackInfoDescription;
				if ((description != null) && (description.length() > 0)) {

					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (descriptionView2 != null) {
						descriptionView2.setText(trackInfoDescription);
						descriptionView2.setVisibility(View.VISIBLE);
						ScrollView scrollViewFinal = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollViewFinal != null) {
							// Restore the scroll position once laid out.
							scrollViewFinal.post(new ScrollRunnable131494(this,
									scrollViewFinal));
						}
					}

				} else {

					if (descriptionHeaderView != null) {
						descriptionHeaderView.setVisibility(View.GONE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}

					if (descriptionView2 != null) {
						descriptionView2.setVisibility(View.GONE);
					}
				}

			}

		} else if (dialogId == 3) {

			// Live streams fetch stream metadata by URL. Asset items are read from an asset file
			// descriptor, and other items by URI. Each path sets metadataTask so onDestroy can
			// cancel it.
			AudioItem audioItemToDownload = pendingItem;

			if (audioItemToDownload != null) {

				if (audioItemToDownload.getType().isLive()) {

					String testUrl = audioItemToDownload.getUri();

					// The same URL as the last fetch reuses the metadata from StreamMetadata.empty()
					// instead of fetching again.
					if (isNewHtml(testUrl)) {

						pendingItem = audioItemToDownload;
						PlaylistLoadListener131494 listener = new PlaylistLoadListener131494(
								 this, audioItemToDownload);

						MetadataFetchTask fetcher = new MetadataFetchTask(listener);

						metadataTask = fetcher;
						String url = audioItemToDownload.getUri();
						fetcher.execute(new String[] { url });
					} else {

						StreamMetadata meta = StreamMetadata.empty();

						showMetadata(audioItemToDownload, meta);
					}

				} else {

					pendingItem = audioItemToDownload;

					TrackInfoReadyListener131494 listener = new TrackInfoReadyListener131494(this,
							audioItemToDownload);

					if (audioItemToDownload.isAsset()) {

						AssetInfoTask fetcher = new AssetInfoTask(listener);
						metadataTask = fetcher;
						try {
							String url = audioItemToDownload.getUri();
							// Example: folder "F" and URI "a.mp3" open "F/a.mp3". A null or empty
							// folder uses the URI as the path.
							String folder = playlist != null ? playlist.getFolder()
									: "Radio131494/radio_playlist_515082_504518_131494";
							String path = (folder != null) && !"".equals(folder)
									? folder + "/" + url : url;
							AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
							fetcher.execute(new AssetFileDescriptor[] { fileDescriptor });
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								TrackReadyRunnable131494b trackInfoRunnable = new TrackReadyRunnable131494b(
										this, audioItemToDownload);
								handler.post(trackInfoRunnable);
							}
						}
					} else {

						FileInfoTask fetcher = new FileInfoTask(listener);
						metadataTask = fetcher;
						fetcher.execute(new String[] { audioItemToDownload.getUri() });
					}
				}
			} else if (handler != null) {
				ToastErrorRunnable131494 pendingErrorRunnable = new ToastErrorRunnable131494(
						this);
				handler.post(pendingErrorRunnable);
			}
		}
		return;
	}

	/**
	 * Overrides super method {@code onPrepareOptionsMenu}.
	 * 
	 * @param menu
	 *            the options menu as last shown or first initialized by
	 *            {@link Radio131494#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)}
	 *            .
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean rc = false;
		rc = super.onPrepareOptionsMenu(menu);
		return rc;
	}

	/**
	 * Overrides super method {@code onRestart}.
	 * <p>
	 * If the playlist is expandable, expands it again or reloads the saved
	 * playlist depending on the playlist manager's status.
	 * 
	 * @see android.app.ListActivity#onRestart()
	 */
	@Override
	protected void onRestart() {
		// Acts only when the playlist is expandable. An EXPANDED status expands again, a SAVED
		// status reloads the file with a one-day age, and any other status does nothing.
		super.onRestart();
		if (playlistExpandable) {

			ActivityTracker.onRestart();

			PlaylistStatus status = Radio131494_PlaylistManager
					.readStatus(this);

			PlaylistStatus expanded = PlaylistStatus.EXPANDED;

			if (status == expanded) {

				expandPlaylist();
			} else {

				PlaylistStatus saved = PlaylistStatus.SAVED;

				if (status == saved) {

					long maxAgeMillis = DateUtils.DAY_IN_MILLIS;

					loadPlaylist(maxAgeMillis);
				}
			}

		}

		return;
	}

	/**
	 * Extends super method {@code onRestoreInstanceState}.
	 * <p>
	 * Keeps the list view's saved state so that {@link #onResume()} can
	 * restore it.
	 * 
	 * @param state
	 *            the previously saved state.
	 * @see android.app.ListActivity#onRestoreInstanceState(android.os.Bundle)
	 * @see Radio131494#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Runs after onStart and before onResume, which applies the list state kept here.
		super.onRestoreInstanceState(state);

		String tokenListState = "listState";

		listState = state.getParcelable(tokenListState);

		return;
	}

	/**
	 * Overrides super method {@code onResume}.
	 * <p>
	 * Restores the list view's saved state, if any.
	 * 
	 * @see android.app.ListActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);

			listState = null;
		}

		ActivityTracker.onResume(this);

		return;
	}

	/**
	 * Overrides super method {@code onRetainNonConfigurationInstance}.
	 * <p>
	 * Sets the tracking variable {@code configRetained} to true.
	 * 
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being rebuilt for a configuration change; onPause clears the
		// flag.
		this.configRetained = true;

		Object rc = null;

		rc = super.onRetainNonConfigurationInstance();

		return rc;
	}

	/**
	 * Overrides super method {@code onSaveInstanceState}.
	 * <p>
	 * Needs to save visual state: for instance, the position in the list view.
	 * 
	 * @param savedState
	 *            the state to save.
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 * @see Radio131494#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		// The keys written here are the ones onCreate and onRestoreInstanceState read back. The
		// scroll offset is stored only while the info dialog is showing and its view exists.
		super.onSaveInstanceState(savedState);
		ListView listView = getListView();
		// The list state is also kept in the field, although onResume does not run again before
		// recreation.
		listState = listView.onSaveInstanceState();
		String restoreToken = "listState";

		savedState.putParcelable(restoreToken, listState);
		if (pendingItem != null) {
			String restoreToken2 = "GettingTrackInfo";
			savedState.putParcelable(restoreToken2, pendingItem);
		}

		String restoreToken2 = "LastBad7Html";
		savedState.putString(restoreToken2, lastHtml);

		restoreToken2 = "ShowingTrackInfo";
		savedState.putBoolean(restoreToken2, showingTrackInfo);

		if (showingTrackInfo && (trackInfoView != null)) {

			int layout = R.id.scrollview;
			View scrollView = trackInfoView.findViewById(layout);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();

				restoreToken2 = "TrackInfoScrollY";
				savedState.putInt(restoreToken2, this.trackInfoScrollY);
			}

		}
		String restoreToken3 = "TrackInfoTitle";

		savedState.putString(restoreToken3, trackInfoTitle);

		restoreToken3 = "TrackInfoAlbum";
		savedState.putString(restoreToken3, trackInfoAlbum);

		restoreToken3 = "TrackInfoArtist";
		savedState.putString(restoreToken3, trackInfoArtist);

		restoreToken3 = "TrackInfoYear";
		savedState.putString(restoreToken3, trackInfoYear);

		restoreToken3 = "TrackInfoShoutcast";
		savedState.putString(restoreToken3, trackInfoShoutcast);

		restoreToken3 = "TrackInfoDescription";
		savedState.putString(restoreToken3, trackInfoDescription);

		restoreToken3 = "StartProgressWhenActionReady";
		savedState.putBoolean(restoreToken3, refreshPending);

		restoreToken3 = "NeedRefreshAction";
		savedState.putBoolean(restoreToken3, needRefreshAction);

		restoreToken3 = "PlaylistIsExpandable";
		savedState.putBoolean(restoreToken3, playlistExpandable);

		restoreToken3 = "StatusText";
		savedState.putString(restoreToken3, statusText);

		return;
	}

	/**
	 * Overrides super method {@code onStart}.
	 * <p>
	 * Connects to the audio service, registers broadcast receivers and
	 * executes {@link Radio131494#updateNowPlaying()}.
	 * 
	 * @see android.app.ListActivity#onStart()
	 * @see android.app.ListActivity#onStop()
	 */
	@Override
	protected void onStart() {
		// Binds the audio service with the START action and player type 3. It registers three
		// receivers for service, ringtone and playlist manager broadcasts, then refreshes the
		// now-playing display. onStop undoes each step.
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();

		ActionBarHelper.updateTheme(actionBar, themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Skipped while bound or while a bind from playTrack or an earlier start is still pending.
		if (!serviceBound) {

			if (!serviceBinding) {

				this.serviceBinding = true;

				String audioAction = "com.fenvetor.missouri.audio.action.START";
				Class audioClass = AudioService.class;
				Intent intent = new Intent(audioAction, null, this,
						audioClass);

				String token = "com.fenvetor.missouri.extra.PLAYER_TYPE";
				intent.putExtra(token, 3);
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {

			String broadcastNowPlaying = "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED";
			String broadcastPosition = "com.fenvetor.missouri.broadcast.POSITION_CHANGED";
			String broadcastTrack = "com.fenvetor.missouri.broadcast.TRACK_CHANGED";
			String broadcastError = "com.fenvetor.missouri.broadcast.ERROR";
			String broadcastUI = "com.fenvetor.missouri.broadcast.STATE_CHANGED";

			String category = Intent.CATEGORY_DEFAULT;

			IntentFilter filter = new IntentFilter(broadcastUI);
			filter.addAction(broadcastNowPlaying);
			filter.addAction(broadcastPosition);
			filter.addAction(broadcastTrack);
			filter.addAction(broadcastError);
			filter.addCategory(category);

			this.audioServiceReceiver = new Radio131494AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {

			String broadcastRingtoneSet = "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET";
			String broadcastError = "com.fenvetor.missouri.SetRingtoneService.ERROR";

			String category = Intent.CATEGORY_DEFAULT;

			IntentFilter filter = new IntentFilter(broadcastRingtoneSet);
			filter.addAction(broadcastError);
			filter.addCategory(category);

			this.ringtoneReceiver = new Radio131494SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {

			String broadcastPlaylistLoaded = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_LOADED";
			String broadcastPlaylistNotLoaded = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
			String broadcastPlaylistSaved = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_SAVED";
			String broadcastPlaylistExpanded = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
			String broadcastError = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.ERROR";

			String category = Intent.CATEGORY_DEFAULT;

			IntentFilter filter = new IntentFilter(broadcastPlaylistLoaded);
			filter.addAction(broadcastPlaylistNotLoaded);
			filter.addAction(broadcastPlaylistSaved);
			filter.addAction(broadcastPlaylistExpanded);
			filter.addAction(broadcastError);
			filter.addCategory(category);

			playlistManagerReceiver = new Radio131494PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Fetched again on each start because onStop clears it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		updateNowPlaying();
	}

	/**
	 * Overrides super method {@code onStop}.
	 * 
	 * @see android.app.ListActivity#onStop()
	 * @see android.app.ListActivity#onStart()
	 */
	@Override
	protected void onStop() {
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		// The service is unbound before the receivers go, and the cached views are cleared so
		// onStart and updateNowPlaying fetch them again.
		super.onStop();
		if (playlistExpandable) {
			if (!Radio131494_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (infoTask != null) {

			infoTask.cancel(true);

			infoTask = null;
		}

		if (serviceBound) {

			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Unregister the audio service receiver.

		if (null != audioServiceReceiver) {

			unregisterReceiver(audioServiceReceiver);

			audioServiceReceiver = null;

		}

		// Unregister the set ring tone service receiver.

		if (null != ringtoneReceiver) {

			unregisterReceiver(ringtoneReceiver);

			ringtoneReceiver = null;

		}

		// Unregister the playlist manager receiver.

		if (null != playlistManagerReceiver) {

			unregisterReceiver(playlistManagerReceiver);

			playlistManagerReceiver = null;

		}

		titleView = null;

		seekBar = null;

		// Clears any spinner, and any pending request for one, so the next menu build starts
		// without progress.
		hideRefreshProgress();
		ActivityTracker.onStop(this);

		return;
	}

	@Override
	protected void onUserLeaveHint() {

	}
}
