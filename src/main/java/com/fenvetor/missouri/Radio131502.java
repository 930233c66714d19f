/*
 * Shows a list of radio tracks and lets the user play, pause, stop and step through them, and
 * offers track info, ringtone, share and cache actions from a context menu. onStart binds to
 * AudioService and onStop unbinds it. Most playback commands are intents built from the service's
 * own action strings, so they do nothing while audioService is null. The playlist is built from
 * resource arrays in onCreate, unless it is expandable; then Radio131502_PlaylistManager loads,
 * expands and saves it, and reports back through broadcasts that a receiver registered in onStart
 * picks up. Track info is fetched by background tasks started in onPrepareDialog and shown in
 * dialog 2, and its fields are kept in the instance bundle so the dialog survives recreation.
 */
package com.fenvetor.missouri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio131502 extends SherlockListActivity implements View.OnClickListener {
  private static boolean useTextFallback = true;

  /**
   * Used directly for download, delete and progress calls when non-null. When it is null, the
   * download and delete menu actions send startService intents instead, and cancel and progress
   * reset do nothing.
   */
  AudioCacheService audioCacheService;
  boolean cacheServiceConnected;

  /**
   * Shared by every instance; supplies the action bar style looked up under the "list" key in
   * onCreate.
   */
  private static ActionBarStyler themeHelper = new ActionBarStyler();
  /**
   * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it still holds
   * -1, and later theme, share and title calls pass it on.
   */
  int themeId = -1;

  /**
   * Overwritten from the default play mode preference on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * Null means not registered; onStart registers it only when null and onStop unregisters it and
   * sets it back to null.
   */
  private Radio131502PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * A single toast is reused, so a new message replaces the text of one already on screen instead
   * of queueing behind it.
   */
  private Toast toast = null;

  /**
   * onStop unbinds only while this is true, then clears it together with serviceBinding. playTrack
   * uses it to choose between refreshing the UI and binding again.
   */
  boolean serviceConnected = false;
  /**
   * Set before bindService is called, so a second onStart does not request a second binding before
   * the connection reports back.
   */
  private boolean serviceBinding = false;

  /**
   * The ringtone, notification, alarm and share flags decide which items onCreateContextMenu adds,
   * and onContextItemSelected checks them again before acting.
   */
  private boolean ringtoneMenuEnabled = false;
  private boolean notificationMenuEnabled = false;
  private boolean alarmMenuEnabled = false;
  private boolean shareMenuEnabled = true;
  /**
   * When false, onCreateOptionsMenu removes the share action item; onOptionsItemSelected can still
   * build a share intent for R.id.share.
   */
  private boolean shareActionEnabled = false;

  /**
   * True when the playlist is loaded and expanded by the playlist manager instead of being built
   * straight from resources. It decides loading in onCreate, reloading in onRestart and saving in
   * onStop, and it is kept in the instance bundle.
   */
  private boolean playlistExpandable;
  /**
   * When false, onCreateOptionsMenu removes the refresh item, and progress can only be marked as
   * pending.
   */
  private boolean needRefreshAction;
  /**
   * Null until an options menu with a refresh item exists; showProgress and hideProgress put a
   * spinner action view on it.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a showProgress call made before the refresh item existed, so onCreateOptionsMenu can
   * replay it. It is also saved across recreation.
   */
  private boolean progressPending;
  /**
   * Set in onRetainNonConfigurationInstance and cleared again in onPause.
   */
  private boolean retainingConfig;

  /**
   * Created on the thread that constructs the activity, so the runnables that track info callbacks
   * post here run on that thread.
   */
  private final Handler uiHandler = new Handler();

  /**
   * -1 until onCreate reads the rotation of the default display.
   */
  private int displayRotation = -1;

  /**
   * The same instance has to be passed to bindService and unbindService for the unbind to match
   * the binding.
   */
  private ServiceConnection playbackConnection = new PlaybackServiceConnection131502(this);

  /**
   * Cancelled with interruption and cleared in onStop.
   */
  private CacheRefreshTask131502 cacheTask;

  private ServiceConnection playlistConnection = new CacheServiceConnection131502(this);

  /**
   * Looked up lazily by setTimeText; stopProgressBlink only acts once the view has been found.
   */
  TextView timeCurrentView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Found again in onStart and set to null in onStop, so it is only valid between the two.
   */
  SeekBar seekBar;

  /**
   * Drives the blink runnable through startProgressBlink and stopProgressBlink.
   */
  ProgressTicker progressHelper = new ProgressTicker(new BlinkRunnable131502(this));

  /**
   * Setting this to null makes refreshPlaybackUi set the title from the service again and makes
   * setTrackTitle look the view up again.
   */
  private TextView trackTitleView;
  boolean hasTrackInfo = false;
  /**
   * Last title text given to setTrackTitle; it is saved in the bundle so the title can be shown
   * again after recreation.
   */
  String statusText;

  private ImageView artImageView;

  /**
   * All play, pause, stop and step actions are no-ops or fall back to local list changes while
   * this is null; onDestroy clears it.
   */
  AudioService audioService;
  /**
   * True only when onCreate ran without saved state; updateListView uses it to autoplay once and
   * then clears it.
   */
  boolean needsListSetup;
  private Radio131502AudioServiceReceiver audioServiceReceiver;
  private Radio131502SetRingtoneReceiver setRingtoneReceiver;
  /**
   * The activity's copy of the playlist. It counts as the playing one only when
   * playlist.matches(audioService.getPlaylist()) holds.
   */
  Playlist playlist;

  /**
   * Inflated when dialog 2 is created; onPrepareDialog fills its views and onSaveInstanceState
   * reads its scroll position.
   */
  private View trackInfoView;
  /**
   * The trackInfo strings are filled by fillTrackInfo, shown by onPrepareDialog, and saved to and
   * restored from the bundle under matching keys.
   */
  String trackInfoTitle;
  int trackInfoScrollY;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  /**
   * Saved under the key "LastBad7Html". isNewBadHtml compares a live stream uri against it, and a
   * match skips the metadata fetch. Being volatile, writes from one thread are visible to reads on
   * another.
   */
  volatile String lastBadHtml;
  /**
   * onPrepareDialog fills dialog 2 only while this is true; it is saved across recreation.
   */
  boolean showingTrackInfo;
  /**
   * Item whose info is being fetched. It is saved in the bundle, and a restored non-null value
   * makes onCreate load the playlist with a zero max age.
   */
  AudioItem pendingInfoItem;
  /**
   * The running info fetch; showTrackInfo clears it, and onDestroy cancels it.
   */
  MetadataTask infoTask;
  TrackInfoTask2 infoRequest;

  /**
   * Added to list positions to get playlist indexes in list clicks and in context menu building
   * and handling.
   */
  private int listOffset;

  /**
   * Scroll state of the list, taken in onSaveInstanceState and handed to the list once in
   * onResume, then set to null so it is not applied again.
   */
  private Parcelable listState;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The tracker hears about the back press before default handling finishes the activity.
   */
  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);

    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    // A null view is ignored.
    if (v == null) {
      return;
    }

    int id = v.getId();
    if (id == R.id.play) {
      // Play hands the local playlist to the service first, so the track index sent below refers
      // to that playlist. The index is 0 when there is no local playlist.
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int returnTrackIndex = 0;
        if (playlist != null) {
          returnTrackIndex = playlist.getCurrentIndex();
        }

        playIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", returnTrackIndex);
        // Player type 3 is the same value the binding intent in onStart carries.
        playIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
        startService(playIntent);
      }
      return;
    }

    if (id == R.id.pause) {
      if (audioService != null) {
        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(pauseIntent);
      }
      return;
    }

    if (id == R.id.stop) {
      if (audioService != null) {
        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(stopIntent);
      }
      return;
    }

    if (id == R.id.prev) {
      // When the service holds this playlist, the service steps and plays. Otherwise only the
      // local current index moves and the list redraws, and no playback starts.
      if (isServicePlayingPlaylist()) {
        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(prevIntent);
      } else {
        if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      return;
    }

    if (id == R.id.next) {
      if (isServicePlayingPlaylist()) {
        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(nextIntent);
      } else {
        if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }

      return;
    }

    // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle always lands on one of
    // the two modes.
    if (id == R.id.indicator_shuffle_box) {
      if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }

      return;
    }

    if (id == R.id.indicator_repeat_box) {
      // The current repeat mode is the one last stored by setRepeatMode.
      switch (getRepeatMode()) {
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

      return;
    }
  }

  /**
   * Item ids carry the list position set in onCreateContextMenu, and the group id selects the
   * action. Every known group reports the item as handled even when its action was disabled or did
   * nothing.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;

    int itemId = item.getItemId();
    // An id of -1 is passed to the default handler unchanged.
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }

    // List position plus listOffset gives the playlist index; for example position 3 with an
    // offset of 0 selects track 3.
    itemId = itemId + listOffset;
    switch (item.getGroupId()) {
      // Groups 1, 2 and 3 pass ringtone types 1, 2 and 4, which ringtoneTypeName names as
      // ringtone, notification sound and alarm sound.
      case 1:
        if (ringtoneMenuEnabled) {
          setAsRingtone(itemId, 1);
        }
        handled = true;
        break;
      case 2:
        if (notificationMenuEnabled) {
          setAsRingtone(itemId, 2);
        }
        handled = true;
        break;
      case 3:
        if (alarmMenuEnabled) {
          setAsRingtone(itemId, 4);
        }
        handled = true;
        break;
      case 4:
        if (shareMenuEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(itemId);
            if (item2 != null) {
              String trackName = buildNowPlayingText(item2);
              // An empty text falls back to the listening_to string with the theme name.
              if (trackName.length() == 0) {
                trackName = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
              }
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", trackName);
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
        handled = true;
        break;
      // Resets a track's cached progress to zero. If the track is the service's current one on
      // this playlist, autoplay is also turned off and the service position reset. The list
      // redraws only when something was reset.
      case 18:
        if ((audioService != null) && (playlist != null)) {
          boolean needsRefresh = false;
          boolean need2 = playlist.matches(audioService.getPlaylist());
          if ((need2) && (playlist.isCurrentIndex(itemId))) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.resetPosition();
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItem(itemId).getUri(), 0);
            }
            needsRefresh = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getItem(itemId).getUri(), 0);
            needsRefresh = true;
          }

          if (needsRefresh) {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        handled = true;
        break;
      // Groups 14 and 15 both play the chosen track.
      case 14:
        playTrack(itemId);
        handled = true;
        break;
      case 15:
        playTrack(itemId);
        handled = true;
        break;
      // Pause and stop, in groups 16 and 17, act only when the service holds this playlist and the
      // chosen track is its current one; otherwise the click is swallowed.
      case 16:
        if ((audioService != null) && (playlist != null)) {
          boolean isService = playlist.matches(audioService.getPlaylist());
          boolean isTrack = isService && playlist.isCurrentIndex(itemId);
          if ((isService && isTrack)) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(playIntent);
          }
        }
        handled = true;
        break;
      case 17:
        if ((audioService != null) && (playlist != null)) {
          boolean isService = playlist.matches(audioService.getPlaylist());
          boolean isTrack = isService && playlist.isCurrentIndex(itemId);
          if ((isService && isTrack)) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
          }
        }
        handled = true;
        break;
      case 6:
        if (playlist != null) {
          AudioItem item2 = playlist.getItem(itemId);
          if (item2 != null) {
            item2.getType().isLive();
            // The item is stored before dialog 3 is shown, because onPrepareDialog for dialog 3
            // reads pendingInfoItem to start the fetch.
            pendingInfoItem = item2;
            showDialog(3);
          }
        }

        handled = true;
        break;
      // Groups 11 and 12 download only downloadable, non-live items, with autoplay true for 11 and
      // false for 12. They use the bound cache service or, without it, a DOWNLOAD intent carrying
      // the uri.
      case 11:
        if (playlist != null) {
          AudioItem cacheItem = playlist.getItem(itemId);
          if ((cacheItem != null) && (cacheItem.isDownloadable()) && (!cacheItem.getType().isLive())) {
            if (audioCacheService != null) {
              audioCacheService.download(cacheItem.getUri(), false, true);
            } else {
              Intent cacheIntent = new Intent(
                  "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", cacheItem.getUri());
              cacheIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
              startService(cacheIntent);
            }
          }
        }
        handled = true;
        break;
      case 12:
        if (playlist != null) {
          AudioItem cacheItem = playlist.getItem(itemId);
          if ((cacheItem != null) && (cacheItem.isDownloadable()) && (!cacheItem.getType().isLive())) {
            if (audioCacheService != null) {
              audioCacheService.download(cacheItem.getUri(), false, false);
            } else {
              Intent cacheIntent = new Intent(
                  "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", cacheItem.getUri());
              cacheIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
              startService(cacheIntent);
            }
          }
        }
        handled = true;
        break;
      // Cancelling a download needs the bound cache service; without it nothing happens.
      case 13:
        if ((playlist != null) && (audioCacheService != null)) {
          AudioItem cacheItem = playlist.getItem(itemId);
          if (cacheItem != null) {
            audioCacheService.cancelDownload(cacheItem.getUri());
          }
        }
        handled = true;
        break;
      // Deleting goes through the bound cache service, or a DELETE intent when the service is not
      // bound.
      case 19:
        if (playlist != null) {
          AudioItem cacheItem = playlist.getItem(itemId);
          if (cacheItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteItem(cacheItem.getUri());
            } else {
              Intent cacheIntent = new Intent(
                  "com.fenvetor.missouri.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", cacheItem.getUri());
              startService(cacheIntent);
            }
          }
        }
        handled = true;
        break;
      // Groups not listed here go to the default handler, which decides the return value.
      default:
        return super.onContextItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // The controls stub is filled with the radio controls layout. If inflation returns no view,
    // the stub is hidden.
    ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null) {
      viewStub.setLayoutResource(R.layout.radio_controls);
      // An inflated id of -1 leaves the id of the inflated layout's root as it is.
      viewStub.setInflatedId(-1);
      View inflatedView = viewStub.inflate();
      if (inflatedView == null) {
        viewStub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            int color = ColorParser.parse("#bebebe");
            titleView.setTextColor(color);
          } catch (IllegalArgumentException localIllegalArgumentException) {
          }
        }
      }
    }
    // The buttons are found once and routed to onClick; updatePlayPauseVisibility later toggles
    // play and pause.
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

    boolean showInfoDialog = false;
    // The theme is resolved only on first use, so a themeId already set is kept.
    if (themeId == -1) {
      this.themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      ActionBarHelper.setupActionBar(bar, false, themeHelper.getStyle(this, "list"));
      ActionBarHelper.applyTheme(this, bar, themeId);
    }

    ListView list = getListView();
    registerForContextMenu(list);

    View background = findViewById(R.id.background_frosting);
    if (background != null) {
      background.setBackgroundColor(2134061875);
    }

    // A non-null bundle means recreation, so the track info dialog state, title text and menu
    // flags are restored before the playlist is decided below.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      lastBadHtml = savedInstanceState.getString("LastBad7Html");

      String msg = "got mLastBad7Html: " + lastBadHtml;

      pendingInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      // A restored pending item means an info fetch was interrupted; showInfoDialog then forces a
      // fresh playlist load with a zero max age.
      if (pendingInfoItem != null) {
        showInfoDialog = true;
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

    // Autoplay in updateListView is allowed only on a fresh start.
    needsListSetup = (savedInstanceState == null);

    // When the manager is idle, an expandable playlist is loaded from its saved file with a max
    // age of 86400000 ms (24 hours), or 0 while track info is in play. A non-expandable playlist
    // is built from the resource arrays and shown at once.
    if (!Radio131502_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(
          this,
          R.array.Radio131502_track_types,
          R.array.Radio131502_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAge = 86400000L;
        if ((showingTrackInfo) || (showInfoDialog)) {
          maxAge = 0L;
        }
        loadPlaylist(maxAge);
      } else {
        playlist = new PlaylistExpander(this)
            .setFolder("Radio131502/radio_playlist_515082_504518_131502")
            .setResources(
                this,
                R.array.Radio131502_track_files,
                R.array.Radio131502_track_titles,
                R.array.Radio131502_track_descriptions,
                R.array.Radio131502_track_types)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        updateListView(list);
      }

    }
    else
    {
      // While the manager is busy, a fresh start works out expandability again and a restored
      // start keeps the saved flags; progress shows only while it is expanding.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(
            this,
            R.array.Radio131502_track_types,
            R.array.Radio131502_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Radio131502_PlaylistManager.isExpanding(this)) {
        showProgress();
      }

    }

    setVolumeControlStream(3);

    ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

    WindowHelper.apply(this);

    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      // The display rotation is recorded only when a default display is returned.
      displayRotation = display.getRotation();
    }
  }

  /**
   * Menu item ids hold the list position and group ids match the cases in onContextItemSelected.
   * No items are added when the index is invalid or there is no playlist.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int listPosition = info.position;
    int track = listPosition + listOffset;
    if (playlist != null && playlist.isValidIndex(track)) {
      AudioItem item = playlist.getItem(track);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // Track info is offered only when the playlist returns an item for that index.
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone item is hidden on devices without telephony, as hasTelephony decides.
      if ((ringtoneMenuEnabled) && (hasTelephony())) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }

      if (notificationMenuEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmMenuEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareMenuEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }

    }
  }

  /**
   * Builds dialog 3, an indeterminate progress dialog whose cancel listener gets this activity;
   * dialog 0 from DialogFactory; and dialog 2 for track info. Ids not handled here go to the
   * default handler.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case 3:
        ProgressDialog dialog2 = new ProgressDialog(this);
        dialog = dialog2;
        dialog2.setMessage(getString(R.string.getting_track_info));
        dialog2.setIndeterminate(true);
        dialog2.setOnCancelListener(new CacheCancelListener(this));
        break;
      case 0:
        dialog = DialogFactory.create(this);
        break;
      case 2:
        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
        // read its scroll offset.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
                android.R.string.ok,
                new DialogOkListener131502(this))
            .setOnCancelListener(new DialogCancelListener131502(this))
            .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * The share action provider gets a share intent built when the menu is created. The refresh item
   * is kept only when needRefreshAction is set, and a progress request made before it existed is
   * replayed here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareActionEnabled) {
      MenuItem shareItem2 = menu.findItem(R.id.share);
      if (shareItem2 != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem2.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // The tracker is told first; afterwards the info fetch is cancelled, the service reference
    // dropped and the image drawables cleared.
    ActivityTracker.onDestroy(this);

    super.onDestroy();

    AudioService service = audioService;

    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingInfoItem = null;

    audioService = null;

    if (artImageView != null) {
      artImageView.setImageDrawable(null);
      artImageView.setBackgroundDrawable(null);
      artImageView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // A negative playlist index is ignored, and default handling runs either way.
    int playPosition = listOffset + position;
    if (playPosition >= 0) {
      playTrack(playPosition);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    Intent intent = null;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      case R.id.refresh:
        // Refresh saves the list position and player state before asking the manager to expand
        // again.
        savePlaybackState();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        intent = buildShareIntent();
        startActivity(intent);
        handled = true;
        break;
      // The shuffle items leave handled false, so the final return still offers the item to
      // ActionBarHelper and the default handler.
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      // The repeat items count as handled only when a playlist exists.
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

    // Evaluation stops at the first handler that returns true.
    return (handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);

    super.onPause();

    // The list scroll position and player state are written on every pause, and updateListView
    // reads the position back.
    savePlaybackState();

    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Each section is shown only when its field is non-empty; heading, divider and text switch
    // together.
    if (id == 2) {
      // Nothing is filled unless track info is being shown and the view was inflated in
      // onCreateDialog.
      if ((showingTrackInfo) && (trackInfoView != null)) {
        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          // An empty or null title shows the track_has_no_title text instead of an empty line.
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
            titleView.setText(trackInfoTitle);
          else {
            titleView.setText(getString(R.string.track_has_no_title));
          }

        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View heading = null;
        View line = null;
        TextView descriptionText = null;

        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);

            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted to the scroll view's queue, so it runs later on the UI thread instead of
              // during this prepare call.
              scrollView.post(new ScrollRunnable131502(this, scrollView));
            }

          }

        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    } else if (id == 3) {
      // Dialog 3 starts the info fetch for the pending item. Live items fetch stream metadata,
      // assets are read through a file descriptor, and other items by uri; results come back
      // through the callbacks.
      AudioItem item = pendingInfoItem;
      if (item != null) {
        if (item.getType().isLive()) {
          // If the live uri equals lastBadHtml, the network fetch is skipped and empty metadata is
          // shown at once.
          if (isNewBadHtml(item.getUri())) {
            pendingInfoItem = item;
            PlaybackCallback callback = new PlaybackCallback(this, item);
            MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
            infoTask = metadataTask;
            metadataTask.execute(new String[] { item.getUri() });
          } else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        } else {
          pendingInfoItem = item;
          TrackInfoCallback131502 callback = new TrackInfoCallback131502(this, item);
          if (item.isAsset()) {
            AssetInfoTask infoTask2 = new AssetInfoTask(callback);
            infoTask = infoTask2;
            try {
              String path = item.getUri();
              // The asset path is joined to the playlist folder, for example "a.mp3" becomes
              // "<folder>/a.mp3". A null or empty folder leaves the path as it is.
              String cacheFolder = playlist != null ? playlist.getFolder()
                  : "Radio131502/radio_playlist_515082_504518_131502";
              if ((cacheFolder != null) && (!"".equals(cacheFolder))) {
                path = cacheFolder + "/" + path;
              }
              AssetFileDescriptor afd = getAssets().openFd(path);
              infoTask2.execute(new AssetFileDescriptor[] { afd });
            } catch (IOException e) {
              e.printStackTrace();
              infoTask = null;
              pendingInfoItem = null;

              if (uiHandler != null)
                uiHandler.post(new TrackInfoRunnable(this, item));
            }
          }
          else {
            FileInfoTask fileInfoTask = new FileInfoTask(callback);
            infoTask = fileInfoTask;
            fileInfoTask.execute(new String[] { item.getUri() });
          }

        }

      }
      else if (uiHandler != null)
        uiHandler.post(new TrackInfoErrorRunnable131502(this));
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only an expandable playlist is refreshed. An EXPANDED status triggers a new expansion and a
    // SAVED one a load with a 24 hour max age; any other status does nothing.
    if (playlistExpandable) {
      ActivityTracker.onRestart();

      PlaylistStatus status = Radio131502_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState) {
    super.onRestoreInstanceState(savedState);
    // The list state is only stored here; onResume applies it, once the list can take it.
    listState = savedState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The restored scroll position is applied once and then dropped, so a later resume does not
    // jump back.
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
  public void onSaveInstanceState(Bundle savedState) {
    super.onSaveInstanceState(savedState);
    listState = getListView().onSaveInstanceState();
    savedState.putParcelable("listState", listState);

    // The pending item is written only when non-null, so a missing key reads back as null in
    // onCreate.
    if (pendingInfoItem != null) {
      savedState.putParcelable("GettingTrackInfo", pendingInfoItem);
    }

    savedState.putString("LastBad7Html", lastBadHtml);

    savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // The scroll offset is saved only while the info dialog shows; otherwise onCreate reads the
    // default 0.
    if ((showingTrackInfo) && (trackInfoView != null)) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    savedState.putString("TrackInfoTitle", trackInfoTitle);
    savedState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedState.putString("TrackInfoArtist", trackInfoArtist);
    savedState.putString("TrackInfoYear", trackInfoYear);
    savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedState.putString("TrackInfoDescription", trackInfoDescription);

    savedState.putBoolean("StartProgressWhenActionReady", progressPending);
    savedState.putBoolean("NeedRefreshAction", needRefreshAction);

    savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    ActivityTracker.onStart(this);

    // The theme is applied again on every start, with the themeId that onCreate resolved.
    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getDefaultPlayMode(this);

    // serviceBinding is set before bindService so a second onStart does not bind twice before the
    // connection callback.
    if ((!serviceConnected) && (!serviceBinding)) {
      serviceBinding = true;

      // The binding intent carries the start action and player type 3, the same type the play
      // button sends.
      Intent audioServiceIntent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
      audioServiceIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);

      bindService(audioServiceIntent, playbackConnection, BIND_AUTO_CREATE);
    }

    // Each receiver is registered only when its field is null, which keeps repeated onStart calls
    // from registering it twice.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
      filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");

      filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
      filter.addAction("com.fenvetor.missouri.broadcast.ERROR");

      filter.addCategory("android.intent.category.DEFAULT");

      audioServiceReceiver = new Radio131502AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }

    }

    if (setRingtoneReceiver == null) {
      // Results of SetRingtoneService, success or error, arrive through this receiver.
      IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");

      filter.addCategory("android.intent.category.DEFAULT");

      setRingtoneReceiver = new Radio131502SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }

    }

    if (playlistManagerReceiver == null) {
      // Load, not-loaded, save, expand and error broadcasts from the playlist manager all go to
      // one receiver.
      IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      filter.addAction("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_SAVED");

      filter.addAction("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      filter.addAction("com.fenvetor.missouri.Radio131502.PlaylistManager.broadcast.ERROR");

      filter.addCategory("android.intent.category.DEFAULT");

      playlistManagerReceiver = new Radio131502PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }

    }

    // The seek bar is found again because onStop sets it to null; the UI is then brought in line
    // with the service state.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    refreshPlaybackUi();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // The playlist is saved only when expandable and the manager is not already saving or
    // expanding.
    if ((playlistExpandable) && (!Radio131502_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }

    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    // Both binding flags are cleared, so the next onStart binds again.
    if (serviceConnected) {
      unbindService(playbackConnection);
      serviceConnected = false;
      serviceBinding = false;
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

    // The views are dropped so they are looked up again after the next start.
    trackTitleView = null;
    seekBar = null;

    hideProgress();

    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  /**
   * The title is followed by a bracketed list of album, artist and year (held in composerName).
   * Empty parts are skipped: title "Song", album "A", artist "B" and no year give "Song (A, B)".
   * Without a title the uri is used; in both cases the text is wrapped in the listening_to string.
   */
  private String buildNowPlayingText(AudioItem item) {
    String trackName = "";
    if (item != null) {
      trackName = item.getTitle();
      if ((trackName != null) && (trackName.length() > 0)) {
        String albumName = item.getAlbum();
        boolean hasAlbumName = (albumName != null) && (albumName.length() > 0);

        String artistName = item.getArtist();
        boolean hasArtistName = (artistName != null) && (artistName.length() > 0);

        String composerName = item.getYear();
        boolean hasComposerName = (composerName != null) && (composerName.length() > 0);

        if ((hasAlbumName) || (hasArtistName) || (hasComposerName)) {
          trackName = trackName + " (";
          if (hasAlbumName) {
            trackName = trackName + albumName;
            if (hasArtistName) {
              trackName = trackName + ", " + artistName;
            }
            if (hasComposerName) {
              trackName = trackName + ", " + composerName;
            }
          } else if (hasArtistName) {
            trackName = trackName + artistName;
            if (hasComposerName)
              trackName = trackName + ", " + composerName;
          }
          else if (hasComposerName) {
            trackName = trackName + composerName;
          }

          trackName = trackName + ")";
        }

        // Items that show their uri get it appended after a space.
        if (item.showsUri()) {
          if (trackName.length() > 0) {
            trackName = trackName + " ";
          }
          trackName = trackName + item.getUri();
        }

      }
      else
      {
        String path = item.getUri();
        if ((path != null) && (path.length() > 0)) {
          trackName = item.getUri();
        } else {
          trackName = "";
        }
      }
    }
    return getString(R.string.listening_to, trackName);
  }

  /**
   * Needs mounted external storage, a valid index and a non-live item, and the phone ringtone type
   * 1 also needs telephony. The item, its folder and the type go to SetRingtoneService, and the
   * outcome comes back as a broadcast.
   */
  private void setAsRingtone(int listPosition, int ringtoneType) {
    String storageState = Environment.getExternalStorageState();
    if ("mounted".equals(storageState)) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(listPosition)) {
          item = playlist.getItem(listPosition);
        }
        if (item != null) {
          if (item.getType().isLive()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
          } else if ((!hasTelephony()) && (ringtoneType == 1)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent setIntent = new Intent(this, SetRingtoneService.class);
            setIntent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
            setIntent.putExtra(
                "com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            setIntent.putExtra(
                "com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
            startService(setIntent);
          }
        } else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
              .show();
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      String t = getString(R.string.unable_to_set_no_external_storage,
          ringtoneTypeName(ringtoneType));
      Toast.makeText(this, t, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The manager loads the saved JSON playlist if it is no older than maxAgeMillis, and reports the
   * result as a broadcast to playlistManagerReceiver.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent(
        "com.fenvetor.missouri.Radio131502.PlaylistManager.action.LOAD",
        null, this, Radio131502_PlaylistManager.class);
    intent.putExtra(
        "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
        "Radio131502_playlist.json");

    intent.putExtra(
        "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    startService(intent);
  }

  void updateListView(ListView listView) {
    if (listView != null) {
      // The adapter is created once and later only given the new playlist, so the list view keeps
      // the same adapter.
      if (getListAdapter() == null) {
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_radio131502);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        // The saved scroll position is applied; it defaults to row 0 at offset 0 when nothing was
        // saved.
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // Autoplay runs at most once, on a fresh start and only once the service is bound. It plays
      // when the service is idle, or paused on some other playlist.
      if ((needsListSetup) && (playlist != null) && (audioService != null)) {
        boolean isActiveService = playlist.matches(audioService.getPlaylist());

        if ((audioService.isIdle()) || ((audioService.isPaused()) && (!isActiveService))) {
          playTrack(0);
        }
        needsListSetup = false;
      }
    }
  }

  /**
   * The fetch state is cleared first so a new fetch can start, and the display is posted to the
   * handler's thread.
   */
  void showTrackInfo(AudioItem item, StreamMetadata tags) {
    infoTask = null;
    pendingInfoItem = null;
    if (uiHandler != null)
      uiHandler.post(new PlayTrackTask131502(this, item, tags));
  }

  /**
   * Non-empty metadata gives the item title, two line separators and the song title; for example
   * "Station" and "Tune" give "Station", a blank line, then "Tune". Its status and listener
   * figures become the shoutcast text. Artist, album and year are cleared; the description comes
   * from the item.
   */
  void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
    // Metadata is treated as empty when it is the very instance StreamMetadata.empty() returns,
    // not by comparing contents.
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
              Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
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

  /**
   * True only when the cache service is bound, the uri is non-empty and a file exists at its cache
   * path.
   */
  boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  // Hands the new playlist to the service, keeping the track that the service is currently on.
  void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // When the service's playlist isSameAs the local one, no index is carried over; only the
        // player state is copied before the handover.
        if (!servicePlaylist.isSameAs(playlist)) {
          // A different playlist that does not match the new one is left with the service
          // unchanged.
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int trackIndex = servicePlaylist.getCurrentIndex();
          // If the service's index is -1 or points at something other than the playing item, the
          // playing item is looked up in the new list by equality, then by uri.
          if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              trackIndex = newPlaylist.indexOf(currentItem);
              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
              }
            } else {
              trackIndex = -1;
            }
          }
          // An index of -1 or one out of range leaves the new playlist's current index unchanged.
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * The mode is applied to both the local and the service playlists and stored under
   * PLAYLIST_MODE. Menu calls pass null, which shows no toast.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }

    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }

    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);
    }

    SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * REPEAT_MODE in these shared preferences is what getRepeatMode reads, so the repeat button's
   * cycle follows this stored value.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    SharedPreferences settings = getSharedPreferences(
        "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Exactly one of play and pause ends up visible; pause shows only when active and the service
   * holds this playlist.
   */
  void updatePlayPauseVisibility(boolean active)
  {
    boolean canPause = false;
    if ((active) && (isServicePlayingPlaylist())) {
      canPause = true;
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (canPause)
        playButton.setVisibility(View.GONE);
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
      if (canPause)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
  }

  boolean isNewBadHtml(String item)
  {
    // A null uri counts as not new, so no fetch is attempted for it.
    return (item != null) && (!item.equals(lastBadHtml));
  }

  /**
   * The track is chosen by index in both the playlist and the list adapter, so the adapter has to
   * be set and the index in range. The service gets the playlist and a play intent for that index.
   */
  void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }

    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra(
          "com.fenvetor.missouri.extra.TRACK_INDEX",
          index);
      startService(intent);

      // Dropping the title view makes refreshPlaybackUi set the title from the service again.
      trackTitleView = null;

      // Without a connection, the play intent itself is used to bind, and the UI refreshes later
      // once the service is available.
      if (serviceConnected)
        refreshPlaybackUi();
      else {
        serviceBinding = true;
        bindService(intent, playbackConnection, BIND_AUTO_CREATE);
      }
    }
  }

  private void showToast(String message)
  {
    // Empty or null messages are ignored.
    if ((message != null) && (message.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  void setTimeText(String text)
  {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  void stopProgressBlink() {
    if (progressHelper != null && timeCurrentView != null) {
      // Stopping the blink also forces the time view visible.
      progressHelper.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  void startProgressBlink() {
    if (progressHelper != null) {
      progressHelper.start();
    }
  }

  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    // The time text goes back to "0:00" along with the bar, even when no seek bar was found.
    setTimeText("0:00");
  }

  /**
   * Only 1, 2 and 4 are accepted; any other value throws IllegalArgumentException, and
   * setAsRingtone passes only these three.
   */
  private String ringtoneTypeName(int ringtoneType)
  {
    String typeStr = null;
    switch (ringtoneType) {
      case 1:
        typeStr = getString(R.string.ringtone);
        break;
      case 2:
        typeStr = getString(R.string.notification_sound);
        break;
      case 4:
        typeStr = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return typeStr;
  }

  final void setTrackTitle(String message)
  {
    // The text is recorded even when the view is missing, so it is still saved and restored.
    statusText = message;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
      trackTitleView.setText(message);
  }

  final void expandPlaylist()
  {
    Intent intent = new Intent(
        "com.fenvetor.missouri.Radio131502.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Radio131502_PlaylistManager.class);

    // The expander is built without resource arrays; the array ids are sent to the manager in the
    // intent, which saves the playlist after expanding.
    PlaylistExpander expander = new PlaylistExpander(this)
    .setFolder("Radio131502/radio_playlist_515082_504518_131502")
    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
    .setPlaylistMode(getPlaylistMode())
    .setRepeatMode(RepeatMode.OFF)
    .setOwner(getClass().getName());

    Playlist expandingPlaylist = expander.build();
    if (expandingPlaylist != null) {
      // The manager is given the playlist object before the intent starts, so the service can work
      // on it.
      Radio131502_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
      intent.putExtra(
          "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio131502_track_files);
      intent.putExtra(
          "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio131502_track_titles);
      intent.putExtra(
          "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio131502_track_descriptions);
      intent.putExtra(
          "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio131502_track_types);
      intent.putExtra(
          "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
          "Radio131502_playlist.json");

      intent.putExtra(
          "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(intent);
      showProgress();
    } else {
      // If the build fails, a toast is shown and the list is refreshed with the current playlist.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListView(getListView());
    }
  }

  final PlaylistMode getPlaylistMode()
  {
    // The mode comes from the local playlist, then the service, and defaults to sequential.
    PlaylistMode mode = null;

    if (mode == null) {
      if (playlist != null)
        mode = playlist.getPlaylistMode();
      else if (audioService != null)
        mode = audioService.getPlaylistMode();
      else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  final RepeatMode getRepeatMode()
  {
    // Defaults to OFF; a stored string that is not a RepeatMode name makes valueOf throw
    // IllegalArgumentException.
    return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
  }

  private void savePlaybackState()
  {
    // Records the first visible row and its pixel offset; for example row 5 scrolled 20 px up
    // saves 5 and -20, which setSelectionFromTop restores.
    int listIndex = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int listTop = 0;
    if (firstChild != null) {
      listTop = firstChild.getTop();
    }
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        // The player state and current track are stored only when a playlist exists.
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isServicePlayingPlaylist()
  {
    // This compares playlists only; it is true even when the service is paused or stopped on this
    // playlist.
    boolean result = (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    return result;
  }

  private boolean hasTelephony()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");
    // A missing telephony manager counts as telephony present; only phone type 0 counts as none.
    if (tm == null)
    {
      return true;
    }
    if (tm.getPhoneType() == 0) {
      return false;
    }
    return true;
  }

  private Intent buildShareIntent()
  {
    String shareText = "";
    Intent shareIntent = null;
    // The service's now-playing text is preferred unless it is empty or equals the no_track
    // string, with the uri appended for items that show it. Otherwise the local current item is
    // used, and the theme name is the last fallback.
    if ((audioService != null) && (audioService.hasTrack())) {
      String trackTitle = audioService.getNowPlayingText();
      if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
        shareText = getString(R.string.listening_to, trackTitle);
      }

      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && (item.showsUri())) {
        if (shareText.length() > 0) {
          shareText = shareText + " ";
        }
        shareText = shareText + item.getUri();
      }
    } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      AudioItem item = playlist.getCurrentItem();
      shareText = buildNowPlayingText(item);
    }
    if (shareText.length() == 0) {
      shareText = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
    }

    shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
    return shareIntent;
  }

  private void showProgress()
  {
    // Without the refresh item, progress is marked pending for onCreateOptionsMenu to show later.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  final void hideProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    // The pending flag is cleared too, so a menu built later shows no spinner.
    progressPending = false;
  }

  final void refreshPlaybackUi()
  {
    // Nothing updates unless the service holds this playlist. The title is set from the service
    // only when the title view was dropped.
    if ((audioService != null) && (isServicePlayingPlaylist())) {
      if (audioService.hasTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int duration = audioService.getPosition();
        // A position of -1 is shown as "0:00".
        if (duration != -1) {
          setTimeText(TimeFormatter.format(duration));
        } else {
          setTimeText("0:00");
        }
        // While playing, the next update is scheduled one second later on the time view.
        if ((audioService.isPlaying()) && (timeCurrentView != null))
          timeCurrentView.postDelayed(progressUpdater, 1000L);
      }
      else {
        setTimeText("0:00");
      }
      updatePlayPauseVisibility(audioService.isPlaying());
    }
  }

  final void savePlaylist() {
    Intent intent = new Intent(
        "com.fenvetor.missouri.Radio131502.PlaylistManager.action.SAVE", null,
        this, Radio131502_PlaylistManager.class);
    intent.putExtra(
        "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
        "Radio131502_playlist.json");
    // The manager is given the current playlist before the SAVE intent starts, so the save writes
    // this object to the named file.
    Radio131502_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Posted by refreshPlaybackUi to run one second later while the service is playing.
   */
  Runnable progressUpdater = new ProgressRunnable131502(this);
}
