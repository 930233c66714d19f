/*
 * Shows a playlist of audio items in a list and controls playback through a bound AudioService,
 * with a context menu for setting sounds, sharing, track info, downloads and per-track playback.
 * The playlist is either built directly from resource arrays or loaded, expanded and saved by
 * Radio131503_PlaylistManager through service intents, with results arriving on broadcast
 * receivers. onStart binds the audio service and registers the receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so both calls must stay paired. The playlist and the
 * service fields are shared by most methods, and most uses check the service fields for null
 * first.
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

public class Radio131503 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The DIALOG_* ids select a case in onCreateDialog and onPrepareDialog. The CONTEXT_MENU_* ids
	 * are used as menu group ids, so onContextItemSelected switches on getGroupId: Menu.FIRST is
	 * 1, which makes the groups 1, 2, 3, 4 and 6.
	 */
	private static final int 
		DIALOG_DEFAULT = 0, 
		DIALOG_TRACK_INFO = 2, 
		DIALOG_PROGRESS_GETTING_TRACK_INFO = 3, 
		CONTEXT_MENU_ITEM_RINGTONE = Menu.FIRST, 
		CONTEXT_MENU_ITEM_NOTIFICATION_SOUND = Menu.FIRST + 1, 
		CONTEXT_MENU_ITEM_ALARM_SOUND = Menu.FIRST + 2, 
		CONTEXT_MENU_ITEM_SHARE = Menu.FIRST + 3,
		CONTEXT_MENU_GET_TRACK_INFO = Menu.FIRST + 5;

	/**
	 * -1 means no theme has been resolved yet; onCreate fills it from ActionBarHelper only while
	 * it still holds -1.
	 */
	int themeId = -1;
	
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	AudioService audioService = null;
	AudioCacheService audioCacheService = null;
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable, and
	 * saved and restored across recreation.
	 */
	private boolean needRefreshAction;
	boolean isBound = false;
	private boolean bindRequested = false;
	/**
	 * progressVisible records that refresh progress was requested before the refresh menu item
	 * existed, so onCreateOptionsMenu can show it once the item is created.
	 */
	private boolean showRingtoneCommand = false, showNotificationCommand = false, showAlarmCommand = false, showShareCommand = true, showShareProviderCommand = false, progressVisible;
	/**
	 * While true, onPrepareDialog fills the track info dialog from the trackInfo* strings; it is
	 * saved so the dialog content survives recreation.
	 */
	boolean showingTrackInfo;
	boolean suppressPlayback;
	int trackInfoScrollY;
	String statusText;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton, pauseButton, stopButton;
	private View trackInfoView;
	/**
	 * The item whose track info is being fetched; it is set before the progress dialog is shown
	 * and cleared by applyMetadata or by a failed asset open.
	 */
	AudioItem pendingTrack;
	private Parcelable listState;
	/**
	 * listOffset is added to every list row position to get a playlist index, so with an offset of
	 * 0, row 3 maps to index 3. screenRotation keeps -1 until onCreate reads the display rotation.
	 */
	private int listOffset, screenRotation = -1;
	/**
	 * Compared by isNewBadHtml, where a stream URI equal to this value skips the metadata fetch.
	 * It is volatile because it is read and written across threads, and it is saved in the
	 * instance state.
	 */
	volatile String lastBadHtml;
	/**
	 * Created on the thread that constructs the activity, so the runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	private boolean playlistExpandable;
	private Radio131503AudioServiceReceiver audioServiceReceiver;
	private Radio131503PlaylistManagerReceiver playlistReceiver;
	private Radio131503SetRingtoneReceiver setRingtoneReceiver;
	
	private static boolean isFirstLaunch = true;
	/**
	 * Static, so one styler is shared by every instance of the activity.
	 */
	private static ActionBarStyler trackerFactory = new ActionBarStyler();
	
	MetadataTask metadataTask;
	private CacheRefreshTask131503 trackInfoTask;
	TrackInfoTask2 pendingTask;
	
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	
	private ServiceConnection audioConnection = new AudioServiceConnection131503(this);

	Playlist playlist;
	boolean needsListRefresh;
	private boolean retainingConfig;
	boolean playRequested = false;

	/**
	 * The ticker reports through a callback that holds this activity; it is started and stopped by
	 * startProgressTicker and stopProgressTicker.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new ProgressCallback131503(this));
	Runnable tickRunnable = new TickRunnable131503(this);
	
	/**
	 * The checks run in a fixed order: external storage must be mounted, then a playlist must
	 * exist, then the index must be valid. A live item is refused, and a ringtone is refused on a
	 * device with no phone radio. Only when all of these pass is SetRingtoneService started with
	 * the item, the playlist folder and the type. Each failure shows its own long toast instead,
	 * and the service's result arrives on the receiver registered in onStart.
	 */
	private void setAsSound(final int position, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	AudioItem selectedItem;
        	if (this.playlist != null) {
        		// isValidIndex guards getItem, so an out-of-range position ends in the
        		// could-not-get-item toast rather than a lookup.
        		selectedItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;	
        		if (selectedItem != null) {
                	if (selectedItem.getType().isLive()) {
                		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                	} else if (this.hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                		final Intent intent = new Intent(this, SetRingtoneService.class);
                		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", selectedItem);
                		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                		intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                		startService(intent);
                	} else {
                		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	
                	}
        		} else {
                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
		} else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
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
	
	@Override
	public void onClick(final View view) {
		// Each button id maps to one action. Play, pause and stop do nothing while the service is
		// not connected, and prev and next fall back to moving the activity's own playlist when
		// the service is playing some other list.
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed to the service and refreshed before the play intent
					// goes out, so the service starts from the list shown here. The track index
					// falls back to 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, the step goes to the service.
				// Otherwise only the local current index moves and the adapter is redrawn to show
				// the new highlight, and nothing starts playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so this is a two-way
				// toggle that also shows a toast.
				final PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));		    		
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current mode is read
				// from shared preferences, not from the playlist.
				final RepeatMode repeatMode = getRepeatMode();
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
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// Menu items are added with the list row position as their item id, so this holds a row
		// position, not a playlist index; -1 goes straight to the superclass.
		final int position = item.getItemId();
		if (position != -1) {
			// For example, with listOffset 0, a long press on row 4 gives currentPosition 4. Every
			// case below uses this index.
			final int currentPosition = listOffset + position;
	        switch (item.getGroupId()) {
	        // Groups 1 to 3 act only while their show flag is set, which also keeps them in step
	        // with the items onCreateContextMenu added.
	        case 1:
	        	if (showRingtoneCommand) {
	        		setAsSound(currentPosition, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        case 2:
	        	if (showNotificationCommand) {
	        		setAsSound(currentPosition, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        case 3:
	        	if (showAlarmCommand) {
	        		setAsSound(currentPosition, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        // Only records the item and opens the progress dialog. The fetch itself starts in
	        // onPrepareDialog for DIALOG_PROGRESS_GETTING_TRACK_INFO, which reads pendingTrack.
	        case 6:
	        	final AudioItem item1 = playlist != null ? playlist.getItem(currentPosition) : null;
	        	if (item1 != null) {
	        		final boolean showProgress = item1.getType().isLive();
	        		this.pendingTrack = item1;
	        		showDialog(DIALOG_PROGRESS_GETTING_TRACK_INFO);
	        	}
	        	break;
	        case 4:
	        	if (showShareCommand) {
	        		Intent intent = null;
	        		if (this.playlist != null) {
	        			final AudioItem audioItem = this.playlist.getItem(currentPosition);
	        			if (audioItem != null) {
	        				// Sends plain text through ACTION_SEND. The theme name is the fallback
	        				// text when the description is empty.
	        				String trackDesc = describeTrack(audioItem);
		        			if (trackDesc.length() == 0) {
		        				trackDesc = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
		        			}
		        			intent = new Intent(android.content.Intent.ACTION_SEND);
		        	        intent.setType("text/plain");
		        	        intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDesc);
	        			} else {
	        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        			}	
	        		} else {
	        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
	        		if (intent != null) {
	        			startActivity(intent);
	        		}
		        }
	        	break;
	        // Groups 11 and 12 both request a download and differ only in the autoplay flag, true
	        // here and false in group 12. The bound cache service is called directly when present;
	        // otherwise an explicit DOWNLOAD intent starts AudioCacheService with the same URI and
	        // flag. Live or non-downloadable items are skipped silently.
	        case 11:
	        	if (this.playlist != null) {
	        		final AudioItem audioItem = this.playlist.getItem(currentPosition);
	        		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
	        			if (this.audioCacheService != null) {
	        				audioCacheService.download(audioItem.getUri(), false, true);
	        			} else {
	        				final Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        			intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
		        			intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
		        			startService(intent);
	        			}
	        		}
	        	}
	        	break;
	        case 12:
	        	if (this.playlist != null) {
	        		final AudioItem audioItem = this.playlist.getItem(currentPosition);
	        		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
	        			if (this.audioCacheService != null) {
	        				audioCacheService.download(audioItem.getUri(), false, false);
	        			} else {
	        				final Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        			intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
		        			intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
		        			startService(intent);
	        			}
	        		}
	        	}
	        	break;
	        case 13:
	        	// Cancelling the download needs the bound cache service and has no intent fallback.
	        	if (this.playlist != null && this.audioCacheService != null) {
	        		final AudioItem audioItem = this.playlist.getItem(currentPosition);
	        		if (audioItem != null) {
	        			audioCacheService.cancelDownload(audioItem.getUri());
	        		}
	        	}
	        	break;
	        // Deletes the cached copy for the row's URI, through the bound cache service or else
	        // through a DELETE intent.
	        case 19:
	        	if (this.playlist != null) {
	        		final AudioItem audioItem = this.playlist.getItem(currentPosition);
	        		if (audioItem != null) {
	        			if (this.audioCacheService != null) {
	        				audioCacheService.deleteItem(audioItem.getUri());
	        			} else {
	        				final Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        			intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
		        			startService(intent);
	        			}
	        		}
	        	}
	        	break;
	        case 14:
	        	playTrack(currentPosition);
	        	break;
	        case 15:
	        	playTrack(currentPosition);
	        	break;
	        // Groups 16 and 17 pause or stop the service only when it is playing this same
	        // playlist and the row is its current track; for any other row nothing happens.
	        // Autoplay is turned off before the action is sent.
	        case 16:
	        	boolean handled16;
	        	if (this.audioService != null && this.playlist != null) {
	        		handled16 = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(currentPosition);
	        	} else {
	        		handled16 = false;
	        	}
	        	if (handled16) {
	        		audioService.refresh();
	            	audioService.setAutoPlay(false);
	        		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	        	}
	        	break;
	        case 17:
	        	boolean handled17;
	        	if (this.audioService != null && this.playlist != null) {
	        		handled17 = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(currentPosition);
	        	} else {
	        		handled17 = false;
	        	}
	        	if (handled17) {
	        		audioService.refresh();
	            	audioService.setAutoPlay(false);
	        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        	}
	        	break;
	        // Resets saved progress for the row. For the track now playing from this list, the
	        // service position is also reset. For any other row, it counts as handled only when
	        // the cache service is bound, and only then is the list redrawn.
	        case 18:
	        	boolean handled18;
	        	if (this.audioService != null && this.playlist != null) {
	        		handled18 = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(currentPosition);
	        		if (handled18) {
	        			audioService.refresh();
	        			audioService.setAutoPlay(false);
	        			audioService.resetPosition();
	    	        	if (this.audioCacheService != null) {
	    	        		audioCacheService.setProgress(this.playlist.getItem(currentPosition).getUri(), 0);
	    	        	}
	        		} else {
	        			if (this.audioCacheService != null) {
	    	        		audioCacheService.setProgress(this.playlist.getItem(currentPosition).getUri(), 0);
	    	        		handled18 = true;
	    	        	}
	        		}
	        		if (handled18) {
	        			final BaseAdapter adapter = (BaseAdapter) getListAdapter();
		        		if (adapter != null) {
		        			adapter.notifyDataSetChanged();
		        		}
	        		}
	        	}
	        	break;
	        default:
	        	return super.onContextItemSelected(item);
	        }
			// Any case that matched reports the item handled, even when its guards skipped the
			// action; only unknown groups reach the superclass.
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
		// The stub is inflated with radio_controls. setInflatedId(View.NO_ID) keeps the id the
		// layout gives its own root instead of replacing it.
		final ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
		if (playerControls != null) {
			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(View.NO_ID);
			final View playerControlsView = playerControls.inflate();
			if (playerControlsView == null) {
				playerControls.setVisibility(View.GONE);
			} else {
				final TextView trackTitleView = (TextView) playerControlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// ColorParser's IllegalArgumentException is swallowed, so a colour it
						// cannot parse leaves the title in its default colour.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		// The buttons are looked up after the stub is inflated, because they live inside the
		// inflated controls. A view that is missing just gets no listener.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);	
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, trackerFactory.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
        final ListView listView = getListView();
        registerForContextMenu(listView);
        final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		// Restores the track info dialog state, the pending fetch item and the progress and
		// refresh flags saved by onSaveInstanceState. A saved status text is put back into the
		// title view at once.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// True only on a fresh start. populateList then auto-plays track 0 once if the service is
		// idle, or if it is paused on another list.
		needsListRefresh = savedInstanceState == null;
		// While the playlist manager is already loading or expanding, no new load is started. The
		// playlist arrives later through the playlist receiver, and only the expandable flags and
		// the refresh progress are set up here.
		final boolean isLoadingOrExpanding = Radio131503_PlaylistManager.isLoadingOrExpanding(this);
		if (!isLoadingOrExpanding) {
			// An expandable playlist is loaded from the saved JSON through the manager service.
			// Otherwise the playlist is built here from the resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio131503_track_types, R.array.Radio131503_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Track info is on screen or being fetched: reload the saved playlist regardless of its age
				loadPlaylist(showingTrackInfo || pendingTrack != null ? 0L : 86400000L);		
			} else {
				final PlaylistExpander playlistExpander = new PlaylistExpander(this);
				playlist = playlistExpander.setFolder("Radio131503/radio_playlist_515082_504518_131503")
				.setResources(this, R.array.Radio131503_track_files, R.array.Radio131503_track_titles, R.array.Radio131503_track_descriptions, R.array.Radio131503_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				populateList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// The chained assignment sets needRefreshAction to the same value as
				// playlistExpandable. It runs only on a fresh start, because after recreation both
				// values were restored from the bundle.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio131503_track_types, R.array.Radio131503_track_files);
			}
			if (Radio131503_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Hardware volume keys then change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		screenRotation = display.getRotation();
    	}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Assumes the menu was opened from the list registered in onCreate, so menuInfo is an
		// AdapterContextMenuInfo. The playlist index adds listOffset to the row position.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {	
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Every entry keeps the row position as its item id and its CONTEXT_MENU_*
				// constant as its group id; onContextItemSelected relies on both.
				menu.add(CONTEXT_MENU_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);	
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs hasTelephony, which matches the rule setAsSound
			// enforces.
			if (showRingtoneCommand && hasTelephony()) {
				menu.add(CONTEXT_MENU_ITEM_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);	
			}
			if (showNotificationCommand) {
				menu.add(CONTEXT_MENU_ITEM_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);	
			}
			if (showAlarmCommand) {
				menu.add(CONTEXT_MENU_ITEM_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);	
			}
			if (showShareCommand) {
				menu.add(CONTEXT_MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);	
			}
		}	
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// onCreateDialog runs once per id, so the progress dialog and trackInfoView are created
		// once and later refreshed in onPrepareDialog.
		case DIALOG_DEFAULT:
			return DialogFactory.create(this);
		case DIALOG_PROGRESS_GETTING_TRACK_INFO:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener131503(this));
			return progressDialog;
		case DIALOG_TRACK_INFO:
			final LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState look up child views
			// and the scroll position inside it.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
	        .setTitle(R.string.track_info_dialog_title)
	        .setView(trackInfoView)
	        .setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
	        .setOnCancelListener(new CancelListener(this))
	        .create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the share provider shown, its intent is built once, here, from the current track.
		// Otherwise the share item is removed.
		if (showShareProviderCommand) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists. A progress request that came
		// before the menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {	
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Cancels any pending track info task and drops the service reference. Clearing the album
		// art drawables releases the bitmaps they hold.
		final AudioService audioService = this.audioService;   
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrack = null;
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Maps the tapped row to a playlist index and plays it; a negative index is ignored.
		final int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
      	case R.id.stop:
      		if (audioService != null) {
    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    		}
    		handled = true;
      		break;
        // Saves the list position and player state before the expand request, since the list is
        // reloaded when the expanded playlist arrives.
        case R.id.refresh:
        	savePlayerState();
        	expandPlaylist();
        	handled = true;
        	break;
        case R.id.share:
			startActivity(createShareIntent());
			handled = true;
        	break;
        // The shuffle and repeat-off style cases leave handled false, so the item is still offered
        // to ActionBarHelper and to the superclass.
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
        // Whatever the playlist state, this case shows the no-current-track toast and reports the
        // item handled.
        case R.id.goto_current_track:
        	if (playlist != null) {
        		final AudioService currentService = this.audioService;
        	}
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
			break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the list scroll position and the player state on every pause, so populateList can
		// restore them later.
		savePlayerState();
		// Reset here because onRetainNonConfigurationInstance sets it to true during a
		// configuration change.
		retainingConfig = false;
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
    		// Fills the dialog only while showingTrackInfo is true and the view exists. Each
    		// optional field hides its heading, divider and text whenever its string is null or
    		// empty.
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (t != null) {
    				// An empty title still shows a placeholder string, so the title row is never
    				// hidden.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					t.setText(trackInfoTitle);	
    				} else {
    					t.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			View heading = trackInfoView.findViewById(R.id.artist_heading);
    			View divider = trackInfoView.findViewById(R.id.artist_line);
    			t = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (heading != null) {
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.VISIBLE);
    				}
    				if (t != null) {
    					t.setText(trackInfoArtist);
    					t.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (heading != null) {
    					heading.setVisibility(View.GONE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.GONE);
    				}
    				if (t != null) {
    					t.setVisibility(View.GONE);	
    				}	
    			}
    			heading = trackInfoView.findViewById(R.id.album_heading);
    			divider = trackInfoView.findViewById(R.id.album_line);
    			t = (TextView) trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (heading != null) {
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.VISIBLE);
    				}
    				if (t != null) {
    					t.setText(trackInfoAlbum);
    					t.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (heading != null) {
    					heading.setVisibility(View.GONE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.GONE);
    				}
    				if (t != null) {
    					t.setVisibility(View.GONE);
    				}	
    			}
    			heading = trackInfoView.findViewById(R.id.year_heading);
    			divider = trackInfoView.findViewById(R.id.year_line);
    			t = (TextView) trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (heading != null) {
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.VISIBLE);
    				}
    				if (t != null) {
    					t.setText(trackInfoYear);
    					t.setVisibility(View.VISIBLE);
    				}	
    			} else {
    				if (heading != null) {
    					heading.setVisibility(View.GONE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.GONE);
    				}
    				if (t != null) {
    					t.setVisibility(View.GONE);
    				}
    			}
    			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			divider = trackInfoView.findViewById(R.id.shoutcast_line);
    			t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (heading != null) {
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.VISIBLE);
    				}
    				if (t != null) {
    					t.setText(trackInfoShoutcast);
    					t.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (heading != null) {
    					heading.setVisibility(View.GONE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.GONE);
    				}
    				if (t != null) {
    					t.setVisibility(View.GONE);
    				}
    			}
    			heading = trackInfoView.findViewById(R.id.description_heading);
    			divider = trackInfoView.findViewById(R.id.description_line);
    			t = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (heading != null) {
    					heading.setVisibility(View.VISIBLE);
    				}
    				if (divider != null) {
    					divider.setVisibility(android.view.View.VISIBLE);
    				}
    				if (t != null) {
    					t.setText(trackInfoDescription);	
    					t.setVisibility(View.VISIBLE);
    					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    					if (scrollView != null) {
    					    // Posted rather than run directly, so the scroll runs after the dialog
    					    // has laid out its new text.
    					    scrollView.post(new ScrollToEndRunnable131503(this, scrollView));
    					}
    				}
    			} else {
    				if (heading != null) {
    					heading.setVisibility(View.GONE);
    				}
    				if (divider != null) {
    					divider.setVisibility(View.GONE);
    				}
    				if (t != null) {
    					t.setVisibility(View.GONE);
    				}
    			}
    		}
    	} else 
    	if (id == DIALOG_PROGRESS_GETTING_TRACK_INFO) {
    		// Chooses a fetcher by item kind. A live stream gets a metadata fetch of its URI. A
    		// bundled asset gets an AssetInfoTask on a file descriptor opened from assets.
    		// Anything else gets a FileInfoTask on its URI. Each task is kept in metadataTask so
    		// onDestroy can cancel it.
    		final AudioItem item = pendingTrack;
    		if (item != null) {
    			if (item.getType().isLive()) {
    				final String html = item.getUri();
    				// A stream URI equal to lastBadHtml skips the fetch and goes straight to
    				// applyMetadata with empty metadata.
    				if (isNewBadHtml(html)) {
    					pendingTrack = item;
    					final MetadataCallback131503 callback = new MetadataCallback131503(this, item);
    					final MetadataFetchTask task = new MetadataFetchTask(callback);
    					metadataTask = task;
    					task.execute(html);		
    				} else {
    					applyMetadata(item, StreamMetadata.empty());
    				}
    			} else {
    				pendingTrack = item;
        			final TrackInfoCallback131503 callback = new TrackInfoCallback131503(this, item);
        			if (item.isAsset()) {
        				final AssetInfoTask task = new AssetInfoTask(callback);
        				metadataTask = task;
        				try {
        					final String filename0 = item.getUri();
        					// Asset paths are relative to the playlist folder. For example, folder
        					// "a/b" and file "x.mp3" open "a/b/x.mp3", and an empty or null folder
        					// uses the file name alone.
        					final String folder = playlist != null ? playlist.getFolder()
        							: "Radio131503/radio_playlist_515082_504518_131503";
        					final String filename = folder == null || "".equals(folder) ? filename0 : folder + '/' + filename0;
							final AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
		        			pendingTrack = null;
		        			if (handler != null) {
		    		        	handler.post(new ShowLoadErrorRunnable(this, item));
		    				}
						}
        			} else {
        				final FileInfoTask task = new FileInfoTask(callback);
        				metadataTask = task;
        				task.execute(item.getUri());	
        			}
    			}
    		} else if (handler != null) {
	        	handler.post(new ShowNoTrackRunnable(this));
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
		// Only an expandable playlist is refreshed on restart. An EXPANDED status runs the
		// expansion again, and a SAVED status reloads the saved file if it is under 86,400,000 ms,
		// or 24 hours, old.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio131503_PlaylistManager.getStatus(this);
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
		// Held until onResume, which restores the list scroll and then clears it.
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
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// listState is also kept in the field, and the same key is read back in
		// onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (pendingTrack != null) {
			state.putParcelable("GettingTrackInfo", pendingTrack);
		}
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the track info dialog is showing; otherwise no
		// TrackInfoScrollY is written, and onCreate reads it back as 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		// Stored under this key and read back under the same key in onCreate, which restores the
		// pending progress request.
		state.putBoolean("StartProgressWhenActionReady", progressVisible);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    ActivityTracker.onStart(this);
	    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
	    // The play mode is re-read on every start, so a preference change takes effect when the
	    // activity comes back.
	    playerType = PodcastPreferences.getDefaultPlayMode(this);
	    // bindRequested stops a second bind while an earlier request is still pending. onStop
	    // clears both flags after unbinding.
	    if (!isBound && !bindRequested) {
			bindRequested = true;
			final Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
	    }
	    // Each receiver is created and registered only when its field is null, so a repeated
	    // onStart does not register twice. onStop unregisters each one and sets the field back to
	    // null.
	    if (audioServiceReceiver == null) {
	    	final IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
	    	filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Radio131503AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		    	registerReceiver(audioServiceReceiver, filter);
		    }
	    }
	    if (setRingtoneReceiver == null) {
	    	final IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Radio131503SetRingtoneReceiver(this);
	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver, filter);
	    	}
	    }
	    if (playlistReceiver == null) {
	    	final IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistReceiver = new Radio131503PlaylistManagerReceiver(this);
	    	if (playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, filter);
	    	}
	    }
	    // Looked up again because onStop cleared the field; refreshPlaybackUi then fills in the
	    // time and the buttons from the service.
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
	    refreshPlaybackUi();
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  // Saves the playlist only when the manager is not already saving or expanding, so saves do
	  // not overlap.
	  if (playlistExpandable && !Radio131503_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
	  }
	  if (trackInfoTask != null) {
		  trackInfoTask.cancel(true);
		  trackInfoTask = null;
	  }
	  if (isBound) {
		unbindService(playerConnection);
		isBound = false;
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
	  if (playlistReceiver != null) {
		unregisterReceiver(playlistReceiver);
		playlistReceiver = null;
	  }
	  // Dropped so the next start looks the views up again, through setTrackTitle and onStart.
	  trackTitleView = null;
	  seekBar = null;
	  hideRefreshProgress();
	  ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}
	
	/**
	 * True for any non-null URI that differs from the last one recorded as bad, and false for null
	 * or a repeat of that URI.
	 */
	boolean isNewBadHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/** Whether the cache service holds a downloaded file for the given URI. */
	boolean isCached(final String uri) {
		// False when the cache service is unbound or the URI is null or empty. Otherwise it checks
		// whether the file exists at the path the service gives for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/** Fills the track info fields from a stream item and its Shoutcast metadata. */
	void setStreamTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Non-empty metadata makes a title of "Station", two line breaks, then the song, or just
		// the station when the song is empty. It also builds a five-line block of online status,
		// current and unique listeners, peak, max and bitrate. Empty metadata leaves the Shoutcast
		// text empty. Artist, album and year are always blanked for streams.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Hands the given playlist to the audio service, keeping the track the service is currently on. */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this activity's playlist, only the player state
				// is copied. A service list that does not match the new one leaves the service
				// untouched.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only if its item is still the track the
					// service reports as current. Otherwise that track is searched for in the new
					// list, first as the same item and then by URI. For example, a track at index
					// 2 that now sits at index 5 of the new list gives 5. An index of -1 leaves
					// the new list's index as it was.
					if (currentTrackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						final AudioItem nowPlayingTrack = audioService.getCurrentItem();
						if (nowPlayingTrack != null) {
							currentTrackIndex = newPlaylist.indexOf(nowPlayingTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(nowPlayingTrack.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void stopProgressTicker() {
		// Stops the ticker only when the time view exists, and leaves the time visible so the last
		// value stays on screen.
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void resetProgress() {
		// The seek bar is looked up again when onStop has cleared it. The bar goes to 0 and the
		// text to "0:00".
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	void populateList(final ListView listView) {
		if (listView != null) {
			final PlaylistAdapter adapter;
			// Reuses an existing adapter by swapping its playlist, which keeps the ListView's
			// adapter and its scroll state.
			if (getListAdapter() == null) {
		    	adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131503);
		    	setListAdapter(adapter);
	        } else {
	        	adapter = (PlaylistAdapter) getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }
			final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Restores the first visible row and its pixel offset that savePlayerState wrote,
				// both defaulting to 0.
				final int position = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);	
			}
			// One-time auto-play on a fresh start: track 0 plays if the service is idle, or if it
			// is paused on some other list. needsListRefresh is then cleared so it does not happen
			// again.
			if (needsListRefresh && playlist != null && audioService != null) {
				final boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playingPlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * The index goes to the playlist first, so the service receives the list with the chosen track
	 * as current. The item is read from the list adapter, so an adapter must already be set.
	 * Without a connected service, only the local index changes.
	 */
	void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {	
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", index);
			startService(intent);
			// Cleared so refreshPlaybackUi sets the title again from the service's now-playing
			// text.
			trackTitleView = null;
			// When not bound yet, the same play intent is used to bind. Otherwise the controls are
			// refreshed at once.
			if (!isBound) {
				bindRequested = true;
	        	bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file. maxAge is a limit in milliseconds
	 * passed to the manager, and 0 is used when track info must be restored.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent intent = new Intent("com.fenvetor.missouri.Radio131503.PlaylistManager.action.LOAD", null, this, Radio131503_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131503_playlist.json");
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void expandPlaylist() {
		final Intent intent = new Intent("com.fenvetor.missouri.Radio131503.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio131503_PlaylistManager.class);
		// The expanded list is built without resource arrays here; the arrays go to the manager as
		// resource id extras. The built playlist is handed over through the static
		// setCurrentPlaylist before the intent starts, and the manager is asked to save after
		// expanding.
		final Playlist expandable = new PlaylistExpander(this).setFolder("Radio131503/radio_playlist_515082_504518_131503")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (expandable != null) {
			Radio131503_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131503_track_files);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131503_track_titles);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131503_track_descriptions);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131503_track_types);
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131503_playlist.json");
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	final void savePlaylist() {
		final Intent intent = new Intent("com.fenvetor.missouri.Radio131503.PlaylistManager.action.SAVE", null, this, Radio131503_PlaylistManager.class);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131503_playlist.json");
		// The playlist to save is handed over statically before the service starts, as in
		// expandPlaylist.
		Radio131503_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void setPlaylistMode(final PlaylistMode mode, final String toastMessage) {
		if (playlist != null) {
			// The mode is applied to the activity's playlist and to the one the service plays,
			// then stored by name under PLAYLIST_MODE. commit writes synchronously.
			playlist.setPlaylistMode(mode);
		}
		final Playlist track = audioService != null ? audioService.getPlaylist() : null;
		if (track != null) {
			track.setPlaylistMode(mode);
		}
		final SharedPreferences preferences = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void setRepeatMode(final RepeatMode mode, final String toastMessage) {
		// Applied to both the service and the local playlist, then stored by name; getRepeatMode
		// later reads that name back.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);				
		}
		final SharedPreferences preferences = getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a quick run of mode changes replaces the text rather than
			// queueing toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);	
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	private String ringtoneTypeName(final int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
        default:
        	// Only the three RingtoneManager types have names; any other value throws.
        	throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	void setTimeText(final String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	final void setTrackTitle(final String title) {
		// statusText is updated even when the view is missing, so the title can be saved and
		// restored.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	private boolean hasTelephony() {
		final TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
   		// Counts as telephony when no TelephonyManager is returned or the phone type is anything
   		// but PHONE_TYPE_NONE.
   		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent createShareIntent() {
		String trackDesc = "";
		// With a service track, the text is "listening to" plus the now-playing text, skipped when
		// that equals the no-track string, followed by the URI if the item shows it. Without one,
		// the current playlist item is described. An empty result falls back to the theme name.
		if (audioService != null && audioService.hasTrack()) {
			final String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				trackDesc = getString(R.string.listening_to, nowPlaying);
			}
			final AudioItem currentTrack2 = audioService.getCurrentItem();
			if (currentTrack2 != null && currentTrack2.showsUri()) {
				if (trackDesc.length() > 0) {
					trackDesc += ' ';	
				}
				trackDesc += currentTrack2.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackDesc = describeTrack(playlist.getCurrentItem());
		}
		if (trackDesc.length() == 0) {
			trackDesc = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
		}
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDesc);
        return intent;
	}
	
	private void showRefreshProgress() {
		// Without a refresh menu item, the request is remembered in progressVisible and applied by
		// onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressVisible = false;
	}
	
	/**
	 * For example, title "Song", artist "Band", no album and year "1999" give "Song (Band, 1999)".
	 * A URI is appended when the item shows it. With no title, the URI alone is used, or an empty
	 * string when the URI is empty. The result is always wrapped in the listening_to string.
	 */
	private String describeTrack(final AudioItem t) {
		String trackDesc = "";
		if (t != null) {
			final String title = t.getTitle();
			if (title != null && title.length() > 0) {
				final String artist = t.getArtist();
				final String album = t.getAlbum();
				final String year = t.getYear();
				final boolean hasArtist, hasAlbum, hasYear;
				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasYear = year != null && year.length() > 0;
				trackDesc = title;
				if (hasArtist || hasAlbum || hasYear) {
					trackDesc += " (";
					if (hasArtist) {
						trackDesc += artist;
						if (hasAlbum) {
							trackDesc += ", " + album;
						}
						if (hasYear) {
							trackDesc += ", " + year;
						}
					} else if (hasAlbum) {
						trackDesc += album;
						if (hasYear) {
							trackDesc += ", " + year;
						}
					} else if (hasYear) {
						trackDesc += year;
					}
					trackDesc += ')';
				}
				if (t.showsUri()) {
					if (trackDesc.length() > 0) {
						trackDesc += ' ';	
					}
					trackDesc += t.getUri();	
				}
			} else {
				trackDesc = t.getUri();
				if (trackDesc != null && trackDesc.length() > 0) {
					trackDesc = t.getUri();
				} else {
					trackDesc = "";
				}
			}
		}
		return getString(R.string.listening_to, trackDesc);
	}
	
	final PlaylistMode getPlaylistMode() {
		// Falls back from the activity playlist to the service's mode and then to SEQUENTIAL.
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
		// Reads the name stored by setRepeatMode. Enum.valueOf throws IllegalArgumentException if
		// the stored string is not a RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	private void savePlayerState() {
		// Saves the first visible row and the top of its view, which is negative when the row is
		// partly scrolled off. For example, row 7 scrolled 40 px up is saved as index 7 and top
		// -40. The player state and current track are saved only when a playlist exists.
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = v == null ? 0 : v.getTop();
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if(preferences != null){
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}	
	}
	
	final boolean isPlayingPlaylist() {
		// False when either side is missing; otherwise true when this playlist matches the
		// service's.
		return (audioService != null && playlist != null) ? playlist.matches(audioService.getPlaylist()) : false;
    }
	
	void updatePlayButtons(final boolean playing) {
        // Pause shows only while playing this playlist. In every other case the play button shows.
        final boolean isPlaying = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (isPlaying) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }
	
	final void refreshPlaybackUi() {
		// Does nothing unless the service is playing this playlist. The title is set only when the
		// view has been cleared, and a position of -1 shows "0:00".
		if (audioService != null && isPlayingPlaylist()) {
			
			if (audioService.hasTrack()) {    		
	    		if (trackTitleView == null) {
	    			setTrackTitle(audioService.getNowPlayingText());
	    		}
	    		final int ms = audioService.getPosition();
		   		if (ms != -1) {
		   			setTimeText(TimeFormatter.format(ms));
		   		} else {
		   			setTimeText("0:00");
		   		}
		   		if (audioService.isPlaying()) {
		   			if (timeCurrentView != null) {
		    			// While playing, the tick runnable is posted to run after 1000 ms on the
		    			// time view to keep the time moving.
		    			timeCurrentView.postDelayed(tickRunnable, 1000);	
		    		}
		   		}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	void applyMetadata(final AudioItem item,
			final StreamMetadata metadata) {
		// Clears the finished fetch before posting the display, so a new track info request can
		// start cleanly.
		metadataTask = null;
		pendingTrack = null;
		
		if (handler != null) {
			handler.post(new TrackLoadRunnable131503(this, item, metadata));
		}
	}
}
