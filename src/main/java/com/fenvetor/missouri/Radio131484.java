/*
 * An Android list activity that shows one radio playlist and drives playback through a bound audio
 * service, with an audio cache service for downloads and stored progress. The playlist is either
 * built at once from resource arrays or, when those resources make it expandable, loaded, expanded
 * and saved as a JSON file by a playlist manager service. That service is reached through intents
 * and reports back to receivers registered in onStart. Binding and receiver registration start in
 * onStart and are undone in onStop. Track details take two dialogs: id 3 shows progress while a
 * metadata task runs, and id 2 renders the trackInfo fields. Those fields, the pending request and
 * the list position survive recreation through the saved-instance bundle and preferences.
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
import android.graphics.Color;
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
 * One onClick handler, switching on view id, serves the transport buttons and indicators. Several
 * helper objects are built with a reference to this activity: the two service connections, three
 * broadcast receivers and the runnables posted for metadata, scrolling and progress.
 */
public class Radio131484 extends SherlockListActivity implements View.OnClickListener {

	////////////////////////////////////////////////////////////////
	//
	// Member variables
	//
	////////////////////////////////////////////////////////////////
	
	private static boolean loggingEnabled = true;

	/**
	 * Static, so all instances of the activity share one styler; onCreate asks it for the "list"
	 * style.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();
	
	/**
	 * Color.WHITE marks "not chosen yet": onCreate replaces it with the theme id from
	 * ActionBarHelper. onStart reuses the value to theme the action bar, and the share texts use
	 * it for the fallback theme name.
	 */
	int actionBarColor = Color.WHITE;
	/**
	 * Overwritten in onStart from PodcastPreferences each time the activity becomes visible.
	 */
	private PlayerType audioSource = PlayerType.STREAM;

	/**
	 * Created lazily by showToast and reused, so each later message only changes the text of the
	 * same instance.
	 */
	private Toast toast = null;
	/**
	 * Holds the refresh item only while needRefreshAction keeps it in the menu. While it is null,
	 * showRefreshProgress can only set progressPending and wait for onCreateOptionsMenu.
	 */
	private MenuItem refreshMenuItem;

	AudioService audioService;
	private Radio131484AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	/**
	 * bindRequested is set before each bindService call, so onStart does not bind a second time
	 * while a bind is in flight. onStop clears it together with bindingActive, and only when
	 * bindingActive was true.
	 */
	boolean cacheBindingActive;
	boolean bindingActive = false;
	private boolean bindRequested = false;

	private Radio131484SetRingtoneReceiver setRingtoneReceiver;
	private Radio131484PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Each flag gates both the entry added in onCreateContextMenu and its handling in
	 * onContextItemSelected. As initialised, only share (and track info, which has no flag) can
	 * appear in the menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	boolean headerVisible = false;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Created during construction on the main thread, so runnables posted to it from metadata task
	 * callbacks run where views may be touched.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Display rotation read in onCreate; -1 until a display is found.
	 */
	private int displayRotation = -1;

	private View trackInfoView;

	/**
	 * Restored from the bundle. It decides whether onPrepareDialog fills dialog 2 and, with
	 * pendingInfoItem, which maximum age onCreate passes to the playlist load.
	 */
	boolean showingTrackInfo;

	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The item whose details are being fetched. It is saved as "GettingTrackInfo" while non-null,
	 * and when it comes back in onCreate the playlist load uses a maximum age of 0.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Task that fetches details for pendingInfoItem; onDestroy cancels it with interruption.
	 */
	MetadataTask metadataTask;
	/**
	 * Volatile so a value written on another thread is seen by isNewHtml on the main thread. It is
	 * saved under "LastBad7Html".
	 */
	volatile String lastBadHtml;

	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheStateRefreshTask cacheStateRefreshTask;
	CacheStateRefreshTask loaderTask;

	/**
	 * True when refresh progress was asked for before the refresh menu item existed. It is saved
	 * in the bundle and replayed by onCreateOptionsMenu.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; set only for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	/**
	 * ListView scroll state handed from onRestoreInstanceState to onResume, then cleared so it is
	 * applied once.
	 */
	private Parcelable listState;

	Playlist playlist;
	/**
	 * True only when onCreate ran without saved state; updateList uses it once to decide whether
	 * to start track 0.
	 */
	boolean firstLoad;

	/**
	 * Added to every list row position to get a playlist index, in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected. At 0 a row position is its playlist index.
	 */
	private int listOffset;

	private boolean playlistIsExpandable;

	private boolean showShareAction = false;

	/**
	 * Cached title view; playTrack and onStop set it to null, and updateNowPlaying rewrites the
	 * title only while it is null.
	 */
	private TextView trackTitleView;

