/*
 * Shows one station's playlist as a list and drives an AudioService for play, pause, stop,
 * previous and next, keeping the play/pause buttons, the title and the elapsed time in step
 * through updateNowPlaying. The playlist is either built at once from resource arrays or loaded
 * and expanded by the Radio131493_PlaylistManager service, whose broadcasts reach a receiver
 * registered in onStart and removed in onStop, along with the audio service and ringtone
 * receivers. Long-pressing a row opens a context menu whose group id picks an action on that
 * track: ringtone, notification or alarm sound, share, track info or audio cache work. Track info
 * runs in stages: the menu sets pendingItem and shows a progress dialog, onPrepareDialog starts a
 * metadata, asset or file task, and its listener hands the result back through postTrackInfo,
 * which posts the dialog update to the UI thread. List position, dialog content and progress flags
 * survive recreation through the instance Bundle and SharedPreferences.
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
 * Implements View.OnClickListener so the control buttons can share one listener; onCreate attaches
 * it to play, pause and stop, and onClick branches on the view id.
 */
public class Radio131493 extends SherlockListActivity implements View.OnClickListener {

	// Dialog identifiers
	private static final int ERROR_DIALOG = 0;
	/**
	 * Dialog ids are passed to showDialog; onCreateDialog builds each dialog once and
	 * onPrepareDialog fills it each time it is shown.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Shown while track details are gathered; preparing this dialog is what starts the fetch task,
	 * so showDialog with this id is the entry point for track info.
	 */
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only when it is still -1,
	 * and the share text falls back to the theme name built from it.
	 */
	int themeResId = -1;

	private static boolean firstRun = true;

	/**
	 * Static, so every instance of this activity shares one styler; onCreate asks it for the
	 * "list" style when setting up the action bar.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();

	// Views
	private ImageView backgroundView;
	/**
	 * Inflated only when the track info dialog is first created, so it stays null until then;
	 * onPrepareDialog and onSaveInstanceState check it before reading its child views.
	 */
	private View trackInfoView;

	/**
	 * The buttons are found lazily with findViewById and cached here, because updatePlayControls
	 * may run before or after onCreate has looked them up.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Set to null in onStop. onStart and resetPosition look it up again, while other users skip it
	 * while it is null.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setTimeText; startProgressTicker does nothing until it has been found, and
	 * positionUpdater is posted on it while playing.
	 */
	TextView timeView;

	/**
	 * playTrack and onStop set this to null on purpose: updateNowPlaying only writes the title
	 * while it is null, so clearing it makes the next update show the new track title.
	 */
	private TextView titleView;

	// Private data
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Decides where the playlist comes from: true means the manager service loads, expands and
	 * saves it, false means onCreate builds it from resource arrays. It also controls reloading in
	 * onRestart and saving in onStop, and is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a request to show refresh progress made before the options menu existed;
	 * onCreateOptionsMenu acts on it once refreshMenuItem is found, and it is also saved in the
	 * Bundle.
	 */
	private boolean progressPending;
	/**
	 * Holds the refresh action while the menu has it; the progress spinner is shown by swapping
	 * its action view.
	 */
	private MenuItem refreshMenuItem;

	// Toasts
	private Toast toast = null;

	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop only while
	 * serviceConnected is true.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection131493(this);

	/**
	 * Package-private so helper classes can reach it; in this class it is read by onStart and
	 * playTrack and only cleared, in onStop.
	 */
	boolean serviceConnected = false;
	/**
	 * Set just before each bindService call so that onStart does not start a second bind while one
	 * is already in progress.
	 */
	private boolean binding = false;
	boolean autoPlay = false;

	// Ringtone/notification/alarm settings
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	
	// Share settings
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider to it.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * Last text written by setTrackTitle; saved as "StatusText" and written back to the title view
	 * when the activity is recreated.
	 */
	String statusText;

	// Playlist
	Playlist playlist;

	// Saved state
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indices in onCreateContextMenu,
	 * onContextItemSelected and onListItemClick.
	 */
	private int listOffset;

	// Import / export
	private Radio131493PlaylistManagerReceiver playlistManagerReceiver;

	// Audio service
	AudioService audioService;
	/**
	 * Both receivers are registered in onStart and unregistered in onStop; null means not
	 * registered, which is what keeps onStart from registering one twice.
	 */
	private Radio131493SetRingtoneReceiver ringtoneReceiver;
	private Radio131493AudioServiceReceiver audioServiceReceiver;

