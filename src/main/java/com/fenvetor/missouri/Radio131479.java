/*
 * Shows a radio playlist as a list screen and controls its playback through a bound AudioService,
 * with shuffle and repeat modes, sharing, sound setting, cached downloads and a track info dialog.
 * The playlist either comes from a playlist manager service, which loads, expands and saves it as
 * a JSON file and reports back by broadcast, or is built directly from resource arrays when it is
 * not expandable. onStart binds the audio service and registers three broadcast receivers, and
 * onStop saves the playlist, unbinds and unregisters them, so the screen only follows the player
 * while it is started. Track info takes two dialogs: a progress dialog starts an asynchronous
 * fetch, and the info dialog is filled from the trackInfo fields.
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
 * Implements OnClickListener so onCreate can attach itself to the play, pause and stop buttons,
 * and onClick also serves the prev, next, shuffle and repeat controls.
 */
public class Radio131479 extends SherlockListActivity implements View.OnClickListener {
	private static boolean initialized = true;
	/**
	 * Static, so every instance shares one styler; onCreate asks it for the "list" style when
	 * setting up the action bar.
	 */
	private static ActionBarStyler styleProvider = new ActionBarStyler();

	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it from ActionBarHelper, and the
	 * share code also uses it for the fallback share text.
	 */
	int themeStyle = -1;

	/**
	 * Replaced in every onStart by the default play mode read from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private CacheRefreshTask loadTask;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand; it decides
	 * whether onCreate loads or builds the list, whether onRestart reloads it and whether onStop
	 * saves it, and it is kept in the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable
	 * and is kept in the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * onPrepareDialog fills the info dialog only while this is true, and onCreate uses it to
	 * request a fresh playlist load instead of a cached one.
	 */
	boolean showingTrackInfo;
	/**
	 * The trackInfo strings are the texts of the info dialog's sections; a null or empty value
	 * hides the whole section, with its heading and line, in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState and read
	 * back in onCreate, defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * isNewHtml compares a live item's URI against this value and skips the metadata fetch when
	 * they are equal; declared volatile, so a write from any thread is visible to the UI thread.
	 */
	volatile String lastBad7Html;

	/**
	 * Inflated once in onCreateDialog for dialog 2 and filled again every time onPrepareDialog
	 * runs for it.
	 */
	private View trackInfoView;
	/**
	 * The track info request in progress: started in onPrepareDialog for dialog 3, cleared by
	 * showTrackInfo and cancelled in onDestroy.
	 */
	MetadataTask pendingTask;
	/**
	 * The item whose info is wanted; it is put into the saved state so a request cut off by
	 * recreation is made again.
	 */
	AudioItem pendingItem;

	/**
	 * Last text given to setTrackTitle, stored even when the title view is missing so onCreate can
	 * restore it from the saved state.
	 */
	String statusText;

	/**
	 * One Toast is reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;

	/**
	 * List view state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter row positions to get playlist indices, as in onListItemClick and both
	 * context menu methods; with an offset of 2, row 3 maps to track 5.
	 */
	private int listOffset;

	boolean ready = false;
	/**
	 * Created with the activity and bound to that thread's looper; showTrackInfo and
	 * onPrepareDialog post runnables through it.
	 */
	private final Handler handler = new Handler();

	PlaylistAdapter adapter;
	/**
	 * The playlist shown here; it can be null until a load or build finishes, so almost every
	 * method checks it first.
	 */
	Playlist playlist;

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int rotation = -1;

	/**
	 * Set through audioConnection once the bind completes and cleared in onDestroy; null means no
	 * service calls can be made.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set when bindService is called, so onStart does not bind a second time while a bind is still
	 * under way; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;

	/**
	 * True only when the activity starts without saved state; refreshList uses it to auto-play
	 * track 0 once, then clears it.
	 */
	boolean initialLoad;

	/**
	 * When this is null, the download and delete actions start AudioCacheService with an intent
	 * instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	/**
	 * The three sound flags and shareAllowed decide both which context menu entries
	 * onCreateContextMenu adds and whether onContextItemSelected acts on them.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides whether the options menu keeps the share item and its ShareActionProvider.
	 */
	private boolean shareEnabled = false;