	/**
	 * Service connection
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection131484(this);

	/**
	 * Audio cache service connection
	 */
	private ServiceConnection cacheConnection = new PlayerCacheConnection131484(this);

	/**
	 * Builds the "listening to" line for one item and passes the inner text through the
	 * listening_to format string. With a title, any non-empty year, artist and album follow in
	 * parentheses, in that order and joined by commas. For example, title "Song", year "1999", no
	 * artist and album "Live" gives "Song (1999, Live)". A null item formats an empty inner text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			// With no title the URI stands alone: year, artist, album and the showsUri suffix are
			// not used in this branch.
			if (nowPlaying == null || nowPlaying.length() <= 0) {
				nowPlaying = item.getUri();
				if (nowPlaying != null && nowPlaying.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			} else {
				String releaseDate = item.getYear();
				String artistName = item.getArtist();
				String albumName = item.getAlbum();
				boolean hasReleaseDate = releaseDate != null && releaseDate.length() > 0;
				boolean hasArtistName = artistName != null && artistName.length() > 0;
				boolean hasAlbumName = albumName != null && albumName.length() > 0;
				if (hasReleaseDate || hasArtistName || hasAlbumName) {
					nowPlaying += " (";
					if (hasReleaseDate) {
						nowPlaying += releaseDate;
						if (hasArtistName) {
							nowPlaying += ", " + artistName;
						}
						if (hasAlbumName) {
							nowPlaying += ", " + albumName;
						}
					} else {
						if (hasArtistName) {
							nowPlaying += artistName;
							if (hasAlbumName) {
								nowPlaying += ", " + albumName;
							}
						} else {
							if (hasAlbumName) {
								nowPlaying += albumName;
							}
						}
					}
					nowPlaying += ")";
				}
				// Items flagged to show their URI get it appended after one space, for example
				// "Song (1999) " followed by the URI.
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks run in order, and the first failure shows its own toast: external storage is mounted,
	 * a playlist exists, the position is a valid index, the item is not live, and for
	 * TYPE_RINGTONE the device has phone hardware. Only then does SetRingtoneService receive the
	 * item, the playlist folder and the type. type must be one of the three RingtoneManager
	 * constants, or getRingtoneTypeName throws on the failure paths.
	 */
	private void setRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the JSON playlist file, passing maxAge in
	 * milliseconds. onCreate and onRestart pass 86400000 (24 hours); onCreate passes 0 when track
	 * info was showing or pending.
	 */
	private void loadPlaylistWithMaxAge(long maxAge) {
		Intent i = new Intent("com.fenvetor.missouri.Radio131484.PlaylistManager.action.LOAD", null, this, Radio131484_PlaylistManager.class);
		i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131484_playlist.json");
		i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}

