/*
 * Shows a fixed radio playlist as a list and drives playback through a bound AudioService, with a
 * context menu per row and dialogs for track information. onCreate either builds the playlist from
 * resource arrays or asks Radio131470_PlaylistManager to load a saved copy, whose loaded, saved,
 * expanded and error broadcasts reach the receiver registered in onStart. onStart binds the audio
 * service and registers three receivers, and onStop undoes both; onStop also saves an expandable
 * playlist. Shuffle and repeat changes are applied to both the activity playlist and the service
 * playlist and written to shared preferences. A track info request stores the row's item in
 * pendingItem and shows dialog 3, whose preparation starts a metadata task; its listener reports
 * back through postTrackInfo, which fills the fields that dialog 2 displays.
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

public class Radio131470 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the activity. postTrackInfo and onPrepareDialog use it to queue the info, error
	 * and no-item runnables.
	 */
	private final Handler handler = new Handler();

	/**
	 * Playlist backing the list adapter. It can be a different object from the one the service
	 * holds, which is why mode changes and syncWithService handle both.
	 */
	Playlist playlist;
	AudioService audioService;
	CacheSyncTask playlistTask;

	/**
	 * Passed to bindService from onStart and playTrack. onStop unbinds it only while serviceBound
	 * is true.
	 */
	private ServiceConnection audioConnection =
            new AudioServiceConnection131470(this);
	private ServiceConnection playlistConnection =
            new PlaylistServiceConnection131470(this);

	/**
	 * True only when onCreate received no saved state. setupList clears it after its one auto-play
	 * check, but only once both the playlist and the service exist, so a later call can still run
	 * that check.
	 */
	boolean isFirstLaunch;
	private boolean playlistExpandable;
    private boolean showShareAction = false;

	/**
	 * Set in onSaveInstanceState and onRestoreInstanceState, and applied to the ListView and
	 * cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indices. No statement in this class
	 * assigns it, so it keeps Java's default of 0.
	 */
	private int listOffset;
	
	/**
	 * onPrepareDialog compares this with a live item's URI through hasNewHtml. When they are
	 * equal, no fetch starts and empty metadata is shown instead. It is saved and restored under
	 * the key "LastBad7Html".
	 */
	volatile String lastBadHtml;	

	private Radio131470AudioServiceReceiver audioServiceReceiver;
	private Radio131470SetRingtoneReceiver setRingtoneReceiver;
	private Radio131470PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The info fields are the text shown by the track info dialog (id 2). fillTrackInfo sets them,
	 * and they survive recreation through the "TrackInfo..." keys of the saved state.
	 */
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	ProgressTicker progressAnimator = new ProgressTicker(
			new ProgressCallback131470(this));	

	Runnable timeUpdater = new UpdateTimeRunnable131470(this);

	private int displayRotation = -1;

	/**
	 * infoTask is the running metadata task, which onDestroy cancels. pendingItem is the item
	 * whose info was requested; it is set before showDialog(3), cleared by postTrackInfo, and
	 * saved under "GettingTrackInfo" so onCreate can tell that a request was in progress.
	 */
	MetadataTask infoTask;
	AudioItem pendingItem;
	private CacheSyncTask htmlTask;
	boolean isPlaybackBound;
	String statusText;
	SeekBar seekBar;
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;

	/**
	 * Shared by every instance of the activity. onCreate uses it to pick the action bar style for
	 * "list".
	 */
	private static ActionBarStyler sTracker = new ActionBarStyler();
	private static boolean sInitialized = true;
	/**
	 * -1 means no theme has been chosen yet. onCreate then asks ActionBarHelper for one, and the
	 * action bar and share text both use the result.
	 */
	int theme = -1;	

	/**
	 * Overwritten from PodcastPreferences each time onStart runs.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created once and reused by showToast, so a new message replaces the text of the toast
	 * already on screen instead of queuing another one.
	 */
	private Toast toast = null;

	/**
	 * refreshItem is non-null only after onCreateOptionsMenu has kept the refresh item.
	 * progressWhenReady records that a spinner was asked for before that, so it can be shown once
	 * the item exists.
	 */
	private MenuItem refreshItem;
	private boolean progressWhenReady;

	/**
	 * These two flags keep bindService from being called twice. bindRequested is set before each
	 * bind, and onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
	 * is expandable from resources.
	 */
	private boolean refreshNeeded;
	/**
	 * With the values set here, the row context menu offers only track info and share. The
	 * ringtone, notification and alarm entries appear only when their flags are true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	
	boolean playbackStarted = false;
	
	/**
	 * When set, downloads, deletes and progress resets call this object directly. When it is null,
	 * the same requests are sent to AudioCacheService as intents.
	 */
	AudioCacheService audioCacheService;

	private boolean retainingInstance;
	

