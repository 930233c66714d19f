/*
 * Shows a playlist of radio streams as a list with play, pause and stop controls, and forwards
 * user actions to a bound AudioService as start intents. The playlist is either built straight
 * from four resource arrays or, when those arrays say it is expandable, loaded, expanded and saved
 * by Radio131504_PlaylistManager. The manager's results come back as broadcasts to a receiver that
 * onStart registers and onStop removes. The service binding follows the same onStart/onStop cycle,
 * so most methods check audioService for null because the connection may not have arrived yet.
 * Track info is fetched by a loader task that onPrepareDialog starts for the progress dialog;
 * setTrackInfo fills the trackInfo fields, which onPrepareDialog later copies into the info
 * dialog's rows, and those fields are kept in the saved instance state across recreation.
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
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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
 * Deprecation warnings are suppressed because the class relies on showDialog with
 * onCreateDialog/onPrepareDialog, onRetainNonConfigurationInstance, setBackgroundDrawable and
 * Display access through WindowManager.getDefaultDisplay.
 */
@SuppressWarnings("deprecation")
public class Radio131504 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The load, expand and save requests all send this same file name, so whatever is expanded and
	 * saved is what the next load reads back.
	 */
	private final static String PLAYLIST_FILENAME = "Radio131504_playlist.json"; //$NON-NLS-1$
	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreate;
	 * GETTING_TRACK_INFO holds the AudioItem whose info was still being requested, and its
	 * presence makes onCreate treat the track info dialog as open.
	 */
	private final static String LAST_BAD7_HTML = "LastBad7Html"; //$NON-NLS-1$
	private final static String GETTING_TRACK_INFO = "GettingTrackInfo"; //$NON-NLS-1$
	private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo"; //$NON-NLS-1$
	private final static String TRACK_INFO_TITLE = "TrackInfoTitle"; //$NON-NLS-1$
	private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum"; //$NON-NLS-1$
	private final static String TRACK_INFO_ARTIST = "TrackInfoArtist"; //$NON-NLS-1$
	private final static String TRACK_INFO_YEAR = "TrackInfoYear"; //$NON-NLS-1$
	private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast"; //$NON-NLS-1$
	private final static String TRACK_INFO_DESC = "TrackInfoDescription"; //$NON-NLS-1$
	private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY"; //$NON-NLS-1$
	private final static String STATUS_TEXT = "StatusText"; //$NON-NLS-1$
	private final static String PROGRESS_PENDING = "StartProgressWhenActionReady"; //$NON-NLS-1$
	private final static String REFRESH_AVAILABLE = "NeedRefreshAction"; //$NON-NLS-1$
	private final static String PL_IS_EXPANDABLE = "PlaylistIsExpandable"; //$NON-NLS-1$
	
	/**
	 * Context menu group ids: onCreateContextMenu adds items using the adapter position as the
	 * item id, and onContextItemSelected switches on the group to choose the action; only the
	 * track info, ringtone, notification, alarm and share groups are added by onCreateContextMenu.
	 */
	private final static int GROUP_RINGTONE = 1;
	private final static int GROUP_NOTIFICATION_SOUND = 2;
	private final static int GROUP_ALARM_SOUND = 3;
	private final static int GROUP_SHARE = 4;
	private final static int GROUP_TRACK_INFO = 6;
	private final static int GROUP_DOWNLOAD_AND_PLAY = 11;
	private final static int GROUP_DOWNLOAD = 12;
	private final static int GROUP_CANCEL_DOWNLOAD = 13;
	private final static int GROUP_PLAY = 14;
	private final static int GROUP_DOWNLOAD_2 = 15;
	private final static int GROUP_PAUSE = 16;
	private final static int GROUP_STOP = 17;
	private final static int GROUP_RESET_DOWNLOAD = 18;
	private final static int GROUP_DELETE = 19;
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog once, and onPrepareDialog runs
	 * on every showing to refresh its content or start a fetch.
	 */
	private final static int DIALOG_ERROR = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * 24 × 60 × 60 × 1000 = 86400000 milliseconds, passed as the maximum age with a playlist load
	 * request from onCreate and onRestart.
	 */
	private final static long MAX_PLAYLIST_AGE = 86400000L; // 24 hour

	private static boolean sFirstRun = true;
	/**
	 * Static so every instance of the activity shares one styler; onCreate asks it for the "list"
	 * style when setting up the action bar.
	 */
	private static ActionBarStyler sThemeHelper = new ActionBarStyler();
	
	private Radio131504PlaylistManagerReceiver playlistManagerReceiver;
	private PlaylistLoadTask131504 infoTask;
	/**
	 * Inflated view of the track info dialog, kept by onCreateDialog so onPrepareDialog and
	 * onSaveInstanceState can find its text rows and scroll view.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog, captured in onSaveInstanceState only while
	 * the dialog is showing and restored in onCreate with 0 as the default.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; it is non-null from the context menu choice until
	 * showItemMetadata or an error clears it, and it is saved in the Bundle so a recreated
	 * activity knows a request was in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * Currently running info or metadata loader; onDestroy cancels it, and showItemMetadata clears
	 * it once a result arrives.
	 */
	MetadataTask loaderTask;
	/**
	 * Compared with a live item's URI in isDifferentFromLast; when they are equal, the track info
	 * request skips the network fetch and shows empty metadata. The value is carried across
	 * recreation in the saved state.
	 */
	volatile String lastTrackHtml;
	private boolean playlistExpandable;
	/**
	 * True only when onCreate ran without saved state; updateListView uses it to auto-play once
	 * and then clears it.
	 */
	boolean firstLoad;
	private boolean retainingConfig;
	/**
	 * List scroll state captured in onSaveInstanceState and onRestoreInstanceState, applied in
	 * onResume and then nulled so it is restored only once.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item, or null before the options menu exists or when refresh was removed from
	 * it; showRefreshProgress puts its spinner on this item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress made before refreshMenuItem existed;
	 * onCreateOptionsMenu replays it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists and kept in the saved state.
	 */
	private boolean refreshAvailable;
	/**
	 * True while the track info dialog content should be shown; onPrepareDialog returns early
	 * without it, and onCreate uses it to choose a zero maximum age when reloading.
	 */
	boolean showingTrackInfo;
	/**
	 * Offset added to list positions to get playlist indices in the click and context menu
	 * handlers; nothing shown here assigns it, so list positions and playlist indices are equal.
	 */
	private int indexOffset;
	Playlist playlist;
	PlaylistLoadTask131504 playlistInfo;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	AudioService audioService;
	private Radio131504AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio131504SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate replaces it with ActionBarHelper's
	 * theme id, which the share fallback text and onStart also use.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Set when bindService is issued, so onStart and playTrackAt do not bind again while the first
	 * connection is pending; onStop clears it together with serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * With these starting values the context menu offers only track info and share, and
	 * onCreateOptionsMenu removes the share action provider item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean autoPlayRequested = false;
	/**
	 * Created with the activity on the main thread, so Runnables posted here by showItemMetadata
	 * and onPrepareDialog run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Each connection and callback holds this activity so it can set audioService,
	 * audioCacheService and the bound flags when the service connects.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection131504(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection131504(this);
	ProgressTicker progressTicker = new ProgressTicker(new ProgressTickerListener131504(this));
	Runnable progressUpdater = new ProgressUpdater131504(this);
	
	
	/**
	 * Fixed answers for this player: it has no seek bar, it is a radio, it shows now-playing text
	 * and it does not use the audio cache.
	 */
	static boolean hasSeekBar() {
		return false;
	}
	
	
	static boolean isRadio() {
		return true;
	}
	
	
	static boolean showsNowPlayingText() {
		return true;
	}
	
	
	static boolean usesAudioCache() {
		return false;
	}
	
	
	/**
	 * Asks the playlist manager service to load the stored playlist file, passing the file name
	 * and the age limit in milliseconds; the outcome arrives as one of the PlaylistManager
	 * broadcasts registered in onStart.
	 */
	private void loadPlaylist(long maxPlaylistAge) {
		Intent intent = new Intent("com.fenvetor.missouri.Radio131504.PlaylistManager.action.LOAD", null, this, //$NON-NLS-1$
				Radio131504_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME); //$NON-NLS-1$
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", //$NON-NLS-1$
				maxPlaylistAge);
		startService(intent);
	}
	
	
	/**
	 * Builds "listening to" text for an item: the title with a parenthesised artist/album/year
	 * suffix, then the URI when the item shows it. For title "Song", artist "A", no album and year
	 * "1999", the result wraps "Song (A, 1999)". A null item wraps an empty string.
	 */
	private String formatItemTitle(AudioItem item) {
		String title = ""; //$NON-NLS-1$
		
		if (item != null) {
			title = item.getTitle();
			// Without a title, the URI alone is used (or "" if it is empty too), and the metadata
			// suffix and showsUri step are skipped.
			if (title == null || title.length() <= 0) {
				// if there's no title set, use the filename
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = ""; //$NON-NLS-1$
				} else {
					title = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// The suffix includes only the non-empty parts joined by ", ": album "B" with year
				// "2001" and no artist gives " (B, 2001)".
				if (haveArtist || haveAlbum || haveYear) {
					title += " ("; //$NON-NLS-1$
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", "; //$NON-NLS-1$
							title += album;
						}
						if (haveYear) {
							title += ", "; //$NON-NLS-1$
							title += year;
						}
					} else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += ", "; //$NON-NLS-1$
							title += year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")"; //$NON-NLS-1$
				}
				
				if(item.showsUri()) {
					if (title.length() > 0) {
						title += " "; //$NON-NLS-1$
					}
					title += item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, title);
	}
	
	
	/**
	 * Checks external storage, playlist, index validity, live type and telephony in that order,
	 * toasting the first failure; otherwise it hands the item, playlist folder and type to
	 * SetRingtoneService, whose result comes back as the RINGTONE_SET or ERROR broadcast. The type
	 * must be one of the three RingtoneManager constants, or getTypeLabel throws on the failure
	 * paths.
	 */
	private void setItemAsTone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				
				if (item != null) {
					// Live streams have no file to assign, so they are refused for every tone
					// type.
					if (item.getType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item); //$NON-NLS-1$
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", //$NON-NLS-1$
								playlist.getFolder());
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type); //$NON-NLS-1$
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into the existing
	 * one, then restores the scroll position that saveListState stored in the activity
	 * preferences.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131504));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0); //$NON-NLS-1$
				int listTop = preferences.getInt("listTop", 0); //$NON-NLS-1$
				// setSelectionFromTop puts the saved first-visible row back at its saved pixel
				// offset, so the list reopens where the user left it.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// on the first load start playing if the service isn't busy with this playlist
			if (firstLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Reads as idle, or (paused and holding another playlist). firstLoad is cleared
				// after this check, so later reloads never auto-play.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(0);
				}
				firstLoad = false;
			}
		}
	}
	
	
	/**
	 * Clears the pending item and loader before posting, so a new track info request can start
	 * while this result is queued for the UI thread through uiHandler.
	 */
	void showItemMetadata(AudioItem item, final StreamMetadata result) {
		trackInfoItem = null;
		loaderTask = null;
		if (uiHandler != null) {
			uiHandler.post(new MetadataPost(this, item, result));
		}
	}
	
	
	/**
	 * Fills the track info fields for the dialog; item must not be null. StreamMetadata.empty() is
	 * compared by reference. Artist, album and year are always blanked here, so onPrepareDialog
	 * hides those rows.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata result) {
		if (result != null && result != StreamMetadata.empty()) {
			// The song title is placed two line breaks below the item title, for example "Station"
			// then a blank line then "Artist - Song".
			String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
			
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			// Builds the stream statistics block: online when the status is non-zero, offline when
			// it is zero, followed by current/unique, peak and maximum listeners and the bitrate,
			// one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							result.getCurrentListeners(), result.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, result.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = ""; //$NON-NLS-1$
		}
		
		trackInfoArtist = ""; //$NON-NLS-1$
		trackInfoAlbum = ""; //$NON-NLS-1$
		trackInfoYear = ""; //$NON-NLS-1$
		trackInfoDescription = item.getDescription();
	}
	
	
	/**
	 * Returns false when the cache service is not bound or the URI is null or empty; otherwise it
	 * tests whether the cache service's file path for the URI exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	
	/**
	 * Gives the service newPlaylist, keeping its current track and player state. If the service
	 * already holds a different playlist that does not match newPlaylist, it returns and leaves
	 * the service unchanged. If the service has no playlist, newPlaylist is set as is, without
	 * copying state.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					
					// keep the currently playing item selected in the new playlist
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 ||
							!AudioItem.isSame(servicePlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null) {
							currentIndex = newPlaylist.indexOf(oldItem);
							if (currentIndex == -1) {
								// see if a track with the same URI exists
								currentIndex = newPlaylist.indexOfUri(oldItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	

	/**
	 * Maps the three RingtoneManager tone types to their display labels and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
		}
		
		return typeLabel;
	}
	
	
	/**
	 * Looks up the time view lazily and keeps it; nothing happens if the layout has no such view.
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
	 * Also stores the text in statusText, which onSaveInstanceState keeps and onCreate re-applies
	 * after recreation; onStop and playTrackAt null trackTitleView so the view is looked up again.
	 */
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
	 * Builds an empty playlist template (folder, current mode, repeat off, owned by this class),
	 * hands it to the manager through its static setter, then starts EXPAND with the four resource
	 * array ids and a request to save afterwards. Progress is shown until hideRefreshProgress
	 * runs. If the build returns null, it toasts and refreshes the list with the current playlist
	 * instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.fenvetor.missouri.Radio131504.PlaylistManager.action.EXPAND", null, //$NON-NLS-1$
				getApplicationContext(), Radio131504_PlaylistManager.class);
		
		PlaylistMode defaultMode = getPlaylistMode();
		Playlist pl = new PlaylistExpander(this).setFolder(
                                               "Radio131504/radio_playlist_515082_504518_131504") //$NON-NLS-1$
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(defaultMode)
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		
		if (pl != null) {
			Radio131504_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", //$NON-NLS-1$
					com.fenvetor.missouri.R.array.Radio131504_track_files);
			intent.putExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", //$NON-NLS-1$
					com.fenvetor.missouri.R.array.Radio131504_track_titles);
			intent.putExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", //$NON-NLS-1$
					com.fenvetor.missouri.R.array.Radio131504_track_descriptions);
			intent.putExtra(
					"com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", //$NON-NLS-1$
					com.fenvetor.missouri.R.array.Radio131504_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME); //$NON-NLS-1$
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// ensure the list is updated in case it's tracking a playlist that
			// it doesn't have enough information to expand
			updateListView(getListView());
		}
	}
	
	
	/**
	 * Prefers the activity's playlist mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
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
	 * Reads the repeat mode from the shared "AudioActivity" preferences with OFF as the default;
	 * setRepeatMode writes enum names there, so valueOf finds a matching constant.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE) //$NON-NLS-1$
				.getString("REPEAT_MODE", RepeatMode.OFF.name())); //$NON-NLS-1$
	}

	
	/**
	 * Stores the first visible row and the pixel top of its view (0 when the list has no
	 * children), plus player state and current index when a playlist exists. If row 4 is first
	 * with its top at -20, updateListView later scrolls back to row 4 shifted up 20 pixels. commit
	 * writes synchronously before returning.
	 */
	private void saveListState() {
		int selection = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		int firstItemTop = firstItem == null ? 0 : firstItem.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		
		if (preferences != null) {
			Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", selection); //$NON-NLS-1$
				editor.putInt("listTop", firstItemTop); //$NON-NLS-1$
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
					editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
				}
				
				editor.commit();
			}
		}
	}


	/**
	 * True only when the service is bound and holds a playlist that matches this activity's
	 * playlist; the play/pause buttons and prev/next routing depend on it.
	 */
	final boolean isPlayingCurrentPlaylist() {
		if (audioService != null &&
				playlist != null &&
				playlist.matches(audioService.getPlaylist())
				) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * A null TelephonyManager is counted as phone support, so only a reported PHONE_TYPE_NONE
	 * blocks setting a ringtone.
	 */
	private boolean hasTelephony() {
		// some devices may allow file playing, but no phone support
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	
	/**
	 * Builds plain-text share content: when the service has a track, its now-playing text (dropped
	 * if empty or equal to the no-track string) plus the URI for items that show it; otherwise the
	 * formatted title of the playlist's current item; the theme name is the last fallback.
	 */
	private Intent createShareIntent() {
		String shareTitle = ""; //$NON-NLS-1$
			
			if (audioService != null && audioService.hasTrack()) {
				shareTitle = audioService.getNowPlayingText();
				if (shareTitle == null || shareTitle.length() <= 0 ||
						shareTitle.equals(getString(R.string.no_track))) {
					shareTitle = ""; //$NON-NLS-1$
				} else {
					shareTitle = getString(R.string
							.listening_to, shareTitle);
				}
				
				AudioItem audioItem = audioService.getCurrentItem();
				
				if (audioItem != null && audioItem.showsUri()) {
					if (shareTitle.length() > 0) {
						shareTitle += " "; //$NON-NLS-1$
					}
					shareTitle += audioItem.getUri();
				}
			} else if (playlist != null &&
					playlist.getCurrentIndex() != -1) {
				AudioItem audioItem =
					playlist.getCurrentItem();
				shareTitle = formatItemTitle(audioItem);
			}
			
			if (shareTitle.length() == 0) {
				shareTitle = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeIndex));
			}
		
		Intent shareIntent =
			new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain"); //$NON-NLS-1$
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
		return shareIntent;
	}
	
	
	/**
	 * Shows the spinner on the refresh item when it exists; otherwise it sets progressPending so
	 * onCreateOptionsMenu shows the spinner once the menu is built.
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
	 * Removes the spinner and clears any pending request; onStop calls this so a spinner is not
	 * left on a menu that will be rebuilt.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	
	/**
	 * Updates the title, elapsed time and buttons only when the service holds this activity's
	 * playlist. The title is set only while trackTitleView is null, that is on the first refresh
	 * after onStop or playTrackAt. A position of -1 shows "0:00", and while playing
	 * progressUpdater is posted to run after one second.
	 */
	final void refreshNowPlaying() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00"); //$NON-NLS-1$
				}
				
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00"); //$NON-NLS-1$
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	
	/**
	 * Hands the current playlist to the manager through its static setter before starting SAVE, so
	 * the manager saves that playlist object under PLAYLIST_FILENAME.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.fenvetor.missouri.Radio131504.PlaylistManager.action.SAVE", null, this, //$NON-NLS-1$
				Radio131504_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME); //$NON-NLS-1$
		Radio131504_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


	/**
	 * Play gives the service this playlist and starts it at the current index, or 0 without a
	 * playlist. Previous and next go to the service only while it holds this playlist; otherwise
	 * they move the local selection and redraw the list. The repeat button cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					startIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", //$NON-NLS-1$
							playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3); //$NON-NLS-1$
					startService(startIntent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
						this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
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
				RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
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
	
	
	/**
	 * The menu item id is the adapter position set in onCreateContextMenu, so adding indexOffset
	 * once gives the playlist index. An id of -1 and unknown groups fall through to the
	 * superclass. Download and delete use the bound cache service when present and start
	 * AudioCacheService with an intent otherwise.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		int itemId = item.getItemId();
		
		if (itemId != -1) {
			int pos = itemId + indexOffset;
			
			switch (item.getGroupId()) {
			case GROUP_RINGTONE:
				// The enabled flags are checked again here as well as in onCreateContextMenu, so a
				// disabled action does nothing even if its menu item exists.
				if (ringtoneEnabled) {
					setItemAsTone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setItemAsTone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setItemAsTone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					String shareTitle;
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(pos);
						
						if (audioItem != null) {
							shareTitle = formatItemTitle(audioItem);
							
							if (shareTitle.length() == 0) {
								shareTitle = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeIndex));
							}
								
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain"); //$NON-NLS-1$
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareTitle);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					
					if (audioItem != null) {
						audioItem.getType().isLive();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					
					// Only downloadable, non-live items are sent to the cache; the last argument
					// to download and the AUTOPLAY extra are true here and false in the plain
					// download case.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
							downloadIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true); //$NON-NLS-1$
							startService(downloadIntent);
						}
					}
				}
				break;
			case GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
							downloadIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false); //$NON-NLS-1$
							startService(downloadIntent);
						}
					}
				}
				break;
			case GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(pos);
					
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case GROUP_PLAY:
				playTrackAt(pos);
				break;
			case GROUP_DOWNLOAD_2:
				playTrackAt(pos);
				break;
			case GROUP_PAUSE:
				// Pause and stop act only when the service holds this playlist and pos is its
				// current index, so choosing them on another row does nothing; auto-play is
				// switched off first.
				if (audioService != null && playlist != null) {
					boolean usePausedPlayer = playlist.matches(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(pos);
					
					if (usePausedPlayer) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case GROUP_STOP:
				if (audioService != null && playlist != null) {
					boolean usePausedPlayer = playlist.matches(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(pos);
					
					if (usePausedPlayer) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case GROUP_RESET_DOWNLOAD:
				// When the item is the one the service is on, the playback position is reset too;
				// in both cases, when the cache service is bound, the download progress is set
				// back to 0 and the list is redrawn to show it.
				if (audioService != null && playlist != null) {
					boolean resetDownload = false;
					boolean usePausedPlayer = playlist.matches(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(pos);
					
					if (usePausedPlayer) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						resetDownload = true;
						if (audioCacheService != null) {
							// reset download progress
							audioCacheService.setProgress(playlist.getItem(pos).getUri(), 0);
						}
					} else if (audioCacheService != null) {
						// reset download progress
						audioCacheService.setProgress(playlist.getItem(pos).getUri(), 0);
						resetDownload = true;
					}
					
					if (resetDownload) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case GROUP_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent downloadIntent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DELETE", null, //$NON-NLS-1$
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
							startService(downloadIntent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	
	/**
	 * Inflates the controls into the stub, wires the buttons and theme, restores saved dialog and
	 * status state, then picks a playlist source. firstLoad is true only without saved state. When
	 * the manager is idle, an expandable playlist is loaded from its file and any other playlist
	 * is built from resources and shown at once. When the manager is busy, refresh availability is
	 * computed only on a fresh start, and progress is shown while it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 equals View.NO_ID, so the inflated controls keep the ids from their own layout,
			// which the lookups for track_title, play, pause and stop rely on.
			controlsStub.setInflatedId(-1);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
				
				if (textView != null) {
					try {
						// ColorParser is expected to throw IllegalArgumentException for a string
						// it cannot parse; in that case the title keeps its layout colour.
						int color = ColorParser.parse("#bebebe"); //$NON-NLS-1$
						textView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// leave the default color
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

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		  
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					sThemeHelper.getStyle(this, "list")); //$NON-NLS-1$
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		// are we doing an initial playlist load
		boolean wasTrackInfoShowing = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastTrackHtml = savedInstanceState.getString(LAST_BAD7_HTML);
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(GETTING_TRACK_INFO);
			// A saved pending item or an open dialog counts as track info showing, and it makes
			// the playlist load below use a zero maximum age.
			wasTrackInfoShowing = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESC);
			trackInfoScrollY = savedInstanceState.getInt(
					TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING);
			refreshAvailable = savedInstanceState.getBoolean(REFRESH_AVAILABLE);
			playlistExpandable = savedInstanceState.getBoolean(PL_IS_EXPANDABLE);
		}
		
		firstLoad = savedInstanceState == null;

		if (!Radio131504_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					com.fenvetor.missouri.R.array.Radio131504_track_types,
					com.fenvetor.missouri.R.array.Radio131504_track_files);
			
			if (playlistExpandable) { // load a stored playlist
				refreshAvailable = true;
				// The age is 0 when track info was in progress or showing before recreation, and
				// 24 hours otherwise.
				loadPlaylist(wasTrackInfoShowing || showingTrackInfo ? 0 : MAX_PLAYLIST_AGE);
			} else {
				playlist = new PlaylistExpander(this).setFolder(
                                                        "Radio131504/radio_playlist_515082_504518_131504") //$NON-NLS-1$
						.setResources(
								this,
								com.fenvetor.missouri.R.array.Radio131504_track_files,
								com.fenvetor.missouri.R.array.Radio131504_track_titles,
								com.fenvetor.missouri.R.array.Radio131504_track_descriptions,
								com.fenvetor.missouri.R.array.Radio131504_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				
				updateListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						com.fenvetor.missouri.R.array.Radio131504_track_types,
						com.fenvetor.missouri.R.array.Radio131504_track_files);
				refreshAvailable = playlistExpandable;
			}
			
			// we're loading, so ensure the Activity shows status
			if (Radio131504_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityTracker.onCreate(this, layout);
		WindowHelper.apply(this);
		WindowManager winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	
	/**
	 * Builds the menu only for a valid playlist index. Each item's id is the unadjusted adapter
	 * position, so onContextItemSelected applies indexOffset exactly once. Tone entries depend on
	 * their flags, and ringtone also requires telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		AudioItem audioItem;
		int pos = info.position + indexOffset;
		
		if (playlist != null && playlist.isValidIndex(pos)) {
			audioItem = playlist.getItem(pos);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}


	/**
	 * Track info is an alert whose inflated view is kept in trackInfoView for onPrepareDialog.
	 * Getting-track-info is an indeterminate progress dialog whose cancel listener receives this
	 * activity. Unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			View item = inflater.inflate(R.layout.audio_track_info, null);
			trackInfoView = item;
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(item)
				.setPositiveButton(android.R.string.ok,
						new InfoOkListener(this))
				.setOnCancelListener(new InfoCancelListener(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(
					getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setOnCancelListener(new ProgressCancelListener131504(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}


	/**
	 * The radio menu is inflated before the default menu; share is kept only when
	 * shareActionEnabled, and refresh only when refreshAvailable. Capturing refreshMenuItem here
	 * lets a progress request made before the menu existed be shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);	
		
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			ShareActionProvider shareProvider = null;
			if (shareItem != null) {
				shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setHistoryFileName("share_history.xml"); //$NON-NLS-1$
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (refreshAvailable) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}
	
	
	/**
	 * Cancels the loader with interruption and drops the service, pending item and background
	 * image drawables, so they are not held after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService leakService = audioService;
		
		if (loaderTask != null) {
			loaderTask.cancel(true);
			loaderTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	/**
	 * Negative playlist indices are ignored; any other index starts playback of that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int pos = position + indexOffset;
		if (pos >= 0) {
			playTrackAt(pos);
		}
		super.onListItemClick(l, v, position, id);
	}


	/**
	 * Stop, refresh, share, the repeat items and go-to-current mark the event as handled; anything
	 * else is offered to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
		
		switch (itemId) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			break;
		case R.id.refresh:
			handled = true;
			// Saving the scroll state first lets updateListView scroll the expanded playlist back
			// to the same row.
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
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
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		handled = handled || ActionBarHelper.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item);
		
		return handled;
	}


	/**
	 * The list position is saved on every pause so updateListView can restore it when the playlist
	 * is shown again.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}


	/**
	 * For the info dialog, each row (title aside) is shown only when its text is non-empty, and an
	 * empty title shows the no-title string. For the progress dialog, it starts the fetch for
	 * trackInfoItem: stream metadata for live items, asset or file info otherwise. Without an
	 * item, NoItemPost is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView textView;
		
		if (id == DIALOG_TRACK_INFO) {
			if (!showingTrackInfo || trackInfoView == null ) {
				return;
			}
			
			View headerView;
			View divider;
			
			// check the title
			textView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (textView != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					textView.setText(trackInfoTitle);
				} else {
					textView.setText(getString(R.string.track_has_no_title));
				}
			}
			
			// check the artist
			headerView = trackInfoView.findViewById(R.id.artist_heading);
			divider = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoArtist);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			// check the album
			headerView = trackInfoView.findViewById(R.id.album_heading);
			divider = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			// check the year
			headerView = trackInfoView.findViewById(R.id.year_heading);
			divider = trackInfoView.findViewById(R.id.year_line);
			textView = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoYear);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			
			// check shoutcast log info
			headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
			divider = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			
			// check the description
			headerView = trackInfoView.findViewById(R.id.description_heading);
			divider = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (headerView != null) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new ScrollPost(this, scrollView));
					}
				}
			} else {
				if (headerView != null) {
					headerView.setVisibility(View.GONE);
				}
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLive()) {
					// A live URI equal to lastTrackHtml skips the network task and goes straight
					// to showItemMetadata with StreamMetadata.empty(), which setTrackInfo treats
					// as no metadata.
					if (isDifferentFromLast(item.getUri())) {
						trackInfoItem = item;
						MetadataCallback131504 callback =
							new MetadataCallback131504(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						loaderTask = task;
						task.execute(item.getUri());
					} else {
						showItemMetadata(item, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					InfoCallback131504 callback = new InfoCallback131504(this, item);
					if (item.isAsset()) {
						AssetInfoTask infoLoader = new AssetInfoTask(callback);
						loaderTask = infoLoader;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder()
									: "Radio131504/radio_playlist_515082_504518_131504"; //$NON-NLS-1$
							// Assets are opened relative to the playlist folder, or to the default
							// folder when there is no playlist: folder "F" and URI "song.mp3" open
							// "F/song.mp3", while an empty folder opens the URI as is.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							infoLoader.execute(getAssets().openFd(
									fileName));
						} catch (final IOException e) {
							e.printStackTrace();
							loaderTask = null;
							// the asset couldn't be opened - tell them
							// an error occurred
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new InfoErrorPost(this, item));
							}
						}
					} else {
						FileInfoTask infoLoader = new FileInfoTask(callback);
						loaderTask = infoLoader;
						infoLoader.execute(item.getUri());
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new NoItemPost(this));
				}
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Only expandable playlists are refreshed after a restart: an EXPANDED manager status triggers
	 * a new expansion and SAVED triggers a load with the 24-hour limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131504_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_PLAYLIST_AGE);
			}
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, which applies it to the list once the list view exists.
		listState = state.getParcelable("listState"); //$NON-NLS-1$
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so later resumes do not jump the list back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}
	
	
	/**
	 * Marks a configuration-change restart; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * Saves list state, track info text, the pending item, refresh progress flags and status text
	 * so onCreate can rebuild the same screen; the dialog scroll offset is captured only while the
	 * info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState); //$NON-NLS-1$
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putString(LAST_BAD7_HTML, lastTrackHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESC, trackInfoDescription);
		outState.putBoolean(PROGRESS_PENDING, progressPending);
		outState.putBoolean(REFRESH_AVAILABLE, refreshAvailable);
		outState.putBoolean(PL_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}


	/**
	 * Binds to AudioService without starting it, unless a binding exists or is pending, and
	 * registers the three broadcast receivers; onStop unregisters them and nulls the fields, so
	 * each start registers a fresh set. Ends by refreshing the now-playing views.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceBound && !bindRequested) {
			// for service bind only; not start
			bindRequested = true;
			Intent startIntent = new Intent("com.fenvetor.missouri.audio.action.START", null, //$NON-NLS-1$
					this, AudioService.class);
			startIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3); //$NON-NLS-1$
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				      "com.fenvetor.missouri.broadcast.STATE_CHANGED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.broadcast.ERROR"); //$NON-NLS-1$
			// Default category needed to receive broadcast intents

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio131504AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				      "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR"); //$NON-NLS-1$
			// Default category needed to receive broadcast intents

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver =
					new Radio131504SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				      "com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
			intentFilter.addAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
			// Default category needed to receive broadcast intents

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver =
					new Radio131504PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		refreshNowPlaying();
	}
	

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the info task,
	 * unbinds, unregisters the receivers and drops cached views so the next onStart finds them
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Radio131504_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			// Clearing both flags lets the next onStart issue a new bindService.
			serviceBound = bindRequested = false;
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


	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be a
	 * different object, and stores it under PLAYLIST_MODE in the shared "AudioActivity"
	 * preferences; a toast appears only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist svcPlaylist;

		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		} else {
			svcPlaylist = null;
		}

		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences pref = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$

		if (pref != null) {
			Editor editor = pref.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	
	/**
	 * Applies the mode to the service and the activity playlist, and stores its enum name under
	 * REPEAT_MODE, where getRepeatMode reads it for the next button press.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences pref = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$

		if (pref != null) {
			Editor editor = pref.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	
	/**
	 * A null input returns false, so a live item without a URI is treated as unchanged and gets
	 * empty metadata instead of a fetch.
	 */
	boolean isDifferentFromLast(String siteHtml) {
		boolean different;
		
		if (siteHtml != null) {
			different = !siteHtml.equals(lastTrackHtml);
		} else {
			different = false;
		}
		
		return different;
	}


	/**
	 * Exactly one of play and pause is visible: pause shows only when playback is running and the
	 * service holds this activity's playlist; in every other case play shows.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean usePlay = isPlaying && isPlayingCurrentPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (usePlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (usePlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Reuses one Toast and replaces its text, so rapid shuffle or repeat toggles update a single
	 * message instead of queuing several.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	
	/**
	 * Requires the list adapter to be set already, which updateListView does before anyone can
	 * click. It marks the index, gives the service this playlist and starts it at that position
	 * with auto-play off. trackTitleView is nulled so the next refreshNowPlaying sets the title
	 * again. If not yet bound, it binds with the same intent; otherwise it refreshes at once.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
        if (item != null) {
		    if (audioService != null) {
		        audioService.setPlaylist(playlist);
		        audioService.refresh();
		        audioService.setAutoPlay(false);
		        Intent startIntent = new Intent(audioService.getPlayAction(),
		                    null, this, audioService.getClass());
		        startIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position); //$NON-NLS-1$
		        startService(startIntent);
				trackTitleView = null;
			    if (!serviceBound) {
			    	bindRequested = true;
			    	bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			    } else {
			        refreshNowPlaying();
			    }
		    }
        }
	}

}
