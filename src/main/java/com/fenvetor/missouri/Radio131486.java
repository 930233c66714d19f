/*
 * Shows a playlist of audio tracks in a list and drives playback in AudioService by sending it
 * start-service intents that carry a track index, while a bound connection gives direct access to
 * the service's playlist and state. On creation it either builds the playlist at once from
 * resource arrays or, when those arrays mark it as expandable, asks Radio131486_PlaylistManager to
 * load a saved JSON copy; the result comes back as a broadcast to PlaylistManagerReceiver, which
 * installs the new list and hands it to the service. AudioServiceReceiver turns service broadcasts
 * into title, time and button updates, but only while the service plays this activity's playlist.
 * Binding and the three receivers are set up in onStart and torn down in onStop, so audioService
 * may be null and callers check it first. Repeat mode is persisted in a private preferences file,
 * and the track info dialog's fields and the list scroll position survive recreation through the
 * saved-state bundle and activity preferences.
 */
package com.fenvetor.missouri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.widget.ListAdapter;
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
 * Activity that owns the track list, the player control buttons, the context menu and two managed
 * dialogs: the track info dialog (id 2) and the "getting track info" progress dialog (id 3).
 */
public class Radio131486 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it for the "list" style to set up the action bar.
	 */
	private static ActionBarStyler actionBarStyler = new ActionBarStyler();
	
	/**
	 * Vertical scroll offset of the track info dialog, read from the live scroll view in
	 * onSaveInstanceState and restored from the bundle in onCreate.
	 */
	int
		trackInfoScrollY;
	/**
	 * Added to a list row to get a playlist index in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected; it defaults to 0, so row and index coincide unless it is changed.
	 */
	private int
		positionOffset;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int
		rotation = -1;
	/**
	 * -1 means no theme has been read yet; onCreate asks ActionBarHelper only while it still holds
	 * -1.
	 */
	int
		themeId = -1;
	/**
	 * statusText is the last text given to setTrackTitle; the trackInfo strings fill the sections
	 * of the track info dialog in onPrepareDialog. All of them are written to the saved-state
	 * bundle and read back in onCreate.
	 */
	String
		statusText,
		trackInfoTitle,
		trackInfoAlbum,
		trackInfoYear,
		trackInfoArtist,
		trackInfoShoutcast,
		trackInfoDescription;

	/**
	 * Inflated when dialog 2 is first created and kept so that onPrepareDialog and
	 * onSaveInstanceState can find its child views; it is null before that.
	 */
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched. It is set before showDialog(3) and saved as
	 * "GettingTrackInfo", so a recreation during the fetch is detected in onCreate. postTrackInfo
	 * and onDestroy clear it.
	 */
	AudioItem
		trackInfoItem;
	/**
	 * The three receivers are created and registered in onStart only while null, and are
	 * unregistered and nulled in onStop, so no receiver is registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio131486CacheSyncTask loadPlaylistTask;
	Playlist playlist;
	/**
	 * The background fetch behind dialog 3. onDestroy cancels it with interruption, and
	 * postTrackInfo clears it once a result arrives.
	 */
	MetadataTask metadataTask;
	Radio131486CacheSyncTask trackInfoTask;
	/**
	 * Bound player service; onDestroy drops the reference.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	SeekBar seekBar;
	TextView timeCurrent;
	/**
	 * volatile so that a value written on another thread is seen by the main thread.
	 * onPrepareDialog skips the network metadata fetch for a live URI equal to this value, and the
	 * value is kept in the saved state.
	 */
	volatile String
		lastBadHtml;
	/**
	 * initialLoad is true only when the activity starts without saved state; updateList uses it
	 * once to auto-start the first track. showingTrackInfo records whether dialog 2 is up and is
	 * saved across recreation.
	 */
	boolean
		serviceReady,
		initialLoad,
		showingTrackInfo;
	/**
	 * Refreshed in onStart from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and then reused, so that successive messages update one toast
	 * rather than stacking new ones.
	 */
	private Toast toast = null;
	/**
	 * bound tells onStop whether to unbind. bindPending is set as soon as bindService is called,
	 * so that onStart does not bind a second time before the connection arrives; onStop clears
	 * both.
	 */
	boolean
		bound = false;
	private boolean
		bindPending = false;
	/**
	 * The ringtone, notification and alarm flags gate both the context menu entries and their
	 * handlers, and only sharing is on by default. showShareAction decides whether the share
	 * action stays in the action bar.
	 */
	private boolean
		ringtoneEnabled = false,
		notificationEnabled = false,
		alarmEnabled = false,
		shareEnabled = true,
		showShareAction = false,
		playlistExpandable,
		retainedConfig,
		needRefreshAction, // if "refresh" is appropriate for this playlist, the action needs to be present in the action bar
		refreshPending;    // if needRefreshAction is true but refreshItem == null, remember that refresh is pending
	/**
	 * The refresh action item. It is null until onCreateOptionsMenu runs, and stays null when the
	 * playlist has no refresh action; showRefreshProgress and hideRefreshProgress check it.
	 */
	private MenuItem refreshItem;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from background
	 * fetches run on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Cached title view. playItem and onStop null it, which also makes refreshTrackDisplay set the
	 * title again on its next call.
	 */
	private TextView trackTitle;  
	private ImageView frosting;
	private ImageButton playButton, pauseButton, stopButton;
	boolean blinkVisible = false;

	// Description of an item for sharing
	private String describeItem(AudioItem audioItem) {
		// Builds the share text for one item as "title (artist, album, year)" with only the parts
		// present, then appends the URI when the item shows it. For example, title "Song", artist
		// "A", no album and year "1999" give "Song (A, 1999)".
		String
			name = "",
			artist,
			myTrackInfoAlbum, songCredit;
		if (audioItem != null) {
			name = audioItem.getTitle();
			if (name != null && name.length() > 0) {
				artist = audioItem.getArtist();
				myTrackInfoAlbum = audioItem.getAlbum();
				songCredit = audioItem.getYear();
				boolean
					haveArtist = (artist != null && artist.length() > 0),
					haveAlbum = (myTrackInfoAlbum != null && myTrackInfoAlbum.length() > 0),
					haveSongCredit = (songCredit != null && songCredit.length() > 0);
				// The parentheses are added only when at least one credit exists, so a bare title
				// stays bare.
				if (haveArtist || haveAlbum || haveSongCredit) {
					name += " (";
					if (haveArtist) {
						name += artist;
						if (haveAlbum) {
							name += ", " + myTrackInfoAlbum;
						}
						if (haveSongCredit) {
							name += ", " + songCredit;
						}
					} else if (haveAlbum) {
						name += myTrackInfoAlbum;
						if (haveSongCredit) {
							name += ", " + songCredit;
						}
					} else if (haveSongCredit) {
						name += songCredit;
					}
					name += ")";
				}
				// A space separates the URI from any title text before it.
				if (audioItem.showsUri()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += audioItem.getUri();
				}
			} else {
				// An item without a title is described by its URI alone, or by an empty name when
				// it has no URI either.
				name = audioItem.getUri();
				if (name == null || name.length() <= 0) {
					name = "";
				} else {
					name = audioItem.getUri();
				}
			}
		}
		// The name is always wrapped in the listening_to resource, so a null item still yields the
		// resource text with an empty name.
		String listening = getString(R.string.listening_to, name);
		return listening;
	}

	/**
	 * Set this audio item as one of the system sounds.
	 * @param index Index of the item in the playlist
	 * @param type Ringtone type (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM)
	 */
	@SuppressWarnings("deprecation")
	private void setSound(int index, int type) {
		// The checks run in order: mounted external storage, a playlist, a valid index, a non-live
		// item and, for ringtones only, a phone. The first failing check shows its own toast and
		// stops.
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// A live stream has no file that could serve as a system sound.
					if (item.getType().isLive()) {
						String setAs = getRingtoneLabel(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, setAs), Toast.LENGTH_LONG).show();
					} else {
						// It's OK to set notification and alarm sounds on a device without a phone, but not a ringtone
						if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService does the work with the item, the playlist folder
							// and the sound type; its result comes back as a broadcast to
							// SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);  // run the SetRingtoneService
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneLabel throws IllegalArgumentException for any type other than the three
			// RingtoneManager constants, so callers must pass one of those.
			String setAs = getRingtoneLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, setAs), Toast.LENGTH_LONG).show();
		}    
	}

	private void requestPlaylistLoad(long maxAge) {
		// Asks the playlist manager to read the saved JSON playlist, passing maxAge in
		// milliseconds as the age limit for the saved data. The answer arrives as PLAYLIST_LOADED,
		// or as PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver rebuild the list through
		// expandPlaylist.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131486.PlaylistManager.action.LOAD", null, this, Radio131486_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131486_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);  // check if playlist data is still good
		startService(intent);  // run the playlist manager
	}

	/**
	 * Update the list of tracks
	 */
	void updateList(ListView listView) {
		// The first call installs a PlaylistAdapter; later calls hand the current playlist to the
		// existing adapter. The scroll position is then restored from the activity preferences
		// that saveScrollState writes; both values default to 0, so the first run shows the top of
		// the list.
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131486));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
			if (settings != null) {
				int savedIndex = settings.getInt("listIndex", 0);
				int savedTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedIndex, savedTop);
			}
			// On the first load, start the first track if the service is busy with another playlist
			if (initialLoad && playlist != null && audioService != null) {
				boolean playlistActive = playlist.matches(audioService.getPlaylist());
				// initialLoad is cleared only once both the playlist and the service are present,
				// so this auto-start waits until the first call that has both. The first track is
				// started when the service is idle, or when it is paused on some other playlist.
				if (audioService.isIdle() || (audioService.isPaused() && !playlistActive)) {
					playItem(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Post track info to the main thread from any thread
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// Clearing the task and item first means a state save after this point no longer restarts
		// the fetch. The result is then handed to the main thread through the handler.
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Radio131486PlaybackRunnable(this, audioItem, metadata));
		}
	}

	// Fill in the track info fields from the item and the stream metadata, if any
	void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// Comparing by reference treats the shared StreamMetadata.empty() instance as no metadata.
		// With a song title, the dialog title becomes the item title, two line breaks and then the
		// song, and the stream status block lists online or offline, listeners, peak, maximum and
		// bitrate on separate lines. audioItem must not be null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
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
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for info filled through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	private void setPlaylistMode(PlaylistMode newMode, String showMessage) {
		// The mode goes to the activity's playlist and to the service's playlist, which may be a
		// different object, and is then written under PLAYLIST_MODE. A toast appears only for a
		// non-empty message; the menu handlers pass null to stay silent.
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(newMode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);  // don't allow sharing
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0) {
			showToast(showMessage);
		}
	}

	/**
	 * Set and save the current playlist repeat mode
	 * @param newMode
	 * @param showMessage
	 */
	private void setRepeatMode(RepeatMode newMode, String showMessage) {
		// The mode is applied to the service and to the playlist, then written under REPEAT_MODE.
		// getRepeatMode reads that saved value back, so the repeat button cycles from the saved
		// setting rather than from the playlist's own field.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);  // don't allow sharing
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (showMessage != null && showMessage.length() > 0) {
			showToast(showMessage);
		}
	}

	/**
	 * Show either the play or the pause button.
	 * @param set true to show the pause button while this playlist is active
	 */
	private void updatePlayButtons(boolean set) {
		// Exactly one of play and pause is visible. Pause shows only when asked for and when the
		// service is playing this activity's playlist. The buttons are looked up lazily in case
		// they have not been found yet.
		boolean hasFocus = set && isPlaylistActive();  // don't show the pause button if we're not playing anything!
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (hasFocus) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (hasFocus) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the audio cache holds a file for this URI
	boolean isCached(String uri) {
		// False without the cache service or without a URI; otherwise true only when a file exists
		// at the path the cache service gives for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	private boolean differsFromLastBad(String uri) {
		// A null URI counts as not different, which makes onPrepareDialog skip the network fetch
		// for it.
		return uri != null && !uri.equals(lastBadHtml);
	}
	
	/**
	 * Start playing the item at this position in the playlist
	 * @param newRow
	 */
	@SuppressWarnings("deprecation")
	private void playItem(int newRow) {
		// The current index is set before the play intent, so the service receives a playlist that
		// already points at the chosen row. The item is read from the list adapter, so updateList
		// must have installed it first.
		if (playlist != null) {
			playlist.setCurrentIndex(newRow);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(newRow);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is switched off before the explicit play intent.
			audioService.setAutoPlay(false);
			// The play intent carries the row as TRACK_INDEX; trackTitle is dropped so that
			// refreshTrackDisplay writes the new title.
			int trackIndex = newRow;
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			trackTitle = null;
			// Binding with the same intent when not yet bound marks the bind as pending so that
			// onStart does not repeat it; when already bound the display is refreshed at once.
			if (!bound) {
				bindPending = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshTrackDisplay();
			}
		}
	}

	private void syncPlaylistToService(Playlist newPlaylist) {
		// When the service already holds a playlist that is not this activity's own object but
		// matches the new one, the playing track is located in the new list. The old index is
		// reused if it still points at the service's current item; otherwise the new list is
		// searched by item and then by URI. For example, an old index of 3 that no longer matches
		// gives a search, and a result of -1 from both searches leaves the current index
		// unchanged.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.isSameAs(playlist)) {
					// If the new playlist matches the old one, find the playing track in the new one
					// and make it the current track
					if (oldPlaylist.matches(newPlaylist)) {
						int playingTrack;
						int oldIndex = oldPlaylist.getCurrentIndex();
						if (oldIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
							AudioItem audioItem = audioService.getCurrentItem();
							if (audioItem != null) {
								playingTrack = newPlaylist.indexOf(audioItem);
								if (playingTrack == -1) {
									playingTrack = newPlaylist.indexOfUri(audioItem.getUri());
								}
							} else {
								playingTrack = -1;
							}
						} else {
							playingTrack = oldIndex;
						}
						if (newPlaylist.isValidIndex(playingTrack)) {
							newPlaylist.setCurrentIndex(playingTrack);
						}
					} else {
						return;  // not the same lists -- can't do anything
					}
				}
				// The service's player state is copied into the incoming playlist before it
				// replaces the service's list, so the list shows the right playing or paused
				// marker.
				newPlaylist.setPlayerState(audioService.getState());  // copy the player state from the service
			}
			// A service without any playlist receives the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		// Empty or null messages are ignored.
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

	private String getRingtoneLabel(int type) {
		String label;
		// Maps a RingtoneManager sound type to its user-facing label for toasts.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	// Update the UI that shows the elapsed time on this track
	void setTimeText(String timeText) {
		// Looked up lazily; refreshTrackDisplay and the receivers call this before and after the
		// controls are inflated.
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeText);
		}
	}
	
	final void setTrackTitle(String text) {
		statusText = text;  // need to save the status text so we can set it again after an error
		// Looked up again whenever the cached view has been dropped by playItem or onStop.
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(text);
		}
	}

	final void expandPlaylist() {
		// Unlike the direct build in onCreate, no resources are set on the builder here; the
		// resource array ids travel in the intent, and the manager fills the list handed over
		// through setCurrentPlaylist. Repeat mode starts as OFF and is replaced by the saved mode
		// when PLAYLIST_EXPANDED arrives.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131486.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio131486_PlaylistManager.class);		
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newlist = expander.setFolder("Radio131486/radio_playlist_515082_504518_131486")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();
		if (newlist != null) {
			Radio131486_PlaylistManager.setCurrentPlaylist(newlist);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131486_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131486_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131486_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131486_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131486_playlist.json");
			// The manager saves the expanded list itself, which is why the PLAYLIST_EXPANDED
			// branch of the receiver does not request a save.
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);  // run the playlist manager
			showRefreshProgress();  // show user that we're working on it
		} else {
			// Without a built list the user sees a toast, and the list is redrawn from whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		// Reads the saved REPEAT_MODE, defaulting to OFF; a stored name that is not a RepeatMode
		// constant makes valueOf throw IllegalArgumentException.
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	final PlaylistMode getPlaylistMode() {
		// The activity's playlist comes first, then the service, then SEQUENTIAL as the fallback.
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

	private void saveScrollState() {
		// Stores the first visible row and the pixel offset of its top, which updateList replays
		// with setSelectionFromTop. For example, row 12 scrolled 30 px off the top stores 12 and
		// -30; an empty list stores 0 for the offset.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					// The player state name and current index are stored alongside the scroll
					// position when a playlist exists; commit writes synchronously.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Is this activity managing the playback of the current playlist?
	 * @return True if the audio service is playing the playlist that this activity is managing.
	 */
	final boolean isPlaylistActive() {
		// Uses matches rather than identity, so a reloaded copy of the same playlist still counts
		// as active.
		return (audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist()));
	}

	private boolean hasPhone() {
		boolean result;
		// A device that gives no TelephonyManager is treated as having a phone, so ringtone
		// setting is not blocked there.
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (manager == null) {
			result = true;
		} else {
			result = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return result;
	}

	private Intent createShareIntent() {
		// Text comes from the service's now-playing text (unless it is the no_track message) plus
		// the URI when the item shows it; otherwise from the playlist's current item; otherwise
		// from the theme name. For example, a stopped service and current index 2 give
		// describeItem on item 2.
		String shareMessage = "";
		if (audioService != null && audioService.hasTrack()) {
			String siteName = audioService.getNowPlayingText();
			if (siteName != null && siteName.length() > 0 && !siteName.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, siteName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}
				shareMessage += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareMessage = describeItem(playlist.getCurrentItem());
		}
		if (shareMessage.length() == 0) {
			// No message: just say we're listening to the site
			shareMessage = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return share;
	}

	private void showRefreshProgress() {
		// Before the menu exists there is no item to animate, so the request is remembered and
		// onCreateOptionsMenu calls this again; the flag is also kept in the saved state.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);  // holds an indeterminate ProgressBar
			refreshPending = false;
		} else {
			refreshPending = true;  // set the flag so our next update will start the progress animation
		}
	}

	final void hideRefreshProgress() {
		// Clearing the flag also drops any progress request that was still waiting for the menu.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	final void refreshTrackDisplay() {
		// Does nothing unless the service plays this playlist. A position of -1 shows "0:00".
		// While playing, tickRunnable is scheduled on the time view one second later.
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasTrack()) {
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) { // update the elapsed time display
					// Update the elapsed time in 1 second
					if (timeCurrent != null) {
						timeCurrent.postDelayed(tickRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			boolean playing = audioService.isPlaying();
			updatePlayButtons(playing);
		}
	}

	final void requestPlaylistSave() {
		// The playlist is passed to the manager through its static current-playlist slot rather
		// than in the intent, and is saved to the same JSON file that requestPlaylistLoad reads.
		Intent intent = new Intent("com.fenvetor.missouri.Radio131486.PlaylistManager.action.SAVE", null, this, Radio131486_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131486_playlist.json");
		Radio131486_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);  // run the playlist manager
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	// Handle the player control buttons
	@Override
	public void onClick(View v) {
		// Play hands this playlist to the service and starts the current index, or 0 without a
		// playlist. Pause and stop go to the service only. Previous and next go to the service
		// when this playlist is active; otherwise they only move the playlist's own cursor and
		// redraw the list without playing.
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					// The index is passed as the playlist holds it, so its value decides which
					// track the service starts.
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;  // use 0 as a default track
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(intent);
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
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggle the shuffle setting
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycle the repeat mode, and save the setting for next time
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step showing its own
				// toast.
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
				}
				break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the list row as each item's id and uses the group id to
		// choose the action; the row plus positionOffset gives the playlist index.
		boolean result = false;
		int position = item.getItemId();
		// An id of -1 is not a row and goes to the superclass.
		if (position != -1) {
			int i = positionOffset + position;
			switch (item.getGroupId()) {
			case 1: // Set Ringtone
				if (ringtoneEnabled) {
					setSound(i, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set Notification sound
				if (notificationEnabled) {
					setSound(i, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set Alarm sound
				if (alarmEnabled) {
					setSound(i, RingtoneManager.TYPE_ALARM);
				}                  
				break;
			case 4: // Share Link
				// The share text is built for the chosen row rather than for the playing track,
				// and falls back to the theme name when empty.
				if (shareEnabled) {
					String shareMessage = "";
					// Start a share activity
					Intent share = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem != null) {
							shareMessage = describeItem(audioItem);
							if (shareMessage.length() == 0) {
								// No message: just say we're listening to the site
								shareMessage = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null) {
						audioItem.getType().isLive();
						// Dialog 3 starts the fetch in onPrepareDialog from trackInfoItem, so the
						// item must be set before showDialog.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}                  
				break;
			case 11: // Download
				// Groups 11 and 12 download a non-live, downloadable item and differ only in the
				// last flag, which matches the AUTOPLAY extra of the fallback intent. Without a
				// cache service the download is started through an intent to AudioCacheService
				// instead.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (audioItem.getType().isLive()) {
							// Live streams can't be downloaded
						} else {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri()); // download the indicated file
								cacheIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true); // play it once it's downloaded
								startService(cacheIntent);  // run the AudioCacheService to download the file
							}
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (audioItem.getType().isLive()) {
							// Live streams can't be downloaded
						} else {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri()); // download the indicated file
								cacheIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false); // don't play it once it's downloaded
								startService(cacheIntent);  // run the AudioCacheService to download the file
							}
						}
					}
				}
				break;
			case 13:
				// Cancels a download only through a connected cache service.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:  // Play track
				playItem(i);
				break;
			case 15:  // Play track
				playItem(i);
				break;
			case 16:  // Pause
				// Pause and stop act only on the current row of the active playlist, after turning
				// off auto-play.
				if (audioService != null && playlist != null) {
					boolean playlistActive = playlist.matches(audioService.getPlaylist());
					if (playlistActive && playlist.isCurrentIndex(i)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:  // Stop
				if (audioService != null && playlist != null) {
					boolean playlistActive = playlist.matches(audioService.getPlaylist());
					if (playlistActive && playlist.isCurrentIndex(i)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}                  
				break;
			case 18: // Reset the cache status
				// On the current row of the active playlist the service position is also reset; on
				// any row the cached progress drops to 0. The list redraws only when something
				// changed.
				if (audioService != null && playlist != null) {
					boolean changed;
					boolean playlistActive = playlist.matches(audioService.getPlaylist());
					if (playlistActive && playlist.isCurrentIndex(i)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(i).getUri(), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(i).getUri(), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:   // delete
				// Deletes the cached file for the row, directly or through an intent to
				// AudioCacheService.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri()); // delete the indicated file
						} else {
							Intent cacheIntent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri()); // Delete the file indicated.
							startService(cacheIntent);  // run the AudioCacheService
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Any group handled above reports true, even when its own guard made it do nothing.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/** Called when the activity is first created.
	 * Sets up the player controls and the action bar, restores the track info state
	 * and loads or builds the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the controls are inflated before the buttons are looked up, state is
		// restored before the playlist source is chosen, and the playlist source decides whether
		// the list fills now or after a broadcast.
		super.onCreate(savedInstanceState);
		// Inflate our UI from its XML layout description.
		setContentView(R.layout.audio_list);
		// The stub is replaced by the radio controls; NO_ID lets the inflated root keep the id
		// from its own layout.
		ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(ViewStub.NO_ID);
			View controlView = controlStub.inflate();
			if (controlView == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)controlView.findViewById(R.id.track_title);
				if (textView != null) {
					// On a parse failure the title keeps its default colour.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		// Style the actionbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		// Set the frosting pane to a half-transparent dark gray
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7F333333);
		}
		// Restore the track info state
		boolean reloadingTrackInfo = false;
		// The keys match those written in onSaveInstanceState; a non-null GettingTrackInfo means a
		// fetch was running and marks the track info as reloading.
		if (savedInstanceState != null) {
			showingTrackInfo  = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			reloadingTrackInfo = (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The last status text is reapplied so that a recreated screen shows the same title.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play the first track in updateList.
		initialLoad = (savedInstanceState == null);
		// While the manager is still busy no new request is sent; on a fresh start the expandable
		// flag is computed here, and the spinner is shown if the manager is expanding.
		if (Radio131486_PlaylistManager.isLoadingOrExpanding(this)) { // the playlist manager is still busy with this playlist
			if (savedInstanceState == null) {
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Radio131486_track_types, R.array.Radio131486_track_files);
			}
			if (Radio131486_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// An expandable playlist is loaded through the manager with a 24-hour age limit
			// (86,400,000 ms), or 0 while track info was up or being fetched. A fixed playlist is
			// built from the resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio131486_track_types, R.array.Radio131486_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;  // make it possible to queue the refresh if the action bar is not yet initialized
				long maxAge;
				if (showingTrackInfo || reloadingTrackInfo) {
					maxAge = 0;
				} else {
					maxAge = 24 * 60 * 60 * 1000;  // 24 hours
				}
				requestPlaylistLoad(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setFolder("Radio131486/radio_playlist_515082_504518_131486")
					.setResources(this, R.array.Radio131486_track_files, R.array.Radio131486_track_titles, R.array.Radio131486_track_descriptions, R.array.Radio131486_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				updateList(listView);
			}
		}
		// Volume controls stream music, not "ringtone" or "alarm"
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// ActivityTracker receives the content layout.
		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		// Initialize rotation with current rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	// Add items to the context menu for a track
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Entries are added only for a valid playlist index. Track info needs a non-null item, and
		// the ringtone entry also needs a phone.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}   
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}   
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs 2 and 3 are built once; their contents are filled in onPrepareDialog each time
		// they are shown. Any other id goes to the superclass.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // Track info
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// Kept in a field so that onPrepareDialog can fill the track info views.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio131486DismissListener(this))
			.setOnCancelListener(new Radio131486CancelListener(this))
			.create();
			break;
		case 3: // "getting track info" dialog
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to Radio131486TaskCancelListener.
			progressDialog.setOnCancelListener(new Radio131486TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getSupportMenuInflater();
		// The share provider gets its intent when the menu is created, so its text reflects the
		// track at that moment; without showShareAction the item is removed.
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
		    MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
			    ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
			    if (provider != null) {
			    	provider.setHistoryFileName("share_history.xml");
			        provider.setShareIntent(createShareIntent());
			    }
		    }
		} else {
	        menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
        // If this list can be refreshed, show the "refresh" action item; otherwise, remove it.
        // The refresh Action item displays progress in the actionbar.           
        if (needRefreshAction) {
            // The refresh item is kept only when this playlist can be refreshed, and a spinner
            // requested before the menu existed is started now.
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Cancels a running metadata fetch and drops the service, item and image references.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService oldAudioService = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);  // kill it if it's running
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (frosting != null) {
			frosting.setImageDrawable(null);
			frosting.setBackgroundDrawable(null);
			frosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative playlist index is ignored.
		int index = position + positionOffset;
		if (index >= 0) {
			playItem(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shuffle items leave result false, so they are still offered to
		// ActionBarHelper.handleOptionsItem and the superclass afterwards.
		boolean result = false;
		switch (item.getItemId()) { // Handle item selection
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateList can restore it once the expanded
			// list arrives.
			saveScrollState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);  // set, but don't display a toast
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null); // set, but don't display a toast
			break;
		case R.id.repeat_mode_off:
			// The repeat items act only when a playlist exists; otherwise they fall through to the
			// helper and the superclass.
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
				AudioService localAudioService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		if (!result) { // skip checking this if we've found a function we're supposed to execute above
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The scroll position is saved on every pause; retainedConfig is reset here and set again
		// in onRetainNonConfigurationInstance.
		ActivityTracker.onPause(this);
		super.onPause();
		saveScrollState();
		retainedConfig = false;
	}

	// Called in response to dialog.show()
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 shows the title, or a placeholder, and then for each of artist, album, year,
		// stream status and description shows the heading, rule and text when that string is
		// non-empty, hiding all three otherwise. Dialog 3 starts the fetch for trackInfoItem.
		super.onPrepareDialog(id, dialog);
		if (id == 2) { // show track info
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {					
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View today = (View)trackInfoView.findViewById(R.id.artist_heading);
				View line = (View)trackInfoView.findViewById(R.id.artist_line);
				TextView dateText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (today != null) {
						today.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (dateText != null) {
						dateText.setText(trackInfoArtist);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (today != null) {
						today.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				today = (View)trackInfoView.findViewById(R.id.album_heading);
				line = (View)trackInfoView.findViewById(R.id.album_line);
				dateText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (today != null) {
						today.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (dateText != null) {
						dateText.setText(trackInfoAlbum);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (today  != null) {
						today .setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				today = (View)trackInfoView.findViewById(R.id.year_heading);
				line = (View)trackInfoView.findViewById(R.id.year_line);
				dateText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (today != null) {
						today.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (dateText != null) {
						dateText.setText(trackInfoYear);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (today  != null) {
						today .setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				today = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				line = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				dateText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast .length() > 0) {
					if (today != null) {
						today.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (dateText != null) {
						dateText.setText(trackInfoShoutcast);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (today  != null) {
						today .setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				today = (View)trackInfoView.findViewById(R.id.description_heading);
				line = (View)trackInfoView.findViewById(R.id.description_line);
				dateText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (today != null) {
						today.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (dateText != null) {
						dateText.setText(trackInfoDescription);
						dateText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so that the saved scroll is applied after this pass, once the
							// description text is in place.
							sv.post(new Radio131486ScrollRunnable(this, sv));
						}
					}
				} else {
					if (today  != null) {
						today .setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) { // show "Getting Track Info..."
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				boolean mustDownload;
				// Live items are queried over the network by MetadataFetchTask; a URI equal to
				// lastBadHtml gets empty metadata at once instead.
				mustDownload = audioItem.getType().isLive();
				if (mustDownload) {
					if (differsFromLastBad(audioItem.getUri())) {
						trackInfoItem = audioItem;
						MetadataFetchTask queryWebPageTask2 = new MetadataFetchTask(new Radio131486TrackLoadCallback(this, audioItem));
						metadataTask = queryWebPageTask2;
						queryWebPageTask2.execute(audioItem.getUri());
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;
					Radio131486TrackInfoListener trackInfoCallback = new Radio131486TrackInfoListener(this, audioItem);
					// Asset items are read through an asset file descriptor whose path has the
					// playlist folder prepended, so folder F and URI x.mp3 give F/x.mp3.
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(trackInfoCallback);
						metadataTask = assetTask;
						try {
							String uri = audioItem.getUri();
							// Prepend the playlist folder, if any
							String folder = (playlist != null) ? playlist.getFolder() : "Radio131486/radio_playlist_515082_504518_131486";
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							assetTask.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio131486TrackInfoRunnable(this, audioItem));
							}
						}
					} else {
						// Other items are read from their URI by FileInfoTask.
						FileInfoTask fileTask = new FileInfoTask(trackInfoCallback);
						metadataTask = fileTask;
						fileTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no item to query, a toast runnable is posted.
				if (handler != null) {
					handler.post(new Radio131486ToastRunnable(this));
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		// Only expandable playlists react. An EXPANDED status starts a new expansion, SAVED
		// reloads with a one-day limit, and any other status does nothing.
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio131486_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 60 * 60 * 1000); // load the saved playlist unless it is older than a day
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is kept until onResume, which applies it to the list view.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	private Parcelable listState;
	
	@Override
	protected void onResume() {     
		super.onResume();
		// Applied once and cleared, so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that the configuration is being retained; onPause clears the flag.
		retainedConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// GettingTrackInfo is written only while a fetch is running, and the dialog's scroll
		// offset is read from the live view only while the dialog shows.
		super.onSaveInstanceState(outState);
		listState  = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Binds only when neither bound nor pending; the bind uses the START action.
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this); 
		if (!bound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);			
		}
		// Receivers for service, ringtone and playlist-manager broadcasts are registered only when
		// not already held.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// The seek bar is looked up again because onStop drops it; the display is then refreshed
		// from the service if it is still connected.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		refreshTrackDisplay();
	}

	@Override
	protected void onStop() {
		// An expandable playlist is saved unless the manager is already saving or expanding. Then
		// the service is unbound, the receivers are unregistered, the cached views are dropped and
		// any spinner is stopped.
		super.onStop();
		if (playlistExpandable && !Radio131486_PlaylistManager.isSavingOrExpanding(this)) {
			requestPlaylistSave();
		}
		if (loadPlaylistTask != null) {
			loadPlaylistTask.cancel(true);
			loadPlaylistTask = null;
		}
		// Unbind from the player Service
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
			bindPending = false;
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
		trackTitle = null;
		seekBar = null;  // cause the seek bar object to be reinitialized when we restart
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService localAudioRef = audioService;
	}

	/**
	 * Defines callbacks for service binding, passed to bindService().
	 */
	private ServiceConnection serviceConnection = new Radio131486ServiceConnection(this);
	private ServiceConnection altServiceConnection = new Radio131486CacheServiceConnection(this);
	/**
	 * Started when playback pauses and stopped when preparing, playing or stopped.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Radio131486BlinkRunnable(this));

	// Tell a TextView to update itself to the next second
	Runnable tickRunnable = new Radio131486ProgressRunnable(this);

	/**
	 * Receives audio cache broadcasts; they need no handling here.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio131486 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio131486 localActivityRef = activity;
		}
	}

	/*
	 * Receives state, position, now playing text and error broadcasts from the audio service
	 * and updates the player display.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio131486 activity;

		public AudioServiceReceiver(Radio131486 radio) {
			activity = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless the activity's playlist is the one the service
			// plays.
			String action = intent.getAction();
			if (activity.isPlaylistActive()) {
				if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
					intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
					// The state name must be a PlayerState constant; otherwise valueOf throws.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					// Preparing shows the pause button, stops the ticker and resets the seek bar
					// and time to zero.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						if (activity.progressTicker != null && activity.timeCurrent != null) {
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);  // show the now playing time in the list
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					// Stopped resets the time, shows play and blanks the title unless it is the
					// no_track message.
					case Stopped:
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayButtons(false);
						if (activity.progressTicker != null && activity.timeCurrent != null) {
							activity.progressTicker.stop();                    
							activity.timeCurrent.setVisibility(View.VISIBLE);  // show the now playing time in the list
						}
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Clear the status text when stopped unless it's the "no track" message
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.refreshTrackDisplay();
						activity.updatePlayButtons(true);
						if (activity.progressTicker != null && activity.timeCurrent != null) {
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);  // show the now playing time in the list
						}
						break;
					case Paused:
						activity.updatePlayButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}                            
						break;
					default:
					}
					// Let the list update to reflect the new state
					BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The same position value drives both the seek bar and the elapsed time
						// text.
						int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setTimeText(TimeFormatter.format(seekPosition));
					} else {
						int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(seekPosition));
					}
				} else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Set the now playing text to the status bar in the Activity
					String nowPlayingText = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track; while the player is stopped, other text is
					// blanked unless no_track is already showing.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						// Ignore the text while the player is stopped
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if (!"com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action)
						&& "com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/*
	 * Wake up when the playlist manager has finished managing the latest playlist request.
	 * Display the resulting playlist and hand it to the audio service as appropriate.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio131486 activity;

		public PlaylistManagerReceiver(Radio131486 radio) {
			activity = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// PLAYLIST_LOADED and PLAYLIST_EXPANDED install the manager's playlist. Repeat and
			// playlist modes are read from the old state first and reapplied. The list is then
			// synced to the service and redrawn. PLAYLIST_NOT_LOADED rebuilds through
			// expandPlaylist.
			String action = intent.getAction();
			if ("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, since it compares the service's
				// list with the old one; a service with no playlist counts as active.
				boolean playerIsActive = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
				RepeatMode oldRepeatStyle = activity.getRepeatMode();
				PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
				Playlist playlist = Radio131486_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(oldRepeatStyle);
					activity.playlist.setPlaylistMode(oldPlaylistMode);
					activity.syncPlaylistToService(activity.playlist);
					activity.updateList(activity.getListView());
					// A loaded list is saved again through the manager; an expanded one is not,
					// because expandPlaylist asked the manager to save it.
					activity.requestPlaylistSave();
					if (playerIsActive)  { // hand the new playlist to the AudioService
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.refreshTrackDisplay();  // Update the buttons to reflect the current state
					// If the service is paused on this playlist, the ticker starts again.
					if (activity.audioService != null
								&& activity.isPlaylistActive()
								&& activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			} else if ("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved playlist: build it again
				activity.expandPlaylist();
			} else if ("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playerIsActive = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
				RepeatMode oldRepeatStyle = activity.getRepeatMode();
				PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
				Playlist playlist = Radio131486_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(oldRepeatStyle);
					activity.playlist.setPlaylistMode(oldPlaylistMode);
					activity.syncPlaylistToService(activity.playlist);
					activity.updateList(activity.getListView());
					if (playerIsActive) { // hand the new playlist to the audio service
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The spinner stops even when the manager returned no playlist.
				activity.hideRefreshProgress();
			} else if ("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.fenvetor.missouri.Radio131486.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// Only ERROR_EXPANDING ends the spinner; other error statuses are ignored. A
					// status string that is not a PlaylistStatus constant makes valueOf throw.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress(); // the update is over
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/*
	 * Receives the results of the SetRingtoneService; they need no handling here.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio131486 activity;

		public SetRingtoneReceiver(Radio131486 radio) {
			activity = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
}