	// Audio cache service
	AudioCacheService audioCacheService;
	/**
	 * Package-private like audioCacheService; the context menu uses the bound cache service when
	 * audioCacheService is set and falls back to intents otherwise.
	 */
	boolean cacheServiceConnected;

	// Screen rotations
	private int lastRotation = -1;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;

	// Handler for main UI thread
	private final Handler handler = new Handler();
	
	// Audio item currently being examined for playability
	AudioItem pendingItem;

	// Asyncronous tasks
	private CacheSyncTask131493 fetchTask;
	/**
	 * Package-private so the task classes can reach them; pendingTask is cancelled when the
	 * progress dialog is cancelled or the activity is destroyed.
	 */
	CacheSyncTask131493 pendingTrackLoader;
	MetadataTask pendingTask;

	// Progress updaters
	ProgressTicker infoLoader = new ProgressTicker(new BlinkRunnable131493(this));
	/**
	 * Posted on timeView one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable131493(this);

	// Keep track of when starting
	boolean initialLoad;

	// Dialog content
	boolean showingTrackInfo;

	/**
	 * Filled by setTrackInfo, read by onPrepareDialog to show or hide each section, and saved in
	 * the Bundle so the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	// URL of the last likely "bad" 7.html page
	volatile String lastHtml;
	
	// Service binding

	private ServiceConnection cacheConnection = new CacheServiceConnection131493(this);

	/**
	 * Formats a playback position as elapsed time text
	 */
	static String formatTime(int position) {
		// Delegates to TimeFormatter, the same formatter updateNowPlaying uses for the position.
		return TimeFormatter.format(position);
	}