//**************************** Helper Methods *******************************************************

	private String describeItem(AudioItem item) {
		// Builds the share and subject text for one item, such as "Show (Band, Live)" for title
		// "Show", artist "Band" and album "Live"; each present detail after the first is joined
		// with ", ". If the item shows its URI, a space and the URI are appended. An item without
		// a title falls back to its URI, and a null item or missing URI gives an empty
		// description. The result is always wrapped in the listening_to string.
		String description;

		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					// Append the known details in parentheses
					String details = description + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					description = details + ")";
				}
				if (item.showsUri()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = uri;
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}

		return this.getString(R.string.listening_to, description);
	}
	
	
	private void setRingtone(int position, int ringtoneType) {
		// Each check below shows a long toast and returns on failure. In order, the checks are:
		// external storage mounted, playlist present, index valid, item not a live stream, and
		// telephony available when a ringtone (rather than a notification or alarm) is being set.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// getTypeLabel throws IllegalArgumentException for any type other than the three
			// RingtoneManager constants, so callers must pass one of those.
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		
		AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (item.getType().isLive()) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Ringtones need telephony
	    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
	    }
		
		// The work is done by SetRingtoneService, which receives the item, the playlist folder and
		// the type. Its RINGTONE_SET and ERROR broadcasts are what setRingtoneReceiver listens
		// for.
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		this.startService(intent);
		
	}

	
	private void loadPlaylist(long expirationMillisecs) {

		// Asks the manager service to load the saved playlist file, accepting it only if it is no
		// older than expirationMillisecs. onCreate passes 0 while track info is pending or
		// showing, and 1000 * 60 * 60 * 24 = 86,400,000 ms (one day) otherwise. The outcome
		// arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131470.PlaylistManager.action.LOAD", null,
				this, Radio131470_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
				"Radio131470_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
				expirationMillisecs);
		this.startService(intent);

	}
	
	void setupList(ListView listView) {

		// Returns before anything else so a missing list view leaves the adapter untouched.
		if (listView == null) return;

		// The first call creates the adapter, and later calls only hand the current playlist to
		// the existing adapter, so the list keeps its adapter across reloads.
		if (this.getListAdapter() == null) {
			this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131470));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)(this.getListAdapter());
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Restores the position written by saveListPosition. Both keys default to 0, giving the
		// top of the list.
		SharedPreferences state = this.getPreferences(MODE_PRIVATE);
		if (state != null) {
			int position = state.getInt("listIndex", 0);
			int top = state.getInt("listTop", 0);
			this.getListView().setSelectionFromTop(position, top);
		}
		
		if (this.isFirstLaunch) { 
			if (playlist != null && audioService != null) {
				boolean isSame = playlist.matches(audioService.getPlaylist());
				// On the first launch, track 0 starts when the service is idle, or when it is
				// paused on a playlist that does not match this one. A paused service on this same
				// playlist is left as it is.
				if (audioService.isIdle() || (audioService.isPaused() && (!isSame))) {
					this.playTrack(0);
				}
				this.isFirstLaunch = false;
			}
		}
		
	}
	
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Both fields are cleared before the result is posted, so a new info request is not
		// mistaken for this one. The display itself happens later in ShowInfoRunnable131470 on the
		// handler's thread.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new ShowInfoRunnable131470(this, item, metadata));
		}
	}

	void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Compares by identity with the shared empty instance. For real stream metadata, the song
		// title goes below the item title after a blank line, and a five-line status block is
		// built. The block holds the online/offline status, current and unique listeners, peak
		// listeners, max listeners and bitrate.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				infoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				infoTitle = item.getTitle();
			}
			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? this.getString(R.string.metadata_status_online)
							: this.getString(R.string.metadata_status_offline)).append(newline)
					.append(this.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(this.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(this.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(this.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections for every track shown through this path.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service maps it to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void syncWithService(Playlist newPlaylist) {
		// Installs newPlaylist into the service while keeping the service's current track when
		// possible. The index carry-over happens only when the service's playlist is not the
		// activity's current playlist object. In that case the method returns without installing
		// anything unless the service's playlist matches newPlaylist. With no service playlist,
		// newPlaylist is installed unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Keep the current track of a matching service playlist
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's own current index is trusted only if it still points at the
					// service's current item. Otherwise the item is looked up in newPlaylist,
					// first as an item and then by URI. The index is applied only if valid, so a
					// track that cannot be found leaves newPlaylist's index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's player state so the new playlist reflects whether it is
				// playing or paused before the service takes it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Applies the mode to both the activity playlist and the service playlist, since these can be
	 * separate objects. The mode is saved in the preferences file named
	 * "com.fenvetor.missouri.AudioActivity". commit() writes synchronously before the
	 * toast is shown.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist playlistWithMode = null;
		if (audioService != null) {
			playlistWithMode = audioService.getPlaylist();
		}
		if (playlistWithMode != null) {
			playlistWithMode.setPlaylistMode(mode);
		}

		SharedPreferences state = this.getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {

		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences state = this.getSharedPreferences(
				"com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean start) {
		// Pause is shown and play hidden only when start is true and the service is playing this
		// activity's playlist. Any other case shows play. Both buttons are looked up lazily,
		// because onStop and onCreate can leave them unset.
		boolean visible = start && isPlayingOurPlaylist();
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			if (visible) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (visible) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean hasNewHtml(String html) {

		// A null URI counts as nothing new, and so does the value remembered in lastBadHtml.
		// Either one makes onPrepareDialog show empty metadata instead of fetching.
		if (html == null || html.equals(lastBadHtml)) {
			return false;
		} else {
			return true;
		}

	}

//*************************** UI Methods ***********************************************************

	private void playTrack(int position) {

		// Stop any current playback, start new service, connect
		// ***********************************************************************************
		
		if (playlist != null) {
			// The position is used as both the playlist index and the adapter position, so the two
			// must line up. The method does nothing unless the adapter returns an item and the
			// service is already bound.
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)(this.getListAdapter()).getItem(position);
		if (item != null) {
			
			if (audioService != null) {
				
	            // The service is given this playlist with auto-play off. An explicit play intent
	            // then names the track index, so playback starts at the chosen row and not
	            // wherever auto-play would go.
	            audioService.setPlaylist(playlist);
				audioService.refresh();
	            audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
				this.startService(intent);
				// Clearing the cached title view makes updatePlaybackUi look it up again and write
				// the new now-playing text.
				mTrackTitle = null;

				// If the service is not bound yet, the same intent is used to bind, and the bound
				// connection then takes over. If it is bound, the controls are refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		
		}
		
	}

	/**
	 * The views below are looked up lazily by their setters. mTrackTitle being null also acts as
	 * the signal for updatePlaybackUi to set the title again.
	 */
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ImageButton mStopButton;
	private ImageView mArtView;
	TextView mCurrentTimeView;
	private TextView mTrackTitle;

	private void showToast(String text) {

		// Null or empty text is ignored, so callers may pass an optional message.
		if (text != null && text.length() > 0) {

			if (toast == null) {
				toast = Toast.makeText(Radio131470.this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}

		return;
	}

	private String getTypeLabel(int ringtoneType) {
		
		String typeLabel;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeLabel;
	}

	void setTimeText(String timeText) {
		if (mCurrentTimeView == null) {
			mCurrentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (mCurrentTimeView != null) {
			mCurrentTimeView.setText(timeText);
		}
	}

	final void setTrackTitle(String trackTitle) {
		// statusText is kept even when the view is missing, because onSaveInstanceState stores it
		// and onCreate reapplies it after recreation.
		statusText = trackTitle;

		if (mTrackTitle == null) {
			mTrackTitle = (TextView) this.findViewById(R.id.track_title);
		}
		if (mTrackTitle != null) {
			mTrackTitle.setText(trackTitle);
		}

		return;
	}

	final void expandPlaylist() {

		// The manager service fetches the playlist from the static setCurrentPlaylist slot, so the
		// slot is filled before the intent starts. The intent gives the four resource array ids
		// and the file name, and asks for a save after expanding. The spinner stays up until
		// hideProgress is called.
		Intent expandIntent = new Intent("com.fenvetor.missouri.Radio131470.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio131470_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistExpander(this).setFolder("Radio131470/radio_playlist_515082_504518_131470").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Radio131470_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131470_track_files);
			expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131470_track_titles);
			expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131470_track_descriptions);
			expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131470_track_types);
			expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131470_playlist.json");
			expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(expandIntent);
			showProgress();
		} else {
			// If the builder returns null, the list is rebuilt with whatever playlist the activity
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(this.getListView());
		}
		return;
	}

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

	final RepeatMode getRepeatMode() {
		// Defaults to OFF when nothing is stored. Only setRepeatMode writes this key, using
		// mode.name(), so the stored text is normally a valid enum name; an unknown name would
		// make valueOf throw IllegalArgumentException.
		return RepeatMode.valueOf(this.getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	private void saveListPosition() {

		// Stores the first visible row and the pixel offset of its top edge, which is negative
		// when the row is partly scrolled off. For example, row 5 scrolled 12 px past the top is
		// saved as listIndex 5, listTop -12, and setupList restores it with setSelectionFromTop(5,
		// -12). An empty list stores a top of 0.
		int index = this.getListView().getFirstVisiblePosition();

		int top;

		View v = this.getListView().getChildAt(0);
		top = (v == null) ? 0 : v.getTop();

		SharedPreferences state = this.getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The player state and current track are stored only when a playlist exists.
				// commit() writes them synchronously.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());

					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}

	}

	final boolean isPlayingOurPlaylist() {
		// False whenever the service or the playlist is missing. Otherwise it uses
		// Playlist.matches and not object identity.
		if (audioService != null && playlist != null) {
			return playlist.matches(audioService.getPlaylist());
		} else {
			return false;
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm =
				(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		
		// A missing TelephonyManager counts as telephony present. Only a reported phone type of
		// NONE turns ringtone setting off.
		if (tm == null) {
			return true;
		} else {
			return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
	}


	private Intent buildShareIntent() {

		// Takes the subject from the service's now-playing text, ignored when empty or equal to
		// the no_track string, plus the item URI when the item shows it. Without a service track
		// it uses the playlist's current item. With neither, it falls back to the theme name. The
		// result is a plain-text ACTION_SEND intent.
		String subject = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(this.getString(R.string.no_track))) {
				subject = this.getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				String uri = item.getUri();
				if (subject.length() > 0) {
					subject = subject + " " + uri;
				} else {
					subject = uri;
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			subject = describeItem(item);
		}

		if (subject.length() == 0) {
			subject = this.getString(R.string.listening_to, ActionBarHelper
					.getThemeName(this, this.theme));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, subject);
		return intent;
	}
	
	
	private void showProgress() {
		
		// Before the options menu exists there is no refresh item. The request is then stored in
		// progressWhenReady, and onCreateOptionsMenu calls this again once refreshItem is found.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressWhenReady = false;
		} else {
			this.progressWhenReady = true;
		}		
		
	}
	
	final void hideProgress() {
		
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		this.progressWhenReady = false;

	}

	final void updatePlaybackUi() {
		
		if (audioService != null) {
			// Nothing changes unless the service is playing this activity's playlist, so another
			// playlist's playback does not overwrite these controls.
			if (this.isPlayingOurPlaylist()) {
				if (audioService.hasTrack()) {
					// There is a track loaded in the player
					if (mTrackTitle == null) {
						this.setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 is shown as "0:00". Otherwise TimeFormatter formats it.
					int position = audioService.getPosition();
					if (position != -1) {
						this.setTimeText(TimeFormatter.format(position));
					} else {
						this.setTimeText("0:00");
					}
					// While playing, timeUpdater is posted one second later on the time view; this
					// is skipped if the view was not found.
					if (audioService.isPlaying() && mCurrentTimeView != null) {
						mCurrentTimeView.postDelayed(timeUpdater, 1000);
					}
				} else {
					// No track loaded in player
					this.setTimeText("0:00");
				}
				this.updatePlayPauseButtons(audioService.isPlaying());
			}
		}
		
	}

	final void savePlaylist() {
		// (re)save playlist to file
		Intent saveIntent = new Intent("com.fenvetor.missouri.Radio131470.PlaylistManager.action.SAVE", null, this,
				Radio131470_PlaylistManager.class);
		saveIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131470_playlist.json");
		// The manager reads the playlist from the static slot, so it must be set before
		// startService sends the SAVE request.
		Radio131470_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(saveIntent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

		// The tracker is told before the default handling, which may finish the activity.
		ActivityTracker.onBackPressed(this);
        super.onBackPressed();

    }

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play installs this playlist in the service and starts the current index, or 0 with
			// no playlist. Pause and stop send the service's own action intents. All three do
			// nothing while the service is unbound.
			if (id == R.id.play) {
				if (audioService != null) {
		            audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, previous and next go to the service.
				// Otherwise they only move the local playlist's current index and redraw the list,
				// without starting playback.
				if (this.isPlayingOurPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						
						BaseAdapter listAdapter = (BaseAdapter)(this.getListAdapter());
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
	
			} else if (id == R.id.next) {
				if (this.isPlayingOurPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						
						BaseAdapter listAdapter = (BaseAdapter)(this.getListAdapter());
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
	
			
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = this.getPlaylistMode();
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL
				// counts as on, so the next tap turns it off.
				if (mode == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, this
							.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this
							.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = this.getRepeatMode();
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast for each step.
				switch (mode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this
							.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this
							.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this
							.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		int position;

		// onCreateContextMenu uses the adapter position as the item id and the action as the group
		// id, so adding listOffset gives the playlist index. An id of -1 skips all handling and
		// goes to the superclass.
		position = item.getItemId();

		if (position != -1) {
			position += listOffset;
			boolean result = true;
			// onCreateContextMenu here adds groups 1, 2, 3, 4 and 6. The other groups are handled
			// only if a menu item with that group id reaches this method.
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (canSetRingtone) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (canSetNotification) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (canSetAlarm) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				Intent intent = null;
				if (canShare) {
					// The share text uses describeItem, or the theme name if that text is empty.
					// Nothing is started when sharing is off or the item cannot be found.
					if (playlist != null) {
						AudioItem listItem = playlist.getItem(position);
						if (listItem != null) {
							String subject = this.describeItem(listItem);                        
							if (subject.length() == 0) {
								subject = this.getString(R.string.listening_to, ActionBarHelper.getThemeName(this, theme));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (intent != null) {
					this.startActivity(intent);
				}
				break;
			case 6: // Track info
			{
				// Both branches store the item and show the progress dialog. onPrepareDialog for
				// id 3 then starts the right metadata task.
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						PlaylistItemType itemType2 = item2.getType();
						if (itemType2.isLive()) {
								pendingItem = item2;
								showDialog(3);
							
						} else {
							pendingItem = item2;
							showDialog(3);
						}
					}
				}
			}
			break;
			case 11: // Download with autoplay
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						// Live streams and items that are not downloadable are skipped. If the
						// cache service is bound it is called directly; if not, it is started with
						// a DOWNLOAD intent. Cases 11 and 12 differ only in the last boolean
						// passed and the AUTOPLAY extra.
						if (item2.isDownloadable() && !item2.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item2.getUri());
								cacheIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						if (item2.isDownloadable() && !item2.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item2.getUri());
								cacheIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 13: // Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case 14: // Play
				this.playTrack(position);
				break;
			case 15:
				this.playTrack(position);
				break;
			case 16: // Pause
				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing. Other rows are ignored.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
		            audioService.setAutoPlay(false);
					Intent intent2 = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent2);
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
		            audioService.setAutoPlay(false);
					Intent intent2 = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent2);
				}
				break;
			case 18: // Reset
				if (audioService != null && playlist != null) {
					boolean anyChange = false;
					// For the track now playing, the service position is reset and the saved cache
					// progress is set to 0. For any other row, only the cache progress is reset,
					// and that counts as a change only if the cache service is bound. The list is
					// redrawn only after a change.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
			            audioService.setAutoPlay(false);
						audioService.resetPosition();
						anyChange = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							anyChange = true;
						}
					}
					if (anyChange) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						// Deletes through the bound cache service, or through a DELETE intent when
						// the cache service is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item2.getUri());
						} else {
							Intent cacheIntent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item2.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			} // end switch
			return result;
		} // end if position != -1
		return super.onContextItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Steps in order: layout and the inflated radio controls, button listeners, action bar,
		// context menu registration, restoring the saved state, choosing how the playlist is
		// obtained, volume stream, tracker and window setup, and the display rotation.
		super.onCreate(savedInstanceState);

		// Setup layout
		// *********************************************************************************************************

		this.setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			// View.NO_ID keeps the stub's id from being copied onto the inflated view. If
			// inflation returns null, the stub is hidden.
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			View mainView = musicControls.inflate();
			if (mainView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) mainView.findViewById(R.id.track_title);
		        if (textView != null) {
		        	try {
		        		// If the color string fails to parse, ColorParser throws
		        		// IllegalArgumentException; that is ignored and the title keeps the
		        		// layout's color.
		        		textView.setTextColor(ColorParser.parse("#bebebe"));
		        	} catch (IllegalArgumentException e) {
		        		// Ignore
		        	}
		        }
			}
		}
		mPlayButton = (ImageButton) this.findViewById(R.id.play);
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		mPauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		mStopButton = (ImageButton) this.findViewById(R.id.stop);
		if (mStopButton != null) {
			mStopButton.setOnClickListener(this);
		}

		// Setup ActionBar
		// *********************************************************************************************************

		if (this.theme == -1) {
			this.theme = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
	    if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					sTracker.getStyle(this, "list"));
	        ActionBarHelper.applyTheme(this, actionBar, this.theme);
	    }

        // Set up the playlist list
        // *******************************************************************************************************
        
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        
		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			// An ARGB value: alpha 0x7f (127 of 255, about half opaque) over a dark gray, laid
			// over the background.
			frosting.setBackgroundColor(0x7f333333);
		}
		
        // Initialize from prefs and saved state
        // *********************************************************************************************************
        
        boolean retrievingTrackInfo = false;
        if (savedInstanceState != null) {
	        // These keys match the ones written in onSaveInstanceState. A saved pendingItem means
	        // a track info request was in flight, and that forces the playlist load below to use a
	        // max age of 0.
	        this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	      	this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
	        this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	        if (pendingItem != null) {
	        	retrievingTrackInfo = true;
	        }
	        this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
	        this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
	        this.infoYear = savedInstanceState.getString("TrackInfoYear");
	        this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
	        this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	this.setTrackTitle(statusText);
	        }
	        this.progressWhenReady = 
					savedInstanceState.getBoolean("StartProgressWhenActionReady"); 
			this.refreshNeeded =
					savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable"); 		    
        }
        this.isFirstLaunch = (savedInstanceState == null); 
     
		// Initialize or load playlist
		// ********************************************************************************************************
        
		if (Radio131470_PlaylistManager.isLoading(this)) {
			// Wait for the playlist to load
			if (savedInstanceState == null) {
				// While the manager is still loading and this is a fresh start, the chained
				// assignment sets refreshNeeded and playlistExpandable to the same value, computed
				// from the resource arrays. After recreation, both keep their restored values
				// instead.
				this.refreshNeeded =
						this.playlistExpandable =
								Playlist.isExpandable(this,
       			    			R.array.Radio131470_track_types,
    			    			R.array.Radio131470_track_files);
			}
			// A running expansion shows the spinner again, so a recreated activity still shows the
			// work in progress.
			if (Radio131470_PlaylistManager.isExpanding(this)) {
				this.showProgress();
			}
		} else {
			// Seed playlist from resources, or load an expanded one
			this.playlistExpandable = Playlist.isExpandable(this,
  			    R.array.Radio131470_track_types,
  			    R.array.Radio131470_track_files);
			if (this.playlistExpandable) {
				this.refreshNeeded = true;
				// Expandable playlists come from the saved file through the manager: 0 ms when
				// track info is involved, otherwise one day (86,400,000 ms).
				this.loadPlaylist(retrievingTrackInfo || showingTrackInfo ? 0L : 1000L * 60L * 60L * 24L);
			} else {
				// Seed from resources
				playlist = new PlaylistExpander(this).setFolder("Radio131470/radio_playlist_515082_504518_131470").setResources(this, R.array.Radio131470_track_files, R.array.Radio131470_track_titles, R.array.Radio131470_track_descriptions, R.array.Radio131470_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.setupList(listView);
			}
		}

        // Makes the hardware volume keys control the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));

		WindowHelper.apply(this);
		
		// Save display orientation
    	Display display = ((WindowManager)(this.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
    	if (display != null) {
			// Stored in displayRotation; if the display is null, the field keeps its initial value
			// of -1.
			this.displayRotation = display.getRotation();
    	}
    	
        
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each added item uses the adapter position as its item id and the action as its group id,
		// matching what onContextItemSelected decodes. Only a valid playlist index gets a menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			
			AudioItem item = playlist.getItem(position);
			if (item == null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			} else {
				// Track info is offered only for a non-null item, which also supplies the header
				// title. A null item gets the generic title.
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			
			// The ringtone entry also needs telephony, the same rule setRingtone enforces.
			if (canSetRingtone && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (canSetNotification) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (canSetAlarm) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 comes from DialogFactory. Id 2 is the track info dialog; its inflated view is kept
		// in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its
		// scroll. Id 3 is the indeterminate "getting track info" dialog that onPrepareDialog
		// starts work from.
		switch (id) {
		case 0: {
			dialog = DialogFactory.create(this);
			break;
		}
		case 2: { // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new InfoOkListener131470(this)).setOnCancelListener(new InfoCancelListener131470(this)).create();
			break;
		}
		case 3: { // Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener131470(this));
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
		MenuInflater mi = this.getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);
		
		// Set up share action provider
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
				    shareProvider.setHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		mi.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refreshNeeded is true. A spinner requested earlier
		// through showProgress is shown now that the item exists.
		if (refreshNeeded) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressWhenReady) {
				this.showProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService audio = this.audioService;
		// Cancels any metadata task with interruption allowed. Together with clearing pendingItem
		// and the service reference, this stops later callbacks from acting on a destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		// Clears both drawables so the art view no longer holds its images after destruction.
		if (mArtView != null) {
			mArtView.setImageDrawable(null);
			mArtView.setBackgroundDrawable(null);
			mArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    
		// Adds listOffset to turn the row into a playlist index, and ignores negative results.
		int index = position + listOffset;
		if (index >= 0) {
			this.playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		// Cases that set result to true stop here. Any other result goes to
		// ActionBarHelper.handleOptionsItem and then to the superclass. The shuffle cases leave
		// result false, so they are passed on as well after the mode is applied.
		switch (item.getItemId()) {
		case R.id.stop:
		{
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				this.startService(intent);
			}
			result = true;
			break;
		}
		case R.id.refresh:
			// The scroll position is saved first, so setupList can restore it once the expanded
			// playlist comes back.
			this.saveListPosition();
			this.expandPlaylist();
			result = true;
			break;
		case R.id.share:
			this.startActivity(this.buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items act only when a playlist exists; otherwise they fall through to the
			// default handling.
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audio = this.audioService;
			}
			// The current-track item always shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}

		if (!result) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			} else {
				result = true;
			}
		}

		return result;
	}

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);

		super.onPause();
		// The position is saved on every pause, so setupList can restore it after the process is
		// killed.
		this.saveListPosition();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// For dialog 2, each optional section (artist, album, year, status block, description) is
		// shown with its heading and divider when its text is non-empty, and hidden otherwise. An
		// empty title shows the track_has_no_title string instead.
		if (id == 2) {
				if (this.showingTrackInfo && this.trackInfoView != null) {
					TextView view;
					View header;
					View divider;
					view = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (view != null) {
						if (this.infoTitle == null || this.infoTitle.length() <= 0) {
							view.setText(this.getString(R.string.track_has_no_title));
						} else {
							view.setText(this.infoTitle);
						}
					}
					
					header = trackInfoView.findViewById(R.id.artist_heading);
					divider = trackInfoView.findViewById(R.id.artist_line);
					view = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (this.infoArtist == null || this.infoArtist.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(this.infoArtist);
							view.setVisibility(View.VISIBLE);
						}
					}
					
					header = trackInfoView.findViewById(R.id.album_heading);
					divider = trackInfoView.findViewById(R.id.album_line);
					view = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (this.infoAlbum == null || this.infoAlbum.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(this.infoAlbum);
							view.setVisibility(View.VISIBLE);
						}
					}
					
					header = trackInfoView.findViewById(R.id.year_heading);
					divider = trackInfoView.findViewById(R.id.year_line);
					view = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (this.infoYear == null || this.infoYear.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(this.infoYear);
							view.setVisibility(View.VISIBLE);
						}
					}
					
					header = trackInfoView.findViewById(R.id.shoutcast_heading);
					divider = trackInfoView.findViewById(R.id.shoutcast_line);
					view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.infoShoutcast == null || this.infoShoutcast.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(this.infoShoutcast);
							view.setVisibility(View.VISIBLE);
						}
					}
					
					header = trackInfoView.findViewById(R.id.description_heading);
					divider = trackInfoView.findViewById(R.id.description_line);
					view = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (this.infoDescription == null || this.infoDescription.length() <= 0) {
						if (header != null) {
							header.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(this.infoDescription);
							view.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// Posted so the scroll restore runs after this preparation has
								// returned and the new description text is in place in the scroll
								// view.
								scroller.post(
										new ScrollToPositionRunnable(this,
												scroller)
									);
							}
						}
					}
				}
			} else if (id == 3) {
				// For dialog 3, a live item gets a MetadataFetchTask on its URI unless hasNewHtml
				// rejects it, in which case empty metadata is shown at once. Assets and files get
				// their own info tasks. With no pending item, the no-item runnable is posted.
				if (this.pendingItem != null) {
					AudioItem item = this.pendingItem;
					PlaylistItemType itemType = item.getType();
					if (itemType.isLive()) {
						if (hasNewHtml(item.getUri())) {
							pendingItem = item;
							DownloadListener131470 listener = new DownloadListener131470(this, item);
							MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
							infoTask = fetchTask;
							fetchTask.execute(item.getUri());
						} else {
							postTrackInfo(item, StreamMetadata.empty());
						}
					} else {
						pendingItem = item;
						InfoListener131470 infoListener = new InfoListener131470(this, item);
						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(infoListener);
							infoTask = assetTask;
							try {
								String assetPath = item.getUri();
								// An asset path is the playlist folder plus "/" plus the item URI;
								// for example, URI "a.mp3" in folder "Radio131470/x" opens
								// "Radio131470/x/a.mp3". An empty folder leaves the URI unchanged.
								String folder = playlist != null ? playlist.getFolder() : "Radio131470/radio_playlist_515082_504518_131470";
								if (folder != null && !"".equals(folder)) {
									assetPath = folder + "/" + assetPath;
								}
								assetTask.execute(this.getAssets().openFd(assetPath));
							} catch (IOException e) {
								// If the asset cannot be opened, the request state is cleared and
								// the error is reported through the handler, not thrown.
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new InfoErrorRunnable131470(this, item));
								}
							}
						} else {
							FileInfoTask fileTask = new FileInfoTask(infoListener);
							infoTask = fileTask;
							fileTask.execute(item.getUri());
						}
					}
				} else {
					if (handler != null) {
						handler.post(new NoItemRunnable131470(this));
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
		// Only expandable playlists are refreshed: EXPANDED re-runs the expansion and SAVED
		// reloads the file with a one-day max age. Any other status does nothing.
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status =
					Radio131470_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(1000L * 60L * 60L * 24L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Kept until onResume, when the list view exists with its adapter and can take the state.
		listState = inState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause sets it back to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is written twice: onRestoreInstanceState reads it for the ListView, and
		// the fields below use the keys onCreate reads.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog scroll offset is updated only while dialog 2 is showing. Otherwise the last
		// stored value is saved again.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				this.trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.infoTitle);
		outState.putString("TrackInfoAlbum", this.infoAlbum);
		outState.putString("TrackInfoArtist", this.infoArtist);
		outState.putString("TrackInfoYear", this.infoYear);
		outState.putString("TrackInfoShoutcast", this.infoShoutcast);
		outState.putString("TrackInfoDescription", this.infoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				this.progressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable); 		    
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.theme);

		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Binding starts only when the service is neither bound nor already requested, using a
		// START intent with BIND_AUTO_CREATE.
		if (!serviceBound && !bindRequested) {
	        bindRequested = true;
	        // Make sure it's started
	        Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null,
	        		this, AudioService.class);
	        intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
	        this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);

		}
		// Each receiver is created and registered only if its field is null. onStop unregisters it
		// and sets the field back to null, so start and stop stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fenvetor.missouri.broadcast.STATE_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio131470AudioServiceReceiver(
					this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Radio131470SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio131470PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}
	
		// The seek bar is looked up again on each start because onStop clears it. The controls are
		// then refreshed from the service state.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		updatePlaybackUi();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on each stop, unless the manager is already saving.
		if (this.playlistExpandable && !Radio131470_PlaylistManager.isSaving(this)) {
			// Save expanded playlist
			savePlaylist();
		}
		
		if (htmlTask != null) {
			htmlTask.cancel(true);
			htmlTask = null;
		}
		
		// Unbinds only if the service is bound, and resets both flags so the next onStart binds
		// again.
		if (serviceBound) {

			this.unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;

		}

		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}	
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}	
		
		// Clearing these view references makes the next start look them up again and rewrite the
		// title.
		mTrackTitle = null;
		seekBar = null;
		
		// Takes down any refresh spinner and the deferred request for one, so a later start does
		// not show a spinner by mistake.
		this.hideProgress();
		ActivityTracker.onStop(this);

	}

	@Override
	protected void onUserLeaveHint() {

		AudioService audio = this.audioService;

	}

}