	/**
	 * Hands a newly loaded playlist to the bound service and carries over the service's position.
	 * The index is carried only when the service holds a different object that matches the new
	 * playlist. If that match fails, the method returns before any hand-over. The player state is
	 * copied whenever the service has a playlist. Nothing happens without a service or a new
	 * playlist.
	 */
	void migrateRuntimeState(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				if (!currentPlaylist.isSameAs(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's own index is kept when the item at it is still the service's
					// current item. Otherwise the current item is searched in the new playlist,
					// first as an item and then by URI. For example, a track that moved from index
					// 4 to 6 ends up at 6.
					int currentTrackIndex = currentPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1, or one outside the new playlist, leaves the new playlist's
					// own current index unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// setPlaylist alone is not enough; refresh follows it here, as it does at every
			// other hand-over in this class.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Creates the adapter on the first call and later only swaps its playlist. It then scrolls to
	 * the row and pixel offset saved by saveListPosition, or to 0,0 when nothing was saved. A null
	 * listView does nothing.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Radio131484.this, playlist, R.layout.audio_list_row_radio131484));
			} else {
				PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int lastIndex = prefs.getInt("listIndex", 0);
				int lastTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastIndex, lastTop);
			}
			if (firstLoad && playlist != null && audioService != null) {
				boolean playerInUse = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||. An idle service starts track 0 in every case;
				// a paused one starts it only when the service is not already on
				// this playlist.
				if (audioService.isIdle() || audioService.isPaused() && !playerInUse) {
					playTrack(0);
				}
				// Cleared after the first check once a playlist and service are both present, so
				// later refreshes never start playback by themselves.
				firstLoad = false;
			}
		}
	}

	/**
	 * False for a null URI or one equal to lastBadHtml. onPrepareDialog then skips the network
	 * fetch and shows empty metadata.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Clears the task and the pending item before posting, so a bundle saved from now on no longer
	 * records a request in progress. Posting through mainHandler runs the display work on the main
	 * thread, whatever thread calls this.
	 */
	void showTrackMetadata(final AudioItem item, final StreamMetadata metadata) {
		metadataTask = null;
		pendingInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackLoadRunnable131484(this, item, metadata));
		}
	}

	/**
	 * Fills the dialog 2 fields from an item and optional stream metadata; a null metadata, or the
	 * one returned by StreamMetadata.empty(), gives only the item's title. When a song title is
	 * known it follows the item title after two line separators, for example "Station", blank
	 * line, "Song". The Shoutcast text has five lines: status, current and unique listeners, peak,
	 * maximum and bitrate. Artist, album and year are always cleared, and the description comes
	 * from the item.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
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
	 * Applies the mode to this activity's playlist and to the service's playlist, which may be the
	 * same object. It stores the mode name under PLAYLIST_MODE in the shared "AudioActivity"
	 * preferences. Menu items pass null for a silent change; the shuffle indicator passes a
	 * message to toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist currentPlaylist;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		} else {
			currentPlaylist = null;
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on the service and the local playlist and stores it under REPEAT_MODE.
	 * getRepeatMode reads that stored value back, so the indicator cycle in onClick steps from
	 * what was last saved.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows only when active is true and the service holds this activity's playlist; play
	 * shows in every other case, so exactly one of the two found buttons is visible. Buttons are
	 * looked up lazily because the header is inflated from a stub.
	 */
	void updatePlayPauseButtons(boolean active) {
		boolean playing = active && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Marks the index current, then reads the item through the list adapter, so an adapter must
	 * already be set. With a bound service, the playlist goes to the service (refresh follows,
	 * autoplay off) and a play intent carries TRACK_INDEX. Without an active binding, the same
	 * intent is used to bind; otherwise the now-playing views update at once. trackTitleView is
	 * cleared so the next updateNowPlaying writes the new title.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPlayAction(), null, Radio131484.this, audioService.getClass());
				i.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
				startService(i);
				trackTitleView = null;
				if (!bindingActive) {
					bindRequested = true;
					bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps that URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Null or empty messages are ignored.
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
	 * Looks the view up lazily and does nothing if the layout has no time view.
	 */
	void setCurrentTime(final String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Last title shown, saved as "StatusText" and re-applied in onCreate, so a recreated activity
	 * shows it before the service reports.
	 */
	String statusText;

	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a template playlist with the fixed asset folder, automatic load mode, the current
	 * playlist mode, repeat OFF and this class as owner. It passes the template through the
	 * manager's static setCurrentPlaylist before the EXPAND intent, which carries the four
	 * resource array ids and the file name and asks for a save afterwards. Refresh progress shows
	 * until the manager reports. If the build fails, the current list is redrawn after a toast.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.fenvetor.missouri.Radio131484.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio131484_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setFolder("Radio131484/radio_playlist_515082_504518_131484").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio131484_PlaylistManager.setCurrentPlaylist(playlist);
			i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131484_track_files);
			i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131484_track_titles);
			i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131484_track_descriptions);
			i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131484_track_types);
			i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131484_playlist.json");
			i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * The saved repeat mode, which a bound service and every loaded or expanded playlist take;
	 * OFF until one is chosen.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Resolution order: this activity's playlist, then the bound service, then SEQUENTIAL when
	 * neither exists.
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
	 * Stores the first visible row and its top offset in pixels, which is negative when the row is
	 * partly scrolled off. For example, row 12 shifted up by 30 px saves listIndex 12 and listTop
	 * -30, and updateList restores them through setSelectionFromTop(12, -30). With a playlist, the
	 * player state and current index are stored too.
	 */
	private void saveListPosition() {
		int lastIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int lastTop = (firstRow == null ? 0 : firstRow.getTop());
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", lastIndex);
				editor.putInt("listTop", lastTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when a service is bound and its playlist matches this activity's playlist. Several
	 * controls use it to choose between sending service intents and changing the local playlist.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports false.
	 */
	private boolean isCellularPhone() {
		TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it is empty or equals the no_track string,
	 * and adds the item's URI when the item shows it. Without a service track, it uses the local
	 * playlist's current item. If the text is still empty, the theme name fills the listening_to
	 * format.
	 */
	private Intent createShareIntent() {
		String trackName;
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, actionBarColor));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * If the menu item does not exist yet, the request is remembered in progressPending;
	 * onCreateOptionsMenu calls this method again once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also drops any deferred request, so progress asked for before the menu was built is not
	 * shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Runs only when the service holds this activity's playlist. A position of -1, or no track at
	 * all, shows "0:00". While playing, it reposts nowPlayingUpdater one second later on the time
	 * view, so the display keeps ticking only if that view was found.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentMsec = audioService.getPosition();
				if (currentMsec != -1) {
					setCurrentTime(TimeFormatter.format(currentMsec));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(nowPlayingUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Ticker and updater are built with this activity; updateNowPlaying schedules
	 * nowPlayingUpdater.
	 */
	ProgressTicker nowPlayingTicker = new ProgressTicker(new BlinkRunnable131484(this));

	Runnable nowPlayingUpdater = new ProgressRunnable131484(this);

	/**
	 * The playlist goes through the manager's static setCurrentPlaylist before the SAVE intent is
	 * sent, which is the same hand-off expandPlaylist uses.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.fenvetor.missouri.Radio131484.PlaylistManager.action.SAVE", null, this, Radio131484_PlaylistManager.class);
		i.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131484_playlist.json");
		Radio131484_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityTracker is told before super, which may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The menu item id holds the adapter row position that onCreateContextMenu passed to menu.add,
	 * and listOffset turns it back into a playlist index. The group id picks the action. Any group
	 * listed in the switch counts as handled even when its checks stop it, and unknown groups
	 * return what super returns.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		if (position != -1) {
			position = listOffset + position;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareAllowed) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String shareText = buildNowPlayingText(selectedItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getThemeName(Radio131484.this, actionBarColor));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				// Records the item and opens dialog 3; onPrepareDialog for id 3 starts the
				// matching metadata task.
				case 6:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							item2.getType().isLive();
							pendingInfoItem = item2;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 differ only in the autoplay flag (true and false). They act
				// only on downloadable, non-live items, calling the bound cache service or, when
				// unbound, starting it with a DOWNLOAD intent.
				case 11:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, true);
							} else {
								Intent i = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.fenvetor.missouri.extra.FROM_URI", selectedItem.getUri());
								i.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(), false, false);
							} else {
								Intent i = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.fenvetor.missouri.extra.FROM_URI", selectedItem.getUri());
								i.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Pause (16), stop (17) and reset (18) affect playback only when the row is the
				// current track of the playlist the service is playing. playingTrack is declared
				// here and reused by the later cases through the shared switch scope.
				case 16:
					boolean playingTrack = false;
					if (audioService != null && playlist != null) {
						playingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (playingTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, Radio131484.this, audioService.getClass()));
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						playingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (playingTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, Radio131484.this, audioService.getClass()));
						}
					}
					break;
				// Resets stored progress to 0 for the row's URI, and for the playing track also
				// resets the service position. The list is redrawn only if something changed.
				case 18:
					if (audioService != null && playlist != null) {
						playingTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						boolean updated = false;
						if (playingTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							}
							updated = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
								updated = true;
							}
						}
						if (updated) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached copy through the bound cache service, or with a DELETE intent
				// when it is not bound.
				case 19:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(selectedItem.getUri());
							} else {
								Intent i = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.fenvetor.missouri.extra.FROM_URI", selectedItem.getUri());
								startService(i);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		return handled || super.onContextItemSelected(item);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate header stub
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View header = stub.inflate();
			if (header == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) header.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A colour that fails to parse is ignored and the layout's own colour
						// stays.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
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

		// Replaces the white sentinel only once, so a colour set before this point is kept.
		if (actionBarColor == Color.WHITE) {
			actionBarColor = ActionBarHelper.getThemeId(this);
		}

		// Get the actionbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarColor);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value with alpha 0x7f, so the frosting lets roughly half of the background show
			// through.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean shouldRefresh = false;
		// Restores the track info state, the pending request, the title and the menu flags written
		// by onSaveInstanceState. A restored pending item forces a fresh playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String debugMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) {
				shouldRefresh = true;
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
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		firstLoad = savedInstanceState == null;
		// While the manager is still loading or expanding, no second load is started.
		// Expandability is computed only on a fresh start, and progress shows only for an
		// expansion.
		if (Radio131484_PlaylistManager.isLoadingOrExpanding(Radio131484.this)) {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio131484_track_types, R.array.Radio131484_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio131484_PlaylistManager.isExpanding(Radio131484.this)) {
				showRefreshProgress();
			}
		} else {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio131484_track_types, R.array.Radio131484_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Normal start: 86400000 ms, which is 24 hours. If track info was showing or
				// pending: 0.
				loadPlaylistWithMaxAge(!showingTrackInfo && !shouldRefresh ? 86400000L : 0L);
			} else {
				// Non-expandable playlists are built at once from the four resource arrays and
				// shown without the manager service.
				playlist = new PlaylistExpander(this).setFolder("Radio131484/radio_playlist_515082_504518_131484").setResources(this, R.array.Radio131484_track_files,
						R.array.Radio131484_track_titles, R.array.Radio131484_track_descriptions, R.array.Radio131484_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.apply(this);

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		AudioItem selectedItem = null;
		if (playlist != null && playlist.isValidIndex(position)) {
			selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isCellularPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener131484(this))
						.setOnCancelListener(new DialogCancelListener131484(this)).create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogCancelTaskListener131484(this));
				dialog = pd;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels the metadata task, drops the service reference and clears the background
		// drawables.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index from a negative offset is skipped; super runs in every case.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				AudioService service = audioService;
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, Radio131484.this, service.getClass()));
				}
				handled = true;
				break;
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
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService2 = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Items not handled here go to ActionBarHelper first, then to super.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// The list position and player state are saved on every pause, so updateList can restore
		// them on any later load.
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Vertical scroll of the description, saved only while dialog 2 is showing and restored under
	 * "TrackInfoScrollY".
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posted so it runs after the new text is laid out.
						ScrollView descriptionScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (descriptionScrollView != null) {
							descriptionScrollView.post(new ScrollRunnable131484(this, descriptionScrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingInfoItem;
			if (item != null) {
				// A live item whose URI fails isNewHtml gets empty metadata at once instead of a
				// network fetch.
				if (item.getType().isLive()) {
					if (isNewHtml(item.getUri())) {
						pendingInfoItem = item;
						PlayerResolveListener131484 listener = new PlayerResolveListener131484(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						metadataTask = task;
						task.execute(item.getUri());
					} else {
						showTrackMetadata(item, StreamMetadata.empty());
					}
				} else {
					pendingInfoItem = item;
					final PlayerMetadataCallback131484 listener = new PlayerMetadataCallback131484(this, item);
					if (item.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(listener);
						metadataTask = assetTask;
						try {
							String path = item.getUri();
							// Asset paths are relative to the playlist folder when one is set.
							// Until the playlist is loaded, the folder it is built with is used.
							String folder = playlist != null ? playlist.getFolder() : "Radio131484/radio_playlist_515082_504518_131484";
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							// For example, folder
							// "Radio131484/radio_playlist_515082_504518_131484" and URI "a.mp3"
							// open "Radio131484/radio_playlist_515082_504518_131484/a.mp3". If the
							// asset fails to open, the state is cleared and the item is shown
							// without metadata.
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ShowMetadataRunnable131484(this, item));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(listener);
						metadataTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, the dialog is answered through ToastTrackErrorRunnable131484 on the main
				// thread.
				if (mainHandler != null) {
					mainHandler.post(new ToastTrackErrorRunnable131484(this));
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
		// Only expandable playlists react. A stored EXPANDED status triggers a new expansion and
		// SAVED triggers a reload with a 24-hour maximum age. Other statuses do nothing.
		if (playlistIsExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131484_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylistWithMaxAge(86400000L);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it, after the list has been rebuilt.
		listState = state.getParcelable("listState");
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
		// Marks a configuration change in progress; the next onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves list scroll, the pending info item (only when set), track info text and menu
		// flags, the keys onCreate reads back. The scroll offset is read only while dialog 2 is
		// showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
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
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binding and each receiver are set up only when not already active; a null receiver field
		// means it is unregistered, and onStop restores that state. The START intent carries
		// player type 3, the same value the play button sends.
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), actionBarColor);
		audioSource = PodcastPreferences.getDefaultPlayMode(this);
		if (!bindingActive && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio131484AudioServiceReceiver(Radio131484.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio131484SetRingtoneReceiver(Radio131484.this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fenvetor.missouri.Radio131484.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio131484PlaylistManagerReceiver(Radio131484.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Looked up on each start because onStop sets it to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable) {
			if (!Radio131484_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheStateRefreshTask != null) {
			cacheStateRefreshTask.cancel(true);
			cacheStateRefreshTask = null;
		}
		if (bindingActive) {
			unbindService(audioConnection);
			bindingActive = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	public void onClick(View v) {
		Intent i;
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
						i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						i.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						i.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
						startService(i);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.prev:
					if (isPlaylistActive()) {
						startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
					} else {
						if (playlist != null) {
							playlist.previous();
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.next:
					if (isPlaylistActive()) {
						startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
					} else {
						if (playlist != null) {
							playlist.next(AdvanceReason.MANUAL);
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.indicator_shuffle_box:
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					RepeatMode currentMode = getRepeatMode();
					switch (currentMode) {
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
					break;
			}
		}
	}
}