	/**
	 * Builds "listening to [ ]" text
	 */
	private String buildNowPlayingText(AudioItem audioItem) {

		// Stays empty unless the item has a title or a URI; the result is always passed through
		// the listening_to format string below.
		String text = "";

		// With a null item the text stays empty, so the result is listening_to filled with an
		// empty string.
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();

				// Each part counts only when non-null and non-empty; empty strings are left out
				// rather than shown as blank places.
				boolean gotAlbum = album != null && album.length() > 0;
				boolean gotArtist = artist != null && artist.length() > 0;
				boolean gotYear = year != null && year.length() > 0;

				// Examples: title "Song" with artist "Band" and year "1999" gives "Song (Band,
				// 1999)"; adding album "LP" gives "Song (LP, Band, 1999)"; a title alone gives
				// "Song".
				if (gotAlbum || gotArtist || gotYear) {
					text = title + " (";
					// Album comes first when present, then artist and year, each after a comma;
					// without an album the first part present leads with no comma.
					if (gotAlbum) {
						text += album;
						if (gotArtist) {
							text += ", " + artist;
						}
						if (gotYear) {
							text += ", " + year;
						}
					} else {
						if (gotArtist) {
							text += artist;
							if (gotYear) {
								text += ", " + year;
							}
						} else if (gotYear) {
							text += year;
						}
					}
					text += ")";
				} else {
					text = title;
				}

				// When the item shows its URI, the stream URL follows after a space.
				if (audioItem.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			} else {
				// Without a title the URI alone is used, and showsUri is not consulted, so the URI
				// is never added twice.
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					text = audioItem.getUri();
				}
			}
		}

		// listening_to takes the built text as its only format argument.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Sets an item as a ringtone or other sound via an intent service
	 */
	private void setAsRingtone(int position, int ringtoneType) {

		// Checks run in order and the first one that fails shows its own toast: external storage
		// mounted, playlist present, valid index, item not a live stream, and a phone present when
		// the type is a ringtone.
		AudioItem audioItem = null;

		String state = Environment.getExternalStorageState();

		// The service writes to external storage, so nothing is started unless the storage state
		// is MEDIA_MOUNTED.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {

				// isValidIndex guards getItem, so an out-of-range position ends up as a null item
				// and the "could not get selected item" toast.
				audioItem = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;

				if (audioItem != null) {

					// Make sure the track is not a live stream
					PlaylistItemType type = audioItem.getType();
					// Live streams cannot be saved as a sound; the toast names the chosen sound
					// kind through getRingtoneTypeName.
					if (type.isLive()) {
						Toast.makeText(
								Radio131493.this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					
					// Don't allow setting ringtones on wifi-only devices
					else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Notification and alarm sounds are still allowed when there is no phone;
						// only TYPE_RINGTONE is refused.
						Toast.makeText(Radio131493.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();						
					}
					
					else {

						// The work is done in SetRingtoneService with the item, the playlist
						// folder and the type; its RINGTONE_SET and ERROR broadcasts come back to
						// ringtoneReceiver, registered in onStart.
						Intent intent = new Intent(Radio131493.this, SetRingtoneService.class);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(
							Radio131493.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio131493.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Storage was not mounted; the message names which kind of sound could not be set.
			Toast.makeText(
					Radio131493.this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asynchronously loads the playlist from a file
	 */
	private void loadPlaylist(long minimumAge) {
		// minimumAge goes to the service as MAX_AGE_MILLISECS; onCreate passes 0 when track info
		// was showing or pending, and onCreate and onRestart otherwise pass 86400000, that is 24 ×
		// 60 × 60 × 1000 ms. The result comes back as a PlaylistManager broadcast to
		// playlistManagerReceiver.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131493.PlaylistManager.action.LOAD", null,
				Radio131493.this, Radio131493_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131493_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", minimumAge);
		startService(intent);
	}
	
	/**
	 * Refresh list view with items from the playlist
	 */
	private void refreshListView(ListView listView) {
		// The first call creates the adapter; later calls keep that adapter and only swap in the
		// current playlist, so the list view keeps its adapter.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Radio131493.this, playlist,
						R.layout.audio_list_row_radio131493));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset stored by savePlaybackState,
			// defaulting to the top of the list (0, 0).
			SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
			if (sharedPrefs != null) {
				int listIndex = sharedPrefs.getInt("listIndex",	0);
				int listTop = sharedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// initialLoad is true only after a fresh creation. The first track starts when the
			// service is idle, or paused on a different playlist; a paused track from this same
			// playlist is left as it is. The flag is then cleared so this runs at most once.
			if (initialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService
						.getPlaylist());

				if (audioService.isIdle()
						|| (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}

				initialLoad = false;
			}
		}
	}

	/**
	 * Displays the track info dialog (or progress dialog)
	 */
	private void loadTrackInfo(AudioItem audioItem, StreamMetadata metadata) {

		// Cleared before posting so onSaveInstanceState no longer stores the item as still being
		// fetched and a cancel no longer finds a task to stop.
		pendingTask = null;
		pendingItem = null;
		
		if (handler != null) {
			// Posted through the handler so the dialog work runs on the UI thread, whichever
			// thread the task listener calls from.
			handler.post(new LoadTrackRunnable131493(this, audioItem, metadata));
		}
	}

	/**
	 * Static bridges like this one let the helper classes reach private members of a given
	 * instance.
	 */
	static void refreshList(Radio131493 radio, ListView listView) {
		radio.refreshListView(listView);
	}

	/**
	 * Fills the track info dialog content from the item and its stream metadata
	 */
	static void setTrackInfo(Radio131493 radio, AudioItem audioItem, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference, so only that shared empty object, or
		// null, takes the plain branch that leaves the listener section blank.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the dialog title becomes the station title, a blank line, then
				// the song, for example "Station" + separator + separator + "Song".
				radio.trackInfoTitle = audioItem.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = audioItem.getTitle();
			}
			// Builds one line per value, joined with the platform line separator: online or
			// offline from a status that is non-zero or zero, current and unique listeners, peak
			// listeners, maximum listeners and bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline)).append(separator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			radio.trackInfoTitle = audioItem.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for every track shown this way.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		// A null or empty description makes onPrepareDialog hide the description section as well.
		radio.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Applies new and persists updated playlist mode
	 */
	private void setPlaylistMode(PlaylistMode newPlaylistMode,
			String successMessage) {
		// The activity's playlist and the service's playlist may be separate objects, so the mode
		// is applied to each one that exists, then stored under PLAYLIST_MODE.
		if (playlist != null) {
			playlist.setPlaylistMode(newPlaylistMode);
		}

		Playlist currentPlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(newPlaylistMode);
		}

		SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", newPlaylistMode.name());
				prefsEditor.commit();
			}
		}

		// Callers from the options menu pass null, which skips the toast; the shuffle box passes a
		// message.
		if (successMessage != null && successMessage.length() > 0) {
			showToast(successMessage);
		}
	}

	/**
	 * Applies new and persists updated repeat mode
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String successMessage) {
		// Applied to the service and the local playlist, then stored under REPEAT_MODE, which
		// getRepeatMode reads back so the repeat box can step to the next mode.
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}

		SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", newRepeatMode.name());
				prefsEditor.commit();
			}
		}

		if (successMessage != null && successMessage.length() > 0) {
			showToast(successMessage);
		}
	}

	/**
	 * Shows the pause button while the current playlist is playing, otherwise the play button
	 */
	private void updatePlayControls(boolean playing) {

		// The pause button shows only while playing from this playlist; if the service plays
		// another playlist, the play button stays visible even though audio is playing.
		boolean showPauseButton = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isExpanding() {
		return false;
	}

	/**
	 * @return true if the file of the URL is in the audio cache
	 */
	static boolean isCached(Radio131493 radio, String url) {
		// The checks short-circuit, so getFilePath is only called with a non-empty URL while the
		// cache service is bound; the result is whether that file exists.
		return radio.audioCacheService != null && url != null && url.length() > 0
				&& new File(radio.audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Checks whether the URL differs from the last bad 7.html page
	 */
	private boolean hasNewMetadata(String html) {
		// A null URL counts as not new; any other URL is new unless it equals lastHtml exactly.
		return (html != null && !html.equals(lastHtml));
	}

	/**
	 * Starts the player service with the specified track index
	 */
	private void playTrack(int trackIndex) {
		// The index is set before the adapter lookup, and the lookup needs the adapter that
		// refreshListView installs.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// The adapter position is used directly as the playlist index here.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

		// Nothing plays until audioService is set; the current index is still moved on the local
		// playlist.
		if (audioItem != null && audioService != null) {

			// The service gets the playlist and autoplay is turned off before the play intent
			// carrying TRACK_INDEX starts it.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio131493.this, audioService.getClass());
			intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Cleared so the next updateNowPlaying writes the new track's title.
			titleView = null;

			// When not connected the play intent is also used to bind; otherwise the display is
			// updated at once.
			if (!serviceConnected) {
				binding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}

		}
	}

	static void postTrackInfo(Radio131493 radio, AudioItem audioItem, StreamMetadata metadata) {
		radio.loadTrackInfo(audioItem, metadata);
	}

	/**
	 * Hands the loaded playlist to the audio service, keeping the current track when it is the same playlist
	 */
	static void syncServicePlaylist(Radio131493 radio, Playlist playlist) {
		// Hands the loaded playlist to the service. When both are non-null and the service
		// playlist is neither the same object as radio.playlist nor a match for the new one, the
		// method returns and the service keeps its own playlist. A null service playlist skips all
		// index work.
		if (radio.audioService != null && playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// For the same object no index work is needed; only the player state is copied.
				if (!servicePlaylist.isSameAs(radio.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// The service's index is trusted only if the item there is still the service's
					// current item; otherwise the item is looked up in the new playlist, first as
					// an item, then by URI.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
							radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							// Example: the service was at index 3 but its current item now sits at
							// index 5 of the reloaded playlist, so indexOf gives 5 and that
							// becomes the current index.
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// Copies the player state so buttons and list rows match what the service is
				// doing.
				playlist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	static void showPlayControls(Radio131493 radio, boolean playing) {
		radio.updatePlayControls(playing);
	}

	/**
	 * Shows a toast
	 */
	private void showToast(String text) {
		// Reuses one Toast instance, only changing its text, so quick repeated toggles update the
		// same toast instead of building new ones; empty or null text shows nothing.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio131493.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	static boolean showsProgress() {
		return true;
	}

	static boolean isNewMetadata(Radio131493 radio, String html) {
		return radio.hasNewMetadata(html);
	}

	/**
	 * Gets the ringtone type name
	 */
	private String getRingtoneTypeName(int type) {
		String text = null;

		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException, and setAsRingtone only receives these three from
		// onContextItemSelected.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return text;
	}

	/**
	 * Sets the elapsed time text
	 */
	private void setTimeText(String text) {
		// Looked up lazily, since this can run before the control layout has been searched.
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScrollY(Radio131493 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Sets the track title
	 */
	final void setTrackTitle(String text) {
		// Stored before the view lookup so the text is saved in the Bundle even if the title view
		// is not found.
		statusText = text;

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	static boolean showsCacheProgress() {
		return false;
	}

	static AudioItem clearPendingItem(Radio131493 radio) {
		radio.pendingItem = null;
		return null;
	}

	final RepeatMode getRepeatMode() {
		// Reads the value stored by setRepeatMode, defaulting to OFF; Enum.valueOf throws for a
		// stored name that is not a RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	static MetadataTask clearPendingTask(Radio131493 radio) {
		radio.pendingTask = null;
		return null;
	}

	/**
	 * Expands the playlist through the playlist manager service
	 */
	final void expandPlaylist() {
		// Unlike onCreate, no resource arrays are set on the builder; their ids travel in the
		// intent and the manager service expands and saves the playlist, answering with a
		// PLAYLIST_EXPANDED or ERROR broadcast.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131493.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio131493_PlaylistManager.class);

		Playlist expandedPlaylist = (new PlaylistExpander(this))
			.setFolder("Radio131493/radio_playlist_515082_504518_131493")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		    .setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (expandedPlaylist != null) {
			// Set before startService so the manager service has the playlist when it handles the
			// intent.
			Radio131493_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio131493_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio131493_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio131493_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio131493_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131493_playlist.json");
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// Shows the spinner now, or marks it pending if the menu item does not exist yet.
			showRefreshProgress();
		} else {
			// On failure the list is refreshed with whatever playlist is already held.
			Toast.makeText(Radio131493.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Gets the current playlist mode
	 */
	final PlaylistMode getPlaylistMode() {
		// Order of preference: the activity's playlist, then the service, then SEQUENTIAL. On a
		// fresh instance in onCreate neither field is set yet, so a playlist built there starts
		// SEQUENTIAL.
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
	 * Saves the list position and playback state
	 */
	private void savePlaybackState() {

		// Stores the first visible row and its top offset in pixels, so refreshListView can put
		// the list back at the same row and offset.
		int listIndex = getListView().getFirstVisiblePosition();

		View listItem = getListView().getChildAt(0);
		// With no child views, for example an empty list, the offset is 0.
		int listTop = (listItem == null) ? 0 : listItem.getTop();

		SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
		if (sharedPrefs != null) {

			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {

				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Checks to see if audio is being played from the current playlist
	 * @return true if audio is being played from the current playlist
	 */
	final boolean isPlayingPlaylist() {
		// Uses matches rather than identity, so a reloaded copy of the same playlist still
		// counts.
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService
						.getPlaylist());
	}

	/**
	 * Stops the blinking and shows the time, only after the time view has been found. Otherwise
	 * neither the ticker nor the view changes.
	 */
	static void startProgressTicker(Radio131493 radio) {
		if (radio.infoLoader != null && radio.timeView != null) {
			radio.infoLoader.stop();
			radio.timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return if a phone is available
	 */
	private boolean isPhoneAvailable() {
		// Defaults to true when no TelephonyManager is returned; PHONE_TYPE_NONE is what marks a
		// device with no phone.
		boolean available = true;
		
		TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			available = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		
		return available;
	}

	/**
	 * @return an intent that shares what is playing
	 */
	private Intent createShareIntent() {

		// Text sources in order: the service's now-playing text (skipped when it is empty or the
		// no_track string), with the URI added when the item shows it; otherwise the playlist's
		// current item through buildNowPlayingText; finally listening_to with the theme name.
		String text = "";

		if (audioService != null && audioService.hasTrack()) {
			String statusText = audioService.getNowPlayingText();
			if (statusText != null && statusText.length() > 0
					&& !statusText.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, statusText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			text = buildNowPlayingText(audioItem);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper
					.getThemeName(this, themeResId));
		}

		// create the send intent
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		// set the type
		shareIntent.setType("text/plain");

		// build the body of the message to be shared
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	static void showTimeText(Radio131493 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Shows a progress animation on the refresh action
	 */
	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has found the refresh item, the request is kept in
		// progressPending and shown later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Resets the seek bar and the elapsed time text
	 */
	static void resetPosition(Radio131493 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Hides the "reloading" progress indicator
	 */
	final void hideRefreshProgress() {
		// Clears progressPending as well, so a menu rebuilt later does not bring back a stale
		// spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates visual cues for the track and playlist that are currently playing
	 */
	final void updateNowPlaying() {
		// Only acts while the service is playing this activity's playlist; otherwise the controls
		// and time keep their current state.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				// Writes the title only while titleView is null; setTrackTitle then caches the
				// view, so later calls leave the title alone until playTrack or onStop clears it
				// again.
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				// A position of -1 means none is known, so the time shows "0:00".
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				// While playing, positionUpdater is queued on timeView to run one second later.
				if (audioService.isPlaying() && timeView != null) {
					timeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayControls(audioService.isPlaying());
		}
	}

	/**
	 * Asynchronously saves the playlist to a file
	 */
	final void savePlaylist() {
		// The static setCurrentPlaylist call comes before startService so the manager service has
		// the playlist to write; it reports back with PLAYLIST_SAVED or ERROR.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131493.PlaylistManager.action.SAVE", null,
				this, Radio131493_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131493_playlist.json");
		Radio131493_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}	

	static void stopProgressTicker(Radio131493 radio) {
		// The time blinks while paused.
		if (radio.infoLoader != null) {
			radio.infoLoader.start();
		}
	}

	static boolean clearInitialLoad(Radio131493 radio) {
		radio.initialLoad = false;
		return false;
	}

	static CacheSyncTask131493 clearTrackLoader(Radio131493 radio) {
		radio.pendingTrackLoader = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the superclass handles the back press.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int buttonId = view.getId();

			if (buttonId == R.id.play) {

				if (audioService != null) {
					// The play button always hands over this activity's playlist and resumes at
					// its current index, or index 0 with no playlist; PLAYER_TYPE 3 is the same
					// value the bind intent in onStart carries.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(),
							null, Radio131493.this,
							audioService.getClass());
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (buttonId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, Radio131493.this, audioService.getClass()));
				}
			} else if (buttonId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							Radio131493.this, audioService.getClass()));
				}
			} else if (buttonId == R.id.prev) {
				// While the service plays this playlist it moves the track; otherwise only the
				// local current index moves and the rows are redrawn, with no playback started.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							Radio131493.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio131493.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (buttonId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							Radio131493.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio131493.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (buttonId == R.id.indicator_shuffle_box) {

				String message = null;

				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					playlistMode = PlaylistMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}

				setPlaylistMode(playlistMode, message);
			} else if (buttonId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, starting from the stored
				// preference.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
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
		boolean handled = false;
		boolean callSuper = false;

		// The item id is the adapter position given to menu.add in onCreateContextMenu, and -1
		// means no position; listOffset turns it into a playlist index.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;

			// The group id picks the action; groups this switch does not handle go to the
			// superclass.
			switch (item.getGroupId()) {
			case 1:
				// Set track as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				// Set track as notification sound
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				// Set track as alarm sound
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			// The text is built for the long-pressed item, not for whatever is playing, and falls
			// back to the theme name when empty.
			case 4:
				// Share track through social or messaging apps
				if (shareEnabled) {

					Intent shareIntent = null;

					if (playlist != null) {
						// getItem is called with the index as given; a null result shows the
						// "could not get selected item" toast and no share starts.
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(
										R.string.listening_to,
										ActionBarHelper.getThemeName(this,
												themeResId));
							}
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									Radio131493.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio131493.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}

					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			// Only records the item and shows the progress dialog; the fetch itself starts in
			// onPrepareDialog for GETTING_TRACK_INFO_DIALOG.
			case 6:
				// Show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						boolean liveStream = audioItem.getType()
								.isLive();
						pendingItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				handled = true;
				break;
			// Live streams and items that cannot be downloaded are ignored. The bound cache
			// service is called directly when it is present; otherwise a DOWNLOAD intent carries
			// the URI and the autoplay flag.
			case 11:
				// Save for offline playback
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLive()) {

						boolean autoPlay = true;

						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(), false, autoPlay);
						} else {
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.fenvetor.missouri.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.fenvetor.missouri.extra.AUTOPLAY", autoPlay);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Same as group 11 except the download is requested without autoplay.
			case 12:
				// Save for offline playback without autoplay
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLive()) {

						boolean autoPlay = false;

						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(), false, autoPlay);
						} else {
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.fenvetor.missouri.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.fenvetor.missouri.extra.AUTOPLAY", autoPlay);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs the bound cache service; with no binding nothing happens.
			case 13:
				// Cancel (stop) in-progress save
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			// Stream and play-saved both go through playTrack; which source the service uses is
			// decided there.
			case 14:
				// Stream audio track
				playTrack(position);
				handled = true;
				break;
			case 15:
				// Play saved audio track
				playTrack(position);
				handled = true;
				break;
			// Pauses only when this playlist is the service's and the long-pressed row is its
			// current track; other rows are left alone.
			case 16:
				// Pause track if is the current one
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist
							.matches(audioService.getPlaylist());
					boolean sameItem = samePlaylist && playlist.isCurrentIndex(position);
					if (samePlaylist && sameItem) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(
								audioService.getPauseAction(), null,
								Radio131493.this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				handled = true;
				break;
			case 17:
				// Stop track if it is the current one
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist
							.matches(audioService.getPlaylist());
					boolean sameItem = samePlaylist && playlist.isCurrentIndex(position);
					if (samePlaylist && sameItem) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(
								audioService.getStopAction(), null,
								Radio131493.this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				handled = true;
				break;
			// For the current track the service position is reset too; in both branches the cached
			// progress for the URI is set to 0 when the cache service is bound, and the rows are
			// redrawn only when something was reset.
			case 18:
				// Clear the saved progress of the track
				boolean deleted = false;
				if (audioService != null && playlist != null) {

					boolean samePlaylist = playlist
							.matches(audioService.getPlaylist());
					boolean sameItem = samePlaylist && playlist.isCurrentIndex(position);
					if (samePlaylist && sameItem) {
						deleted = true;
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();

						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItem(position).getUri(), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItem(position).getUri(), 0);
							deleted = true;
						}
					}
					if (deleted) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Deletes through the bound cache service when present; otherwise a DELETE intent
			// carries the item URI.
			case 19:
				// Delete saved track
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem
									.getUri());
						} else {
							Intent intent = new Intent(
									"com.fenvetor.missouri.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.fenvetor.missouri.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				callSuper = true;
				break;
			}
		} else {
			callSuper = true;
		}

		if (callSuper) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The content view must be set before the ViewStub can be found and inflated into the
		// controls bar.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated layout keeps its own id, so later lookups such as
			// R.id.play still find the controls.
			viewStub.setInflatedId(View.NO_ID);
			View inflatedView = viewStub.inflate();

			if (inflatedView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// If parsing throws, the title keeps its layout text color.
						int TextColor = ColorParser.parse("#bebebe");
						titleText.setTextColor(TextColor);
					} catch (IllegalArgumentException e) {
						// fall-through
					}
				}
			}
		}

		// Listeners go on play, pause and stop here; onClick also has branches for prev, next and
		// the shuffle and repeat boxes.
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

		// Resolved once; a later onCreate on the same instance keeps the value already held.
		if (themeResId == -1) {
			themeResId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
			 themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeResId);
		}

		ListView listView = getListView();
		// Long-pressing a row then calls onCreateContextMenu.
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Whether a track info dialog was showing or pending before the restart
		boolean trackInfoPending;

		// Restores the dialog and progress state written by onSaveInstanceState; the key strings
		// must match those used there.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String lastHtmlMessage = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was in progress or the info dialog was open, which later makes
			// loadPlaylist ignore any cached playlist age.
			trackInfoPending = pendingItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Only a saved non-null title is written back; otherwise the title view keeps its
			// layout text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		// Only a fresh start may auto-play the first track in refreshListView.
		initialLoad = (savedInstanceState == null);

		// When the manager service is not busy, an expandable playlist is loaded asynchronously,
		// and any other playlist is built here from the four resource arrays and shown at once.
		if (!Radio131493_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio131493_track_types, R.array.Radio131493_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Loads with a one-day maximum age normally, and with 0 while track info is
				// showing or pending.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L
						: 0L);
			} else {
				playlist = (new PlaylistExpander(this))
					.setFolder("Radio131493/radio_playlist_515082_504518_131493")
					.setResources(
							this,
							R.array.Radio131493_track_files,
							R.array.Radio131493_track_titles,
							R.array.Radio131493_track_descriptions,
							R.array.Radio131493_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				
				refreshListView(listView);
			}
		} else {
			// The manager is already busy, so its broadcast will deliver the playlist; a fresh
			// instance still needs the flags, and a running expansion gets the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio131493_track_types,
						R.array.Radio131493_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio131493_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// ActivityTracker receives the content layout along with the activity.
		ActivityTracker.onCreate(this, ((LinearLayout) findViewById(R.id.contentLayout)));

		WindowHelper.apply(this);

		// Remember the current rotation angle
		Display display = ((WindowManager) Radio131493.this
				.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Stores the display rotation at creation in lastRotation.
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// info.position, without listOffset, is used as each item id, and onContextItemSelected
		// adds listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = info.position + listOffset; // listOffset defaults to zero (no offset)

		// Entries are added only for a valid index; the header falls back to a generic title when
		// the item is null, and the track info entry is added only for a non-null item.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone, matching the check in setAsRingtone.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}			
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Each dialog is built once per id by the activity's managed dialogs; content that changes
		// is set in onPrepareDialog.
		switch (id) {
		case ERROR_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child views
			// later.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = (new AlertDialog.Builder(this))
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									// Closing the dialog by OK or by cancel clears
									// showingTrackInfo, so it is not reopened after recreation.
									showingTrackInfo = false;
								}
								})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialogInterface) {
											showingTrackInfo = false;
										}
									}).create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {

					// Cancelling the progress dialog stops the running task and clears the pending
					// item, so a recreated activity does not restart the fetch.
					if (pendingTask != null) {
						pendingTask.cancel(true);
						pendingTask = null;
					}
					pendingItem = null;
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		// The radio menu is inflated first and the default menu after it, so the default items
		// come after the radio items.
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The provider gets a share intent built at menu creation time; it is not rebuilt when the
		// track changes later in the shown code.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {

				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is set only here; if progress was requested earlier it is shown now.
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

		// ActivityTracker is told before the superclass destroy runs.
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		// Stops a running fetch so its listener does not act on a destroyed activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		this.audioService = null;

		// Drops both drawables from the background view before releasing the reference.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Negative indices are ignored; the click still reaches the superclass.
		int trackIndex = position + listOffset;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		// Cases that set handled stop here; the rest go to ActionBarHelper.handleOptionsItem and
		// then to the superclass.
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop playback
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						Radio131493.this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// Save the list position and expand the playlist again
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// Share what is playing
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle cases leave handled false, so the item is also offered to ActionBarHelper
		// and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists; otherwise they too
			// fall through to ActionBarHelper and the superclass.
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
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();				
			handled = true;
			break;
		default:
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// Saved on each pause so refreshListView can restore the position after a reload or
		// restart.
		savePlaybackState();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section (artist, album, year, listener info, description) shows its heading,
		// divider line and text only when its value is non-empty, and hides all three otherwise.
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing or empty title shows the track_has_no_title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View divider = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				divider = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				divider = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				divider = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				divider = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Queued on the scroll view to run later on the UI thread, after the
						// description text has been set.
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView
									.post(new ScrollRunnable131493(
											this, scrollView));
						}
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {

			// For a live item a metadata fetch starts unless its URI equals lastHtml, in which
			// case the empty metadata is shown at once; other items get an asset or file info
			// task.
			final AudioItem audioItem = pendingItem;

			if (audioItem != null) {
				if (audioItem.getType().isLive()) {
					String html = audioItem.getUri();
					if (hasNewMetadata(html)) {
						pendingItem = audioItem;
						TrackLoadListener131493 listener = new TrackLoadListener131493(
								this, audioItem);

						MetadataFetchTask fetchTask = new MetadataFetchTask(
								listener);
						pendingTask = fetchTask;
						// The task reports through TrackLoadListener131493, which can hand the
						// result to postTrackInfo.
						fetchTask.execute(audioItem.getUri());
					} else {
						loadTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					pendingItem = audioItem;

					TrackInfoReadyListener131493 listener = new TrackInfoReadyListener131493(
							this, audioItem);

					// Assets are opened as file descriptors under the playlist folder, or the
					// fixed folder with no playlist; for example URI "a.mp3" becomes
					// "Radio131493/radio_playlist_515082_504518_131493/a.mp3".
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						pendingTask = task;
						try {
							String relativeUrl = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder()
									: "Radio131493/radio_playlist_515082_504518_131493";
							if (folder != null && !"".equals(folder)) {
								relativeUrl = folder + "/" + relativeUrl;
							}
							task.execute(getAssets().openFd(relativeUrl));
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackReadyRunnable131493(this, audioItem));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(
								listener);
						pendingTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, for example after its state was lost, the
				// ToastErrorRunnable131493 handler runs.
				if (handler != null) {
					handler.post(new ToastErrorRunnable131493(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean processed = super.onPrepareOptionsMenu(menu);

		return processed;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart: an EXPANDED status expands again,
		// and a SAVED status reloads with a one-day maximum age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio131493_PlaylistManager
					.getStoredStatus(this);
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
		// The list state is applied in onResume and then cleared, so it is restored only once.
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
		// Flags a configuration change; onPause clears the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is saved both in the Bundle and in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Stored only while a fetch is pending; onCreate reads it back to tell whether track info
		// was pending.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last value of trackInfoScrollY is not written.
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

		ActionBarHelper.updateTheme(getSupportActionBar(), themeResId);

		// The default play mode is read again on each start, so preference changes made elsewhere
		// take effect.
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binds only when neither connected nor already binding; the START intent with PLAYER_TYPE
		// 3 goes to AudioService.
		if (!serviceConnected && !binding) {
			binding = true;
			Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null,
					Radio131493.this, AudioService.class);
			intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);

			bindService(intent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// The filter covers the service's state, now-playing text, position, track and error
		// broadcasts, in the default category.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio131493AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio131493SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// The playlist manager's loaded, not loaded, saved, expanded and error broadcasts all
		// reach this one receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio131493PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Looked up again because onStop clears it; updateNowPlaying then refreshes the title,
		// time and buttons.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable
				&& !Radio131493_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}

		// The binding is released only when connected; binding is reset together with
		// serviceConnected.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			binding = false;
		}

		// Every receiver registered in onStart is removed here and set to null so the next onStart
		// registers it again.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Release UI elements
		titleView = null;

		// Cleared with titleView; onStart looks the seek bar up again.
		seekBar = null;

		// Removes the refresh spinner and clears progressPending.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