	/**
	 * The view fields are found lazily with findViewById and may be nulled again, as onStop does,
	 * so the next use finds them afresh.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The refresh menu item, kept so showProgress and hideProgress can swap its action view; null
	 * while the menu is not built or the item was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showProgress runs before the refresh item exists; onCreateOptionsMenu then shows
	 * the spinner, and the flag survives recreation in the saved state.
	 */
	private boolean progressPending;
	private boolean retainingConfig;

	boolean active;

	/**
	 * The receivers are created and registered in onStart and unregistered and nulled in onStop; a
	 * non-null field means the receiver is registered.
	 */
	private Radio131479AudioServiceReceiver audioServiceReceiver;
	private Radio131479SetRingtoneReceiver ringtoneReceiver;
	private Radio131479PlaylistManagerReceiver playlistReceiver;

	private ServiceConnection audioConnection = new AudioServiceConnection131479(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection131479(this);
	/**
	 * Drives the blinking of the time text; startTimeBlink and stopTimeBlink start and stop it.
	 */
	ProgressTicker refreshScheduler = new ProgressTicker(new BlinkRunnable131479(this));
	/**
	 * Posted one second ahead from updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new ProgressUpdater(this);

	/**
	 * Builds the "listening to" text for an item: its title, then the non-empty artist, album and
	 * year in parentheses joined by ", ", then the URI when the item shows it. A title of "Song"
	 * with artist "A", no album and year "1999" gives "Song (A, 1999)". An untitled item falls
	 * back to its URI, and a null item leaves the inner text empty.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				nowPlaying = title;
				String credit1 = item.getArtist();
				String credit2 = item.getAlbum();
				String credit3 = item.getYear();
				boolean hasCredit1 = credit1 != null && credit1.length() > 0;
				boolean hasCredit2 = credit2 != null && credit2.length() > 0;
				boolean hasCredit3 = credit3 != null && credit3.length() > 0;
				// The nested branches let the first present credit lead without a comma, so album
				// and year alone give "(album, year)".
				if (hasCredit1 || hasCredit2 || hasCredit3) {
					nowPlaying += " (";
					if (hasCredit1) {
						nowPlaying += credit1;
						if (hasCredit2) {
							nowPlaying += ", " + credit2;
						}
						if (hasCredit3) {
							nowPlaying += ", " + credit3;
						}
					} else if (hasCredit2) {
						nowPlaying += credit2;
						if (hasCredit3) {
							nowPlaying += ", " + credit3;
						}
					} else if (hasCredit3) {
						nowPlaying += credit3;
					}
					nowPlaying += ")";
				}
				// The URI is added only for titled items, because untitled ones already show it as
				// their whole text.
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		// Always formatted through the listening_to string, so the result is not empty even when
		// the inner text is.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * is a valid index and that the item is not live, and for ringtones that the device has
	 * telephony; each failed check shows its own toast. Otherwise it starts SetRingtoneService
	 * with the item, the playlist folder and the sound type; the outcome comes back as a broadcast
	 * to ringtoneReceiver, which exists only while the screen is started.
	 */
	private void setSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					// Live streams cannot become sounds; the toast names the sound type through
					// getTypeLabel, which throws for any type other than the three RingtoneManager
					// types.
					if (item.getType().isLive()) {
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								getTypeLabel(type)), Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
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
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the playlist JSON file, passing the allowed age in
	 * milliseconds; the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * playlistReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.fenvetor.missouri.Radio131479.PlaylistManager.action.LOAD",
				null, this, Radio131479_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
				"Radio131479_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Installs a PlaylistAdapter the first time and afterwards only swaps the playlist into the
	 * existing one, then restores the scroll position that savePreferences stored. The view
	 * argument only gates the work; the scroll is applied to getListView().
	 */
	void refreshList(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio131479));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// The defaults of 0 put a fresh install at the top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// On first load, start the first track unless this playlist is already paused
			if (initialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so this means idle, or paused on another playlist; a
				// service that is playing, or paused on this playlist, is left as it is.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				// Cleared only after both the playlist and the service are present, so a refresh
				// that comes before the service connects can still auto-play later.
				initialLoad = false;
			}
		}
	}

	/**
	 * Drops the pending request and posts the result to the handler, so it can be called from a
	 * task callback and the dialog work still runs on the handler's thread.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnable(this, item, metadata));
		}
	}

	/**
	 * Fills the trackInfo fields for an item, which must not be null since both branches read its
	 * title. With metadata, the song title goes under the item title after a blank line, and the
	 * stream block lists online status, current and unique listeners, peak, maximum and bitrate on
	 * separate lines. Artist, album and year are always cleared, so those sections stay hidden for
	 * these items.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Compares by reference with StreamMetadata.empty(), the value passed when no fetch was
		// made.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, which can be a
	 * different object, then stores it under PLAYLIST_MODE in the shared preferences file that
	 * setRepeatMode also uses. The toast appears only with a message, so the options menu calls,
	 * which pass null, change the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored value is in place before the method
				// returns.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode; getRepeatMode reads the stored REPEAT_MODE back, so the
	 * repeat toggle in onClick steps on from the last saved mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible; pause shows only when the service is playing and
	 * the playlist it plays matches this one, so playback of another screen's list still shows
	 * play here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache file for it
	 * exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Null, or the same value as lastBad7Html, counts as not new, and onPrepareDialog then shows
	 * empty metadata instead of fetching.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
	}

	/**
	 * Marks the position as current, hands the playlist to the service and starts the play action
	 * with TRACK_INDEX; it needs the list adapter to be installed, which refreshList does. Binding
	 * happens only when not yet bound, and otherwise the now-playing display is refreshed at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Autoplay is switched off before the explicit play intent, which carries the track
			// index to start.
			audioService.setAutoPlay(false);
			Intent audioIntent = new Intent(
					audioService.getPlayAction(), null, this,
					audioService.getClass());
			audioIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
			startService(audioIntent);
			// Dropping the cached title view makes updateNowPlaying write the new title from the
			// service.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping playback in place. When the
	 * service's playlist is another object that does not match the loaded one, the method returns
	 * and the service keeps its own list. When it matches, the playing index is carried over, and
	 * the player state is copied in either case.
	 */
	void syncServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist playingPlaylist = audioService.getPlaylist();
			if (playingPlaylist != null) {
				if (!playingPlaylist.isSameAs(playlist)) {
					if (!playingPlaylist.matches(loadedPlaylist)) {
						return;
					}
					// Keep the playing position when the playing playlist belongs to this activity
					int currentTrack = playingPlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSame(playingPlaylist.getItem(currentTrack),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = loadedPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// When no match is found the index stays -1, fails this check, and the loaded
					// playlist keeps its own current index.
					if (loadedPlaylist.isValidIndex(currentTrack)) {
						loadedPlaylist.setCurrentIndex(currentTrack);
					}
				}
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Empty or null messages are ignored; the shared Toast is created on first use with empty text
	 * and then re-texted for each message.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to the label used in the toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				label = getString(R.string.alarm_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Finds the time view on first use and silently does nothing when the layout has none.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * The text is stored before the view lookup so it is kept for the saved state even when the
	 * title view is missing.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist carrying only the folder, modes and owner, gives it to the manager through
	 * its static setCurrentPlaylist, and then starts the EXPAND action with the resource array ids
	 * of files, titles, descriptions and types. SAVE_AFTER_EXPANDING asks the manager to write the
	 * JSON file afterwards. The spinner stays until hideProgress runs; on failure the current list
	 * is just redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.fenvetor.missouri.Radio131479.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio131479_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this)
				.setFolder("Radio131479/radio_playlist_515082_504518_131479")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (expanded != null) {
			Radio131479_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio131479_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio131479_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio131479_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio131479_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
					"Radio131479_playlist.json");
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Falls back from this screen's playlist to the service's mode and then to SEQUENTIAL, so the
	 * shuffle toggle works before anything is loaded.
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
	 * The repeat mode handed to the service with a playlist when it connects, and to every
	 * playlist this screen loads: the one the user last chose, off until then.
	 */
	final RepeatMode getRepeatMode() {
		// valueOf throws IllegalArgumentException for a stored string that is not a RepeatMode
		// name; setRepeatMode writes mode.name() and the default is OFF.
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Stores the first visible row and its pixel top in the activity's own preferences, which are
	 * separate from the file the modes use. A list scrolled so that row 7 sits 30 pixels above the
	 * top stores 7 and -30, which refreshList hands back to setSelectionFromTop. With a playlist
	 * it also stores its player state and current index.
	 */
	private void savePreferences() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the bound service is playing a playlist that matches this screen's, which
	 * decides whether prev and next go to the service or only move the local cursor.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing until the time view has been found; otherwise it stops the ticker and forces
	 * the time visible, whatever state the ticker left it in.
	 */
	void stopTimeBlink() {
		if (refreshScheduler != null && currentTimeView != null) {
			refreshScheduler.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports a device
	 * without it.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipped when empty or equal to the no_track string,
	 * followed by the item URI when the item shows it. Without a service track it uses the local
	 * current item through buildNowPlayingText, and with no text at all it shares the theme name.
	 * The result is a plain text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		String text = shareText.length() == 0
				? getString(R.string.listening_to,
						ActionBarHelper.getThemeName(this, themeStyle))
				: shareText;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * When the menu is not built yet, the spinner is deferred through progressPending and
	 * onCreateOptionsMenu shows it once the refresh item exists.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Shown once the refresh action exists
			progressPending = true;
		}
	}

	/**
	 * Puts the seek bar back to 0 and shows "0:00", finding the seek bar first if onStop cleared
	 * it.
	 */
	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clears the flag even without a menu, so a deferred spinner is not shown later.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Only acts while the service plays this screen's playlist. The title is taken from the
	 * service only when the cached title view is null, as after playTrack or onStop. The position
	 * is formatted for the time view, with -1 or no track shown as "0:00", and while playing
	 * timeUpdater is posted one second ahead.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(timeUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is given to the manager through setCurrentPlaylist before the SAVE action
	 * starts; the manager reports PLAYLIST_SAVED or ERROR by broadcast.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.fenvetor.missouri.Radio131479.PlaylistManager.action.SAVE",
				null, this, Radio131479_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
				"Radio131479_playlist.json");
		Radio131479_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink() {
		if (refreshScheduler != null) {
			refreshScheduler.start();
		}
	}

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

	/**
	 * Play hands the playlist to the service and starts it at the current index, or 0 without a
	 * playlist. Prev and next go to the service while it plays this playlist; otherwise they only
	 * move the local cursor and redraw the list. Shuffle toggles between SEQUENTIAL and SHUFFLE,
	 * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF from the stored mode, each with
	 * a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent audioIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					audioIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					audioIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE",
							3);
					startService(audioIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent audioIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(audioIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent audioIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(audioIntent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist has already checked audioService for null, so the service
				// actions here can be read without another check.
				if (isPlayingPlaylist()) {
					Intent audioIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(audioIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter baseAdapter = (BaseAdapter) this
								.getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent audioIntent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(audioIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter baseAdapter = (BaseAdapter) this
								.getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				switch (getRepeatMode()) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * Context menu items carry the adapter row as their item id and the action as their group id,
	 * so the playlist index is listOffset plus the id. Unknown groups go to super and return at
	 * once, while every known group returns true even when its guard stops the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean handled;
		int itemId = aItem.getItemId();
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (aItem.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneAllowed) {
					setSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (notificationAllowed) {
					setSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (alarmAllowed) {
					setSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share track
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String shareText = buildNowPlayingText(item);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getThemeName(Radio131479.this,
												themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(
									Radio131479.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio131479.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6: // Track info
				// Only records the item and shows the progress dialog; onPrepareDialog for dialog
				// 3 starts the fetch.
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						item.getType().isLive();
						pendingItem = item;
						showDialog(3);
					}
				}
				break;
			// Downloads skip live and non-downloadable items; without a bound cache service the
			// download is started by intent instead. The two download groups differ only in the
			// last download argument and the AUTOPLAY extra, true here and false in the next.
			case 11: // Download and play
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isDownloadable() && !item.getType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
							intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isDownloadable() && !item.getType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
							intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start the chosen track.
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pause and stop act only when the row is the service's current track in this
			// playlist; autoplay is switched off before the intent.
			case 16: // Pause the current track
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case 17: // Stop the current track
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			// Progress is reset to 0 in the cache either way, and for the current track the
			// service's position is reset too; the list is redrawn only when something changed.
			case 18: // Release the player if this track is current, then remove it from the cache
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes through the bound cache service when there is one, otherwise by a DELETE
			// intent.
			case 19: // Delete cached copy
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item.getUri());
						} else {
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(aItem);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(aItem);
		}
		return handled;
	}

	/**
	 * Builds the layout and controls, applies the theme, restores the saved dialog and progress
	 * state, then chooses how the playlist arrives. If the manager is idle, an expandable playlist
	 * is loaded from the manager and any other one is built from resources and shown at once. If
	 * the manager is busy, only the flags are set and a spinner shown while it expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With -1 the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// ColorParser may throw IllegalArgumentException; the title then keeps the
					// layout's own colour.
					try {
						titleView.setTextColor(ColorParser
								.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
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

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, styleProvider.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState
					.getString("LastBad7Html");
			String test = "got mLastBad7Html: " + lastBad7Html;

			// A track info request that was pending needs to be made again
			pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may auto-play the first track in refreshList.
		initialLoad = savedInstanceState == null;

		// Load the playlist unless the playlist manager is already working on it
		if (!Radio131479_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio131479_track_types,
					R.array.Radio131479_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day (86,400,000 ms) normally; 0 when a track info dialog or request is being
				// restored.
				long maxAgeMillis = !showingTrackInfo
						&& !(pendingItem != null)
								? 86400000L
								: 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				// Build the playlist directly and show it
				playlist = new PlaylistExpander(this)
						.setFolder("Radio131479/radio_playlist_515082_504518_131479")
						.setResources(
								this,
								R.array.Radio131479_track_files,
								R.array.Radio131479_track_titles,
								R.array.Radio131479_track_descriptions,
								R.array.Radio131479_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// After recreation the saved state already holds these flags, so they are worked out
			// again only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio131479_track_types,
						R.array.Radio131479_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio131479_PlaylistManager
					.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds actions for the long-pressed row, using the row as the item id and the action as the
	 * group id, which onContextItemSelected reverses. The menu info must be an
	 * AdapterContextMenuInfo, which holds for the list registered in onCreate. Track info is
	 * offered only for a real item, and ringtone only on devices with telephony, matching the
	 * check in setSound.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		final int position = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed) {
					if (hasTelephony()) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationAllowed) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 3 is the indeterminate progress shown while info loads and can be cancelled through
	 * CancelTaskListener; dialog 2 is the info dialog, whose view is kept in trackInfoView; dialog
	 * 0 comes from DialogFactory. The platform builds each id once and calls onPrepareDialog
	 * before every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 3 : {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}
			case 2 : {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new DismissClickListener(this))
						.setOnCancelListener(new DismissCancelListener(this))
						.create();
				// Set contents later in onPrepareDialog
				break;
			}
			case 0 : {
				dialog = DialogFactory.create(this);
				break;
			}
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Keeps the share item with a ShareActionProvider only when sharing is enabled, then appends
	 * the default menu. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * deferred by showProgress is shown here now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Locate MenuItem with ShareActionProvider
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// Fetch and store ShareActionProvider
				ShareActionProvider mShareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (mShareActionProvider != null) {
					// Set share history file and intent
					mShareActionProvider.setHistoryFileName("share_history.xml");
					mShareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task and drops the service reference; unbinding and receiver removal
	 * happen in onStop. Clearing the frosting view's drawables lets them be released with the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int itemIndex = position + listOffset;
		// Negative indices are skipped, and super still runs either way.
		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh stores the scroll position before expanding again, so refreshList can restore it
	 * later. The repeat items need a playlist to count as handled. Items left unhandled go to
	 * ActionBarHelper, then to super; handled stays false for the shuffle items, so they are also
	 * passed on after the mode change.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean handled = false;
		switch (aItem.getItemId()) {
			case R.id.refresh : {
				savePreferences();
				expandPlaylist();

				handled = true;
				break;
			}
			case R.id.shuffle_mode_on : {
				setPlaylistMode(PlaylistMode.SHUFFLE,null);
				break;
			}
			case R.id.shuffle_mode_off : {
				setPlaylistMode(PlaylistMode.SEQUENTIAL,null);
				break;
			}
			case R.id.repeat_mode_off : {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF,null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single : {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK,null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all : {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS,null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track : {
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.stop : {
				if (audioService != null) {
					Intent audioIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(audioIntent);
				}
				handled = true;
				break;
			}
			case R.id.share: {
				startActivity(buildShareIntent());

				handled = true;
				break;
			}
		}
		if (!handled && ActionBarHelper.handleOptionsItem(this, aItem)) {
			handled = true;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(aItem);
		}
		return handled;
	}

	/**
	 * Saves the scroll position and current track each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		savePreferences();

		retainingConfig = false;
	}

	/**
	 * For dialog 2, each section is shown only when its text is non-empty, and a missing title
	 * shows track_has_no_title; the description's scroll is posted so it applies after layout. For
	 * dialog 3 the fetch depends on the item: live items fetch stream metadata unless isNewHtml
	 * says no, assets are opened from the playlist folder, and other items are read by URI.
	 * Without a pending item an error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int aDialogId, Dialog aDialog) {
		super.onPrepareDialog(aDialogId, aDialog);
		if (aDialogId == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(
									this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (aDialogId == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLive()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						TrackListenerImpl listener = new TrackListenerImpl(this, item);
						MetadataFetchTask fetch = new MetadataFetchTask(listener);
						pendingTask = fetch;
						fetch.execute(item.getUri());
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					// Load local data
					pendingItem = item;
					InfoListenerImpl listener = new InfoListenerImpl(this, item);
					if (item.isAsset()) {
						AssetInfoTask fetch = new AssetInfoTask(listener);
						pendingTask = fetch;
						try {
							String fileName = item.getUri();
							// With folder "F" and URI "song.mp3" the asset path is "F/song.mp3"; a
							// null or empty folder leaves the URI as it is.
							String folder = playlist != null ? playlist.getFolder() : "Radio131479/radio_playlist_515082_504518_131479";
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							fetch.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new LoadTrackRunnable(this,item));
							}
						}
					} else {
						FileInfoTask fetch = new FileInfoTask(listener);
						pendingTask = fetch;
						fetch.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new ShowTrackErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, a status of EXPANDED expands again and SAVED reloads with a
	 * one-day maximum age; any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131479_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is only kept here and applied in onResume, after the adapter may have
		// been reinstalled.
		super.onRestoreInstanceState(savedInstanceState);

		// Restore the list view state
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

	/**
	 * Sets the flag that onPause clears again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The scroll offset is
	 * written only while the info dialog is shown, and onCreate then reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list view state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// A pending track info request is made again after restoring
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService once with the START action, unless already bound or a bind is under
	 * way. Each receiver is registered only when its field is null, so a second onStart without
	 * onStop does not register it twice. The seek bar is found again because onStop cleared it,
	 * and then the now-playing display is brought up to date.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service if it is not bound yet.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent audioIntent = new Intent(
					"com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE",
					3);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for broadcasts from the audio service
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction(
					"com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
					"com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			filter.addAction(
					"com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio131479AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio131479SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.fenvetor.missouri.Radio131479.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio131479PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, unbinds from
	 * the service when bound, unregisters the receivers and drops cached views so the next onStart
	 * finds them again. Any spinner is removed and the tracker is told last.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Radio131479_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			// bindRequested is reset along with serviceBound, so the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
