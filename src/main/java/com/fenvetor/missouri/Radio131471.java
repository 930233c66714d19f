/*
 * Shows a list of radio stations or tracks and drives playback through a bound AudioService. The
 * playlist is either built at once from resource arrays with PlaylistExpander, or, when it is
 * expandable, loaded, expanded and saved by the Radio131471_PlaylistManager service, whose results
 * come back through broadcast receivers. onStart binds the service and registers the receivers,
 * and onStop saves, unbinds and unregisters them in turn. Taps on rows, buttons and menu items
 * become play, pause, stop, next and previous intents to the service, but only once
 * isPlaylistActive shows that the service holds a playlist matching this one. Track details come
 * from a progress dialog (id 3) that starts a fetch task; its result reaches the info dialog (id
 * 2) through postTrackInfo and the static helpers, which let receivers and callbacks reach private
 * state.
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
import android.content.res.AssetManager;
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
 * Radio playlist activity.  Displays the station list and controls playback
 * through {@link AudioService}.
 */
public class Radio131471 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugFlag = true;
	
	/**
	 * One shared instance for all activities of this class; onCreate asks it for the "list" action
	 * bar style.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();
	
	/**
	 * File name sent to the playlist manager on load, save and expand, so all three work on the
	 * same stored playlist.
	 */
	private static final String PLAYLIST_FILE = "Radio131471_playlist.json";
	
	/**
	 * Folder handed to PlaylistExpander; onPrepareDialog also uses it as the asset path prefix
	 * when there is no playlist.
	 */
	private static final String PLAYLIST_BASE_DIR = "Radio131471/radio_playlist_515082_504518_131471";

	/**
	 * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from
	 * getPreferences, which holds only this activity's list position.
	 */
	private static final String AUDIO_ACTIVITY_PREFS_NAME = "com.fenvetor.missouri.AudioActivity";

	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once and the value is
	 * then reused for theming and share text.
	 */
	int themeId = -1;

	/**
	 * Refreshed from the preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Reused by showToast, so quick repeated toggles replace the shown text instead of queuing new
	 * toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Read by playTrack and onStop; onStop clears it after unbinding.
	 */
	boolean bound = false;
	
	/**
	 * Set as soon as bindService is called, so onStart does not start a second bind while one is
	 * still pending; onStop clears it.
	 */
	private boolean bindRequested = false;
	
	/**
	 * This flag and the next two decide both whether the context menu offers the entry and whether
	 * onContextItemSelected acts on it.
	 */
	private boolean ringtoneEnabled = false;
	
	private boolean notificationSoundEnabled = false;
	
	private boolean alarmSoundEnabled = false;
	
	/**
	 * Gates the share entry of the context menu and its handling.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share action from the action bar.
	 */
	private boolean shareVisible = false;
	
	boolean dirty = false;

	/**
	 * Posts track-info results and fallbacks to the thread that created the activity, so dialog
	 * work runs after the current callback returns.
	 */
	private final Handler handler = new Handler();
		 
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    
    /**
     * The same connection object must be passed to unbindService in onStop that was given to
     * bindService in onStart or playTrack.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection131471(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Started and stopped only through startTimeBlinking and stopTimeBlinking.
     */
    ProgressTicker progressAnimator
			= new ProgressTicker(new BlinkRunnable(this));
    
    /**
     * Posted on the time view one second after refreshNowPlaying sees that the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable(this);
	    
    /**
     * Last text given to setTrackTitle; it is saved in the instance state so onCreate can show it
     * again after recreation.
     */
    String statusText;
    
	/**
	 * Scroll offset of the track info dialog, taken when state is saved and reset to 0 by
	 * resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	
	/**
	 * These six strings are filled by applyTrackInfo and shown by onPrepareDialog for dialog 2; a
	 * null or empty one hides its whole section.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
		
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Inflated only when dialog 2 is first created, so it stays null until then and every use
	 * checks for that.
	 */
	private View trackInfoView;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask131471 trackInfoTask;
		
	/**
	 * Item whose details are being fetched. It is set before showDialog(3), kept in the saved
	 * state as "GettingTrackInfo", and cleared once results are posted.
	 */
	AudioItem pendingItem;
	
	/**
	 * Running fetch task, cancelled in onDestroy so it cannot report to a destroyed activity.
	 */
	MetadataTask pendingTask;
	
	/**
	 * Last metadata key compared by isNewHtml; it is volatile so a write from any thread is seen
	 * by the check on the UI thread.
	 */
	volatile String lastMetadataHtml;
	
	/**
	 * True when the playlist comes from the playlist manager service instead of being built in
	 * place; it is saved and restored across recreation.
	 */
	private boolean playlistExpandable;
	
	/**
	 * True only on a fresh start (no saved state); updateListView uses it to start playback at
	 * most once.
	 */
	boolean initialLoad;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Added to adapter positions to get playlist indexes.
	 */
	private int listOffset;
	
	/**
	 * List scroll state restored from the bundle and applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * Non-null only while the refresh action is kept in the menu; it shows the progress spinner as
	 * its action view.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Set when progress was requested before the menu existed, so onCreateOptionsMenu can show the
	 * spinner later.
	 */
	private boolean progressPending;
	
	/**
	 * Decides whether the refresh action is kept in the options menu.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Whether the track info dialog is showing; it is saved so recreation can tell whether to load
	 * with max age 0.
	 */
	boolean showingTrackInfo;
	
	/**
	 * The activity's own playlist. It may stay null until the playlist manager reports a load or
	 * expansion.
	 */
	Playlist playlist;
	
	CacheSyncTask131471 pendingLoader;
	
	/**
	 * Looked up again on each onStart and cleared in onStop.
	 */
	SeekBar seekBar;
	
	TextView currentTimeView;
	
	private TextView trackTitleView;

	private ImageButton playButton;
	
	private ImageButton pauseButton;

	private ImageButton stopButton;

	private ImageView frostingView;
	
	private Radio131471AudioServiceReceiver audioReceiver;
	
	private Radio131471SetRingtoneReceiver ringtoneReceiver;
	
	private Radio131471PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Null until the connection delivers the service and again after onDestroy; every use checks
	 * for null.
	 */
	AudioService audioService;
	
	boolean ready;
	
	/**
	 * When null, downloads and deletions go to AudioCacheService as intents instead of direct
	 * calls.
	 */
	AudioCacheService cacheService;

	/*-- Private Interfaces ------------------------------------------------*/
	
	private String describeItem(AudioItem item) {
		// Builds the "listening to" text. With a title, artist, album and year are appended in
		// brackets, with empty ones skipped: title "Jazz", artist "A", no album and year "1999"
		// gives "Jazz (A, 1999)". The URI follows when the item asks for it. Without a title only
		// the URI is used and the other fields are ignored; a null item formats an empty
		// description.
		String desc = "";
		if (item != null) {
			desc = item.getTitle();
			if (desc == null || desc.length() <= 0) {
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					desc = item.getUri();
				} else {
					desc = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					desc += " (";
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasAlbum) {
						desc += album;
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasYear) {
						desc += year;
					}
					desc += ")";
				}
				if (item.showsUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			}
		}
		String msg = getString(R.string.listening_to, desc);
		return msg;
	}
	
	/**
	 * Checks run in this order: external storage mounted, playlist present, item present at a
	 * valid index, not a live stream, and for TYPE_RINGTONE a phone radio. Only when all pass is
	 * SetRingtoneService started with the item, folder and type. Its outcome arrives as
	 * RINGTONE_SET or ERROR broadcasts, which ringtoneReceiver handles.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLive()) {
						String ringtoneType_ = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream,
						ringtoneType_), Toast.LENGTH_LONG).show();
					} else if ((!hasPhone()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
		} else {
			String ringtoneType_ = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneType_), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file if it is no older than maxAge
	 * milliseconds; callers pass 86400000 (24 hours) or 0. The result returns as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.fenvetor.missouri.Radio131471.PlaylistManager.action.LOAD", null,
				this, Radio131471_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	private void updateListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls only swap the playlist in, so the
			// list keeps its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131471));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset written by saveListPosition, defaulting to the top
			// of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (initialLoad && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||: autoplay happens when the service is idle, or when it
				// is paused on a different playlist.
				if (audioService.isIdle() || audioService.isPaused() && !isSamePlaylist) {
					playTrack(0);
				}
				// Cleared only when both the playlist and the service are present, so a call made
				// before the service binds can still autoplay later.
				initialLoad = false;
			}
		}
	}
	
	private void postTrackInfo(final AudioItem item,
			final StreamMetadata metadata) {
		// Pending fields are cleared first, so a state saved from now on no longer asks for a
		// refetch.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			// The result is shown by PlaybackStartTask on the handler instead of inline, so dialog
			// changes happen on the handler's thread after the current callback.
			handler.post(new PlaybackStartTask(this, item, metadata));
		}
	}
	
	/**
	 * The mode is applied to both the activity's playlist and the service's, which may be the same
	 * object. Its name is then stored under PLAYLIST_MODE, and commit writes it before returning.
	 * A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = this
				.getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, then stores it under REPEAT_MODE.
	 * getRepeatMode reads that key, so the repeat button's cycle in onClick depends on this write.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	private void updatePlayPauseButtons(boolean forceTrue) {
	 	// The pause button appears only when playback is on and this activity's playlist is the
	 	// one the service is playing; otherwise the play button shows even if another playlist is
	 	// playing.
	 	boolean shouldShowPause = (forceTrue && isPlaylistActive());
	 	if (playButton == null) {
	 		playButton = (ImageButton) findViewById(R.id.play);
	 	}
	 	if (playButton != null) {
	 	 	if (shouldShowPause) {
	 	 		playButton.setVisibility(View.GONE);
	 	 	} else {
	 	 		playButton.setVisibility(View.VISIBLE);
	 	 	}
	 	}
	 	if (pauseButton == null) {
	 		pauseButton = (ImageButton) findViewById(R.id.pause);
	 	}
	 	if (pauseButton != null) {
	 		if (shouldShowPause) {
	 			pauseButton.setVisibility(View.VISIBLE);
	 		} else {
	 			pauseButton.setVisibility(View.GONE);
	 		}
	 	}
	 }
	
	/**
	 * A null key never counts as new, and an equal key means the metadata was already fetched.
	 */
	private boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastMetadataHtml));
	}
	
	/**
	 * Makes position the current index, hands the playlist to the service and starts it with a
	 * play intent carrying TRACK_INDEX. Nothing happens when the service is not yet bound or the
	 * adapter has no item there.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached view makes refreshNowPlaying reread the title from the
				// service.
				trackTitleView = null;
				if (bound) {
					refreshNowPlaying();
				} else {
					// When not yet bound, the play intent itself is used to bind, and
					// bindRequested stops onStart from binding a second time.
					bindRequested = true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * An empty or null text shows nothing; otherwise the single reused toast gets the new text.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneType_;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneType_ = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneType_ = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneType_ = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneType_;
	}

	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * The text is also kept in statusText so that it survives recreation through the saved state.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds a new playlist with the base folder and current modes and publishes it through the
	 * manager's static slot before sending EXPAND with the four resource array ids. The manager
	 * fills that playlist, saves it (SAVE_AFTER_EXPANDING) and broadcasts; the spinner stays until
	 * hideProgressAction is called. If the build yields null, the list is redrawn with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fenvetor.missouri.Radio131471.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(),
				Radio131471_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander
				.setFolder(PLAYLIST_BASE_DIR)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		if (playlist != null) {
			Radio131471_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio131471_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio131471_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio131471_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio131471_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	/**
	 * Precedence: the activity's playlist, then the bound service, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * The stored name is turned back into the enum with valueOf, which throws
	 * IllegalArgumentException for a name that is not a constant; OFF is used when the key is
	 * missing.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}
	
	/**
	 * Stores the first visible row and its pixel offset. For example, with row 5 first and 12 px
	 * of it scrolled off the top, it stores listIndex 5 and listTop -12, which setSelectionFromTop
	 * in updateListView restores exactly. The player state and current index are also written when
	 * there is a playlist.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View v = (View) getListView().getChildAt(0);
		int top = (v == null ? 0 : v.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	final boolean isPlaylistActive() {
		// True only while the service is bound and holds a playlist that matches this one. The
		// receivers ignore playback broadcasts otherwise.
		boolean result = (audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist()));
		return result;
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as none,
	 * which blocks ringtone setting.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The text is chosen in order: the service's now-playing text (unless it is the "no track"
	 * string) plus the URI if shown, then the playlist's current item via describeItem, and
	 * finally the theme name when nothing else gave text.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = describeItem(playlist.getCurrentItem());
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to,
					ActionBarHelper.getThemeName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, msg);
	    return intent;
	}

	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// The menu is not created yet; show the progress once it is.
			progressPending = true;
		}
	}
	
	/**
	 * Clearing progressPending stops a later onCreateOptionsMenu from showing the spinner again.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/*-- Package Interfaces -------------------------------------------------*/

	final void refreshNowPlaying() {
		// Does nothing unless the service plays this activity's playlist. The title is read only
		// when the title view was dropped, by playTrack or onStop. A position of -1 shows "0:00".
		// While playing, positionUpdater is scheduled after one second.
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				if (pos != -1) {
					String time = TimeFormatter.format(pos);
					setTimeText(time);
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
		     		if (currentTimeView != null) {
		     			currentTimeView.postDelayed(positionUpdater, 1000L);
		     		}
		     	}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist is published through the same static slot that expandPlaylist uses, so the
	 * manager saves whichever playlist was set last before this intent is handled.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.fenvetor.missouri.Radio131471.PlaylistManager.action.SAVE", null, this, Radio131471_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Radio131471_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/*-- Helpers for the receivers and callbacks ---------------------------*/

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void showPlaylist(Radio131471 radio, ListView listView) {
		radio.updateListView(listView);
	}

	static void applyTrackInfo(Radio131471 radio, AudioItem item, StreamMetadata metadata) {
		// Empty metadata is detected by identity with StreamMetadata.empty(). With a song title
		// the dialog title becomes the item title, two line separators and the song, such as
		// "Station X", blank line, "Song". The Shoutcast section lists online status (any non-zero
		// status), current and unique listeners, peak, maximum and bitrate. Artist, album and year
		// are always blanked, so those sections stay hidden.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline)).append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	static boolean hasCachedFile(Radio131471 radio, String uri) {
		// False whenever the cache service is unbound or the URI is empty; otherwise it checks the
		// cache file on disk.
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getFilePath(uri)).exists();
	}

	static void deliverTrackInfo(Radio131471 radio, AudioItem item, StreamMetadata metadata) {
		radio.postTrackInfo(item, metadata);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's
	 * current track selected when it plays the same list.
	 */
	static void syncServicePlaylist(Radio131471 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null) {
			Playlist oldList = radio.audioService.getPlaylist();
			if (oldList != null) {
				// When the service holds the activity's previous list object itself, no reselection is
				// done. Otherwise a list that does not match the new one is left as it is and
				// the method returns early.
				if (!oldList.isSameAs(radio.playlist)) {
					if (!oldList.matches(playlist)) {
						return;
					}
					// The service's old selection is kept if the item at its current index is
					// still what the service plays. Otherwise the service's current item is looked
					// up in the new list, first by identity and then by URI. For example, if the
					// item now sits at index 4 of the new list, index 4 becomes current. An index
					// of -1 leaves the selection unchanged.
					int pos = oldList.getCurrentIndex();
					if (pos == -1
							|| !AudioItem.isSame(oldList.getItem(pos),
									radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							pos = playlist.indexOf(item);
							if (pos == -1) {
								pos = playlist.indexOfUri(item.getUri());
							}
						} else {
							pos = -1;
						}
					}
					if (playlist.isValidIndex(pos)) {
						playlist.setCurrentIndex(pos);
					}
				}
				// The new list takes the service's player state whenever the service already held
				// a list.
				playlist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	static void setPlaying(Radio131471 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	static boolean checkNewHtml(Radio131471 radio, String html) {
		return radio.isNewHtml(html);
	}

	/**
	 * Returns the value stored (0), so callers can assign the result in one step.
	 */
	static int resetTrackInfoScroll(Radio131471 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Like the other clear helpers, this returns the value it stored.
	 */
	static AudioItem clearPendingItem(Radio131471 radio) {
		radio.pendingItem = null;
		return null;
	}

	static MetadataTask clearPendingTask(Radio131471 radio) {
		radio.pendingTask = null;
		return null;
	}

	/**
	 * The time view is made visible again, so it cannot be left hidden mid-blink.
	 */
	static void stopTimeBlinking(Radio131471 radio) {
		if (radio.progressAnimator != null && radio.currentTimeView != null) {
			radio.progressAnimator.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void showTime(Radio131471 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Resets the seek bar and time text to the start; the seek bar is looked up if it was not
	 * cached.
	 */
	static void resetPosition(Radio131471 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startTimeBlinking(Radio131471 radio) {
		if (radio.progressAnimator != null) {
			radio.progressAnimator.start();
		}
	}

	static boolean clearInitialLoad(Radio131471 radio) {
		radio.initialLoad = false;
		return false;
	}

	static CacheSyncTask131471 clearPendingLoader(Radio131471 radio) {
		radio.pendingLoader = null;
		return null;
	}

	/*-- Event Handlers ----------------------------------------------------*/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play hands the activity's playlist to the service and starts at its current index,
			// or 0 when there is no playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					int index = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", index);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service is not playing this playlist, previous and next only move the
				// local selection and redraw the list; no playback starts.
				if (isPlaylistActive()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent =
							new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE, and any other mode
				// counts as SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a
				// toast at each step.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id holds the row's adapter position (see onCreateContextMenu) and the group id
		// picks the action; listOffset turns the position back into a playlist index.
		int header = item.getItemId();
		if (header != -1) {
			int index = listOffset + header;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String msg = describeItem(audioItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to,
										ActionBarHelper.getThemeName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLive();
						// The item is remembered before showDialog(3), because onPrepareDialog for
						// that id reads pendingItem to start the fetch.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download a non-live, downloadable item, with autoplay on for 11 and
			// off for 12, either directly through the cache service or by an intent when it is
			// unbound.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getType().isLive()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.fenvetor.missouri.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.fenvetor.missouri.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getType().isLive()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.fenvetor.missouri.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.fenvetor.missouri.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause (16) and stop (17) act only when the row is the current track of the playlist
			// the service is playing.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			// Resets the stored progress of the row to 0. For the current track of the active
			// playlist the service position is also reset; in every case the list is redrawn only
			// when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(index).getUri(), 0);
						}
						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(index).getUri(), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.fenvetor.missouri.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups return super's answer directly and skip setting handled.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The radio controls layout is inflated into the stub; setting NO_ID keeps the inflated
		// root's own id.
		ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
		if (controlsView != null) {
			controlsView.setLayoutResource(R.layout.radio_controls);
			controlsView.setInflatedId(View.NO_ID);
			View inflated = controlsView.inflate();
			if (inflated == null) {
				controlsView.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// An unparseable colour leaves the text view with its layout colour.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default colour
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
	    
		ListView listView = getListView();
		registerForContextMenu(listView);
	    
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}
		
		boolean showTrackInfo = false;
		// Restores the fields written by onSaveInstanceState under the same keys; a saved pending
		// item means a track info fetch was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastMetadataHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may autoplay; recreation after rotation must not restart playback.
		initialLoad = (savedInstanceState == null);
		// When the manager is not already loading, an expandable playlist is loaded with a 24-hour
		// max age, or 0 when track info was showing or being fetched. A non-expandable playlist is
		// built at once from the resource arrays and shown.
		if (!Radio131471_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio131471_track_types, R.array.Radio131471_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !showTrackInfo ? 86400000L : 0L));
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
					.setFolder(PLAYLIST_BASE_DIR)
					.setResources(this, R.array.Radio131471_track_files, R.array.Radio131471_track_titles,
							R.array.Radio131471_track_descriptions, R.array.Radio131471_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				updateListView(listView);
			}
		} else {
			// A load is already running, for instance across recreation, so no new one is started;
			// its broadcast will deliver the playlist, and the spinner is shown again if the
			// manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio131471_track_types, R.array.Radio131471_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio131471_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
			
	@Override
	public void onCreateContextMenu(
			final ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // The entries below store info.position, not index, as their item id;
	    // onContextItemSelected adds listOffset again.
	    int index = info.position + listOffset; 
	    if (playlist != null && playlist.isValidIndex(index)) {
	    	AudioItem item = playlist.getItem(index);
	    	if (item == null) {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	} else {
	    		menu.setHeaderTitle(item.getTitle());
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	// The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
	    	if (ringtoneEnabled && hasPhone()) {
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	    	}
	    	if (notificationSoundEnabled) {
	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	    	}
	    	if (alarmSoundEnabled) {
	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	}
	    	if (shareEnabled) {
	    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    	}
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialogs made here are cached by the activity and refreshed through onPrepareDialog each
		// time showDialog is called: 2 is the track info view and 3 the progress dialog whose
		// cancel listener stops the fetch.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this));
			dialog = builder.create();
			break;
		}
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets an intent built now, so its text reflects the playback state at
		// menu creation.
		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider
						= (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed, and a spinner requested before the menu
		// existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		return result;
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// The fetch task is cancelled and the service reference dropped, so late callbacks find
		// nothing to update.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; otherwise the tapped row starts playing.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so updateListView can restore it when
			// the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent(); 
			startActivity(intent);
			result = true;
			break;
		// The shuffle cases leave result false, so the item is also offered to ActionBarHelper and
		// super below.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		if (!result) {
			result = (ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item));
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position is saved each time the activity leaves the foreground, then read back
		// by updateListView.
		saveListPosition();
		retainingConfig = false;
	}
 
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section (heading, divider line and text) is shown only when its string is
			// non-empty, and a missing title falls back to a placeholder string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						String title = getString(R.string.track_has_no_title);
						textView.setText(title);
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scroll once the dialog has been laid out.
							scrollView.post(new ScrollToPositionRunnable131471(this, scrollView));
						}
					}
				}
			}
		} else if (id == 3) {
			// A live stream is queried only when its URI differs from lastMetadataHtml; otherwise
			// empty metadata is posted at once. A non-live asset is opened under the playlist
			// folder, for example folder "music" and URI "a.mp3" give "music/a.mp3", or the URI
			// alone when the folder is empty. Other items go to FileInfoTask.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLive()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						AudioEventHandler callback = new AudioEventHandler(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						pendingTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback131471 callback2 = new TrackInfoCallback131471(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback2);
						pendingTask = task;
						try {
							String itemSource = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : PLAYLIST_BASE_DIR;
							AssetManager am = getAssets();
							StringBuilder sb = new StringBuilder();
							if (folder != null && !"".equals(folder)) {
								sb.append(folder);
								sb.append('/');
							}
							sb.append(itemSource);
							AssetFileDescriptor afd = am.openFd(sb.toString());
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								TrackInfoFallbackTask runnable
										= new TrackInfoFallbackTask(this, item);
								handler.post(runnable);
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback2);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, for instance after state loss, an error task is posted
				// instead.
				if (handler != null) {
					ShowTrackInfoErrorTask runnable
							= new ShowTrackInfoErrorTask(this);
					handler.post(runnable);
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist, an expanded status triggers a new expansion and a saved
		// status a load with a 24-hour max age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131471_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume, after the list has been filled.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // The keys written here match those read back in onCreate and onRestoreInstanceState; the
	    // dialog scroll offset is taken only while the info dialog is showing.
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
        if (pendingItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingItem);
        }
		outState.putString("LastBad7Html", lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Binding happens once per start; onStop resets both flags so the next start binds again.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// sets the field back to null, which keeps registrations paired.
		if (audioReceiver == null) {
			// Create and register the receiver for playback broadcasts
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio131471AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			// Create and register the RingtoneReceiver
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio131471SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			// Create and register the PlaylistManagerReceiver
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fenvetor.missouri.Radio131471.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio131471PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The seek bar is looked up before refreshNowPlaying runs, since onStop cleared it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless a save is already running.
		if (playlistExpandable && !Radio131471_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding uses the same connection object as the bind, and both flags are reset so
		// onStart binds again.
		if (bound) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again after restart, and the spinner is
		// hidden.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
