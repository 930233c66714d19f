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

public class Radio131499 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Preferences key under which savePlaybackPreferences writes the playlist's current index, in
     * the activity's own private preferences.
     */
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Preferences key under which savePlaybackPreferences writes the name of the playlist's player
     * state enum value.
     */
    private static final String PLAYER_STATE_KEY = "playerState";

    /**
     * Context menu entries use these values as group IDs, while each entry's item ID carries the
     * list position, so onContextItemSelected dispatches on the group and acts on the position.
     * onCreateContextMenu adds entries for the track info, ringtone, notification sound, alarm
     * sound and share groups.
     */
    private static final int CONTEXT_MENU_RINGTONE_ID = 1;

    private static final int CONTEXT_MENU_NOTIFICATION_SOUND_ID = 2;

    private static final int CONTEXT_MENU_ALARM_SOUND_ID = 3;

    private static final int CONTEXT_MENU_SHARE_SONG_ID = 4;

    private static final int CONTEXT_MENU_TRACK_INFO_ID = 6;

    /**
     * The groups from here to CONTEXT_MENU_DELETE_ID cover caching and playback actions on the
     * chosen row; their handlers in onContextItemSelected first check for a playlist and, where
     * needed, a bound cache or audio service.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID = 11;

    private static final int CONTEXT_MENU_DOWNLOAD_NO_PLAY_ID = 12;

    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_ID = 13;

    private static final int CONTEXT_MENU_PLAY_NOW_ID = 14;

    private static final int CONTEXT_MENU_START_PLAYBACK_ID = 15;

    private static final int CONTEXT_MENU_PAUSE_PLAYBACK_ID = 16;

    private static final int CONTEXT_MENU_STOP_PLAYBACK_ID = 17;

    private static final int CONTEXT_MENU_STOP_AND_RESET_ID = 18;

    private static final int CONTEXT_MENU_DELETE_ID = 19;

    /**
     * Passed to the ShareActionProvider in onCreateOptionsMenu so share targets are ranked from
     * their own history file.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Dialog IDs for the managed dialogs; onCreateDialog builds each one once and onPrepareDialog
     * fills or starts it every time showDialog is called with that ID.
     */
    private static final int ONLINE_SEARCH_HELP_DIALOG = 0;

    private static final int TRACK_INFO_DIALOG = 2;

    /**
     * Shown first when track info is asked for; preparing it starts the background task whose
     * result feeds the TRACK_INFO_DIALOG fields.
     */
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * Bundle keys written in onSaveInstanceState; onCreate reads all but STATE_LIST_STATE, which
     * onRestoreInstanceState reads.
     */
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";

    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";

    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";

    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";

    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";

    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";

    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";

    private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";

    private static final String STATE_CAN_REFRESH = "NeedRefreshAction";

    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static final String STATE_LIST_STATE = "listState";

    private static final String STATE_STATUS_TITLE = "StatusText";

    /**
     * File the playlist manager loads from and saves to; the same name goes into the LOAD, EXPAND
     * and SAVE intents so all three act on one file.
     */
    private static final String PLAYLIST_FILENAME = "Radio131499_playlist.json";

    /**
     * Used when building the playlist; onPrepareDialog later prefixes asset track URIs with
     * playlist.getFolder() to open them.
     */
    private static final String PLAYLIST_ASSET_FOLDER = "Radio131499/radio_playlist_515082_504518_131499";

    private static boolean enabled = true;

    /**
     * Shared by every instance; onCreate asks it for the "list" style when setting up the action
     * bar.
     */
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();

    /**
     * A non-null receiver means it is registered: onStart creates and registers each one only
     * while its field is null, and onStop unregisters it and sets the field back to null, so
     * broadcasts reach this activity only between those two calls.
     */
    private Radio131499AudioServiceReceiver audioServiceReceiver;

    private Radio131499SetRingtoneReceiver setRingtoneReceiver;

    private Radio131499PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheSyncTask131499 loadTask;

    /**
     * -1 means the theme has not been read yet; onCreate fills it once from
     * ActionBarHelper.getThemeId and it is then used for theming and for the fallback share text.
     */
    int themeId = -1;

    /**
     * Replaced in onStart with the default play mode from PodcastPreferences each time the
     * activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created once by showToast and reused, so a new message replaces the text of the visible
     * toast rather than queuing another one.
     */
    private Toast toast = null;

    /**
     * Null until the playback connection supplies it and again after onDestroy; callers here test
     * it before use.
     */
    AudioService audioService;

    AudioCacheService audioCacheService;

    /**
     * Read by playTrack and onStart to choose between binding and using the service directly;
     * onStop clears it after unbinding.
     */
    boolean serviceBound = false;

    /**
     * Keeps onStart from issuing a second bindService while an earlier request has not completed;
     * onStop resets it together with serviceBound so the next onStart binds again.
     */
    private boolean bindRequested = false;

    boolean bound;

    /**
     * As initialised here, the ringtone, notification and alarm entries are off and sharing is on,
     * so onCreateContextMenu offers only the track info and share entries, and onCreateOptionsMenu
     * removes the share action because showShare is false.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    private boolean showShare = false;

    boolean blinkOn = false;

    /**
     * Added to a list position in onListItemClick, onCreateContextMenu and onContextItemSelected
     * to turn it into a playlist index.
     */
    private int headerCount;

    /**
     * The playlist shown in the list; null until it has been built or loaded.
     */
    Playlist playlist;

    CacheSyncTask131499 pendingOperation;

    /**
     * Created while the activity is constructed, so runnables posted by loadTrackInfo and
     * onPrepareDialog run on the main thread after the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * Stays -1 unless onCreate gets a display to read the rotation from.
     */
    private int rotation = -1;

    /**
     * The same connection is passed to bindService in onStart and playTrack and to unbindService
     * in onStop.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection(
            this);

    private ServiceConnection cacheConnection = new CacheServiceConnection131499(
            this);

    /** The item currently receiving track info */
    AudioItem pendingItem;

    /*
     * Fields that hold the track info to use if the activity needs to be
     * destroyed and restored
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Taken from the dialog's scroll view in onSaveInstanceState only while the dialog is showing;
     * onCreate reads it back with 0 as the default.
     */
    int trackInfoScrollY;

    /**
     * True until the first list update; at startup the first track is played
     * if nothing from this playlist is playing yet.
     */
    boolean firstLoad = false;

    /**
     * Posted by updateNowPlaying on the time view with a one second delay while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable131499(this);

    /**
     * hideControls starts this ticker and showControls stops it.
     */
    ProgressTicker controlsFader = new ProgressTicker(new BlinkRunnable131499(this));

    /**
     * Set in onRetainNonConfigurationInstance and cleared in the next onPause.
     */
    private boolean retainingConfiguration = false;

    /**
     * Filled by onRestoreInstanceState and applied once in onResume, which then clears it so later
     * resumes do not jump back to an old scroll position.
     */
    private Parcelable listState;

    /**
     * If we will need a refresh action, this only gets set when the action view
     * for the refresh menu item has been set, for later use in starting the
     * progress bar animation.
     */
    private MenuItem refreshItem;

    /**
     * We need to start progress animating when we get a callback to start a
     * playlist load, but we may not have a refresh menu item set yet, in which
     * case when the menu item gets set we should immediately start progress
     * animating.
     */
    private boolean refreshPending;

    /**
     * Whether the refresh action is shown in the options menu.
     */
    private boolean needRefreshAction;

    /**
     * Whether the playlist is expandable, preserved across list updates.
     */
    private boolean playlistExpandable;

    /**
     * Whether the track info dialog is showing.
     */
    boolean showingTrackInfo;

    /** The text view for the current time in the player controls */
    TextView timeCurrentView;

    /** The text view for the track title in the player controls */
    private TextView trackTitleView;

    /** The image view in the player controls */
    private ImageView albumArtView;

    /** The seek bar in the player controls */
    SeekBar seekBar;

    /** The track info dialog layout, for updating when it is shown */
    private View trackInfoView;

    /** The play button in the player controls */
    private ImageButton playButton;

    /** The pause button in the player controls */
    private ImageButton pauseButton;

    /** The stop button in the player controls */
    private ImageButton stopButton;

    /** Most recent text set in the player controls */
    String statusText;

    /** Task to extract metadata and parse metadata. */
    MetadataTask trackInfoTask;

    /**
     * The last HTML string, from a shoutcast stream, that did not offer track
     * information.
     */
    volatile String lastBadHtml;

    /**
     * Return the Listening To text describing the given track, for sharing.
     */
    private String describeItem(AudioItem item) {

        // Starts empty, so a null item gives the listening_to text wrapped around an empty string.
        String itemText = "";

        if (item != null) {

        itemText = item.getTitle();

        // With a title, builds "title (year, album, artist)" and leaves out empty parts: title
        // "Song", year "1999", empty album and artist "Band" goes "Song (" then "1999", skips the
        // album, adds ", Band" and closes to "Song (1999, Band)".
        if (itemText != null && itemText.length() > 0) {

        // Despite its name this local holds the item's year, which leads the bracketed list when
        // present.
        String track = item.getYear();

        String album = item.getAlbum();

        String artist = item.getArtist();

        boolean showTrack = track != null && track.length() > 0;

        boolean showAlbum = album != null && album.length() > 0;

        boolean showArtist = artist != null && artist.length() > 0;

        // No bracket is added at all when year, album and artist are all empty, leaving just the
        // title.
        if (showTrack || showAlbum || showArtist) {

        itemText = itemText + " (";

        if (showTrack) {

        itemText += track;

        if (showAlbum) {

        itemText = itemText + ", " + album;

        }

        if (showArtist) {

        itemText += ", " + artist;

        }

        } else if (showAlbum) {

        itemText += album;

        if (showArtist) {

        itemText = itemText + ", " + artist;

        }

        } else if (showArtist) {

        itemText += artist;

        }

        itemText += ")";

        }

        // Items that show their URI get it appended, separated by a space only if some text came
        // before it.
        if (item.showsUri()) {

        if (itemText.length() > 0) {

        itemText += " ";

        }

        itemText += item.getUri();

        }

        } else {

        // Without a title the URI alone is used, or an empty string when the URI is also null or
        // empty.
        String uri = item.getUri();

        if (uri != null && uri.length() > 0) {

        itemText = item.getUri();

        } else {

        itemText = "";

        }

        }

        }

        // The built text is formatted into the listening_to string resource, so the result is
        // never the bare item text.
        return getString(R.string.listening_to, itemText);

    }

    /**
     * Checks storage, playlist, index and item in that order and hands the item to
     * SetRingtoneService only when all pass; each failure shows its own long toast instead, and
     * ringtoneTypeName supplies the sound type word used in two of those messages.
     */
    private void setAsRingtone(int index, int type) {

        String extStorageState = Environment.getExternalStorageState();

        // External storage has to be mounted before any sound can be set; otherwise the message
        // names the requested sound type.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {

            if (playlist != null) {

                AudioItem item = null;

                // An out-of-range index leaves item null, which falls through to the
                // could-not-get-item message rather than throwing.
                if (playlist.isValidIndex(index)) {

                item = playlist.getItem(index);

                }

                if (item != null) {

                // Live items are refused for every sound type, with a message naming the type
                // requested.
                if (item.getType().isLive()) {

                Toast.makeText(
                Radio131499.this,
                getString(R.string.unable_to_set_live_stream,
                        ringtoneTypeName(type)), Toast.LENGTH_LONG).show();

                } else if (!hasPhoneSupport()
                && type == RingtoneManager.TYPE_RINGTONE) {

                // Reached when a ringtone, not a notification or alarm sound, is asked for on a
                // device that reports no phone type.
                Toast.makeText(Radio131499.this,
                        R.string.unable_to_set_ringtone_on_wifi,

                        Toast.LENGTH_LONG).show();

                } else {

                // The service gets the item, the playlist folder and the RingtoneManager type as
                // extras; its result comes back as the RINGTONE_SET or ERROR broadcast that
                // setRingtoneReceiver is registered for.
                Intent intent = new Intent(Radio131499.this,
                        SetRingtoneService.class);

                intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM",
                        item);

                intent.putExtra(
                        "com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());

                intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                        type);

                startService(intent);

                }

                } else {

                Toast.makeText(Radio131499.this,
                        R.string.error_could_not_get_selected_item,

                        Toast.LENGTH_LONG).show();

                }

            } else {

                Toast.makeText(Radio131499.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();

            }

        } else {

            Toast.makeText(
                    Radio131499.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Ask the playlist manager service to load the playlist, allowing a saved
     * version younger than maxAgeMillis milliseconds to be used.
     */
    private void startPlaylistLoad(long maxAgeMillis) {

        // onCreate passes 0 when track info is being restored and otherwise, like onRestart,
        // 86400000 ms, which is one day; the manager's answer comes back as one of the broadcasts
        // registered in onStart.
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131499.PlaylistManager.action.LOAD",

                null, this, Radio131499_PlaylistManager.class);

        intent.putExtra(
                "com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);

    }

    /**
     * A null list view does nothing. The first call creates the adapter; later calls put the
     * current playlist into the existing adapter, so the list view and its adapter survive a
     * reload.
     */
    void updateList(ListView listView) {

        if (listView != null) {

            if (getListAdapter() == null) {

                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio131499));

            } else {
                
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    
                    adapter.setPlaylist(this.playlist);
                    
                }
                
            }

            // Restores the scroll position that savePlaybackPreferences stored, the first visible
            // row and its pixel offset, defaulting to the top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {

            int listIndex = settings.getInt("listIndex", 0);

            int listTop = settings.getInt("listTop", 0);

            getListView().setSelectionFromTop(listIndex, listTop);

            }

            // at startup, if not yet playing something from this playlist,
            // get it going by playing the first track
            if (firstLoad && playlist != null && audioService != null) {

                // Compares by playlist.matches, so a different object with matching contents still
                // counts as the same playlist.
                boolean isPlayingPlaylistNow = playlist.matches(audioService
                        .getPlaylist());

                // Plays track 0 when the service is idle, or paused on some other playlist; a
                // service already playing, or paused on this playlist, is left alone.
                if (audioService.isIdle()
                        || (audioService.isPaused() && !isPlayingPlaylistNow)) {

                playTrack(0);

                }

                // Cleared only once the check has run, so if audioService was still null a later
                // updateList can still start playback; firstLoad is true only after an onCreate
                // without saved state.
                firstLoad = false;

            }

        }

    }

    /**
     * Drops the finished task and the pending item first, so onSaveInstanceState no longer saves
     * the item as waiting, then posts PlayItemRunnable to the handler so the follow-up runs after
     * the caller returns.
     */
    void loadTrackInfo(final AudioItem item,
                       final StreamMetadata m) {

        trackInfoTask = null;

        pendingItem = null;

        if (handler != null) {

            handler.post(new PlayItemRunnable(this, item, m));

        }

    }

    /** Fill the track info fields from the given item and stream metadata. */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {

        // Metadata counts only when it is non-null and not the shared empty instance, compared by
        // reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {

            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {

                // A stream with a current song gets the item title, a blank line and the song
                // title, each break using the platform line separator.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();

            } else {

                trackInfoTitle = item.getTitle();

            }

            // Builds five lines: online or offline depending on whether the status is non-zero,
            // then current and unique listeners, peak listeners, maximum listeners and bitrate,
            // each from its formatted string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();

        } else {

            trackInfoTitle = item.getTitle();

            trackInfoShoutcast = "";

        }

        // Artist, album and year are always reset to empty here, so onPrepareDialog hides those
        // three sections after every lookup; only title, shoutcast block and the item's
        // description can show.
        trackInfoArtist = "";

        trackInfoAlbum = "";

        trackInfoYear = "";

        trackInfoDescription = item.getDescription();

    }

    /**
     * Applies the mode to the shown playlist and, separately, to the service's playlist, which may
     * be another object, then stores the mode name in the shared AudioActivity preferences.
     */
    private void setPlaylistMode(PlaylistMode mode,
                                 String message) {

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

        SharedPreferences preferences = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

            editor.putString("PLAYLIST_MODE", mode.name());

            editor.commit();

            }

        }

        // A toast appears only for a non-empty message; the options menu passes null so its
        // shuffle items change the mode silently.
        if (message != null && message.length() > 0) {

            showToast(message);

        }

    }

    /**
     * Updates the service, the shown playlist and the stored REPEAT_MODE value; getRepeatMode
     * reads that stored value back, so the repeat toggle in onClick cycles from what was last
     * saved here.
     */
    private void setRepeatMode(RepeatMode mode, String message) {

        if (audioService != null) {

            audioService.setRepeatMode(mode);

        }

        if (playlist != null) {

            playlist.setRepeatMode(mode);

        }

        SharedPreferences preferences = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);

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
     * Update the play and pause button visibility. Set playing true when
     * something is playing and the shown playlist is the current playlist; set
     * playing false when paused or when the current playlist is not one of the
     * playlists being shown.
     */
    void updatePlayPauseButtons(boolean playing) {

        // Exactly one of play and pause is visible: pause only when playing is true and the
        // service is on this playlist, play in every other case.
        boolean usePauseButton = playing && isPlayingPlaylist();

        // Buttons are looked up lazily and the lookup is repeated on later calls while the view is
        // missing.
        if (playButton == null) {

            playButton = (ImageButton) findViewById(R.id.play);

        }

        if (playButton != null) {

            if (usePauseButton) {

                playButton.setVisibility(View.GONE);

            } else {

                playButton.setVisibility(View.VISIBLE);

            }

        }

        if (pauseButton == null) {

            pauseButton = (ImageButton) findViewById(R.id.pause);

        }

        if (pauseButton != null) {

            if (usePauseButton) {

                pauseButton.setVisibility(View.VISIBLE);

            } else {

                pauseButton.setVisibility(View.GONE);

            }

        }

    }

    /** Whether the given file is in the audio cache. */
    boolean isCached(String uri) {

        // False when the cache service is not bound or the URI is null or empty; otherwise asks
        // the cache service for the file path and checks that the file exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();

    }

    /** Whether the lastBadHtml is different from the given string */
    boolean isNewBadHtml(String html) {

        // Null gives false; a string equal to lastBadHtml gives false; any other string gives
        // true. onPrepareDialog passes a live item's URI here to decide whether to fetch its
        // metadata again.
        if (html != null) {

            if (html.equals(lastBadHtml)) {

                return false;

            } else {

                return true;

            }

        } else {

            return false;

        }

    }

    /** Point the audio service at the given playlist, keeping its current track. */
    void syncServicePlaylist(Playlist newPlaylist) {

        // Does nothing without a service or a new playlist. If the service holds no playlist, the
        // new one is handed over directly.
        if (audioService != null && newPlaylist != null) {

            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {

                // When the service's playlist is the one shown, index fixing is skipped and only
                // the player state is copied.
                if (!currentPlaylist.isSameAs(playlist)) {

                    // A service playing some unrelated playlist is left untouched and this method
                    // returns without handing anything over.
                    if (!currentPlaylist.matches(newPlaylist)) {

                        return;

                    }

                    // Keeps the service playlist's index only if it still points at the item the
                    // service is playing; otherwise searches the new playlist for that item, first
                    // as an item and then by URI, ending at -1 when nothing is playing or nothing
                    // is found.
                    int expandedIndex = currentPlaylist.getCurrentIndex();

                    if (expandedIndex == -1 || !AudioItem.isSame(
                            currentPlaylist.getItem(expandedIndex),
                            audioService.getCurrentItem())) {

                        AudioItem nowPlayingItem = audioService.getCurrentItem();

                        if (nowPlayingItem != null) {

                            expandedIndex = newPlaylist.indexOf(nowPlayingItem);

                            if (expandedIndex == -1) {

                                expandedIndex = newPlaylist.indexOfUri(nowPlayingItem.getUri());

                            }

                        } else {

                            expandedIndex = -1;

                        }

                    }

                    // An index of -1 or out of range leaves the new playlist's own current index
                    // as it was.
                    if (newPlaylist.isValidIndex(expandedIndex)) {

                        newPlaylist.setCurrentIndex(expandedIndex);

                    }

                }

                // Copies the service's state so the new playlist shows the same playing or paused
                // status.
                newPlaylist.setPlayerState(audioService.getState());

            }

            audioService.setPlaylist(newPlaylist);

            audioService.refresh();

        }

    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {

        super.onActivityResult(request, result, data);

    }

    @Override
    public void onBackPressed() {

        // ActivityTracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();

    }

    /**
     * Plays an audio track.
     *
     * @param index Index in the playlist of the item to play
     */
    void playTrack(int index) {

        // The playlist's current index is set even when the service is not yet bound, so the
        // highlighted row follows the tap.
        if (playlist != null) {

            playlist.setCurrentIndex(index);

        }

        // Reads the item from the adapter, whose rows line up with playlist indices.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null) {

            if (audioService != null) {

                // The shown playlist becomes the service's playlist before the play intent, and
                // autoplay is turned off before it is sent.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(),

                null, this, audioService.getClass());

                intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", index);

                startService(intent);

                // Clearing the cached title view makes the next updateNowPlaying call
                // setTrackTitle again, since it only sets the title while this reference is null.
                trackTitleView = null;

                // Without a binding, the play intent is also used to bind; with one, the display
                // is refreshed at once.
                if (!serviceBound) {

                    bindRequested = true;

                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);

                } else {

                    updateNowPlaying();

                }

            }

        }

    }

    private void showToast(String message) {

        if (message != null && message.length() > 0) {

            // The toast is created once with empty text and reused afterwards.
            if (toast == null) {

                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            }

            if (toast != null) {

                toast.setText(message);

                toast.show();

            }

        }

    }

    private String ringtoneTypeName(int type) {

        // Maps the three RingtoneManager types to their display names; any other value throws
        // IllegalArgumentException, and the callers here only pass these three constants.
        switch (type) {

            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default:
                throw new IllegalArgumentException("Invalid type: " + type);

        }

    }

    void setTimeText(String text) {

        // The view is found on first use and kept until onStop clears the other cached views; this
        // one is not cleared there.
        if (timeCurrentView == null) {

            timeCurrentView = (TextView) findViewById(R.id.time_current);

        }

        if (timeCurrentView != null) {

            timeCurrentView.setText(text);

        }

    }

    final void setTrackTitle(String title) {

        // The text is kept in statusText even when the view is missing, so onSaveInstanceState can
        // save it and onCreate can put it back.
        statusText = title;

        if (trackTitleView == null) {

            trackTitleView = (TextView) findViewById(R.id.track_title);

        }

        if (trackTitleView != null) {

            trackTitleView.setText(title);

        }

    }

    /**
     * Begin the playlist expander in a background service.
     */
    final void expandPlaylist() {

        // Asks the playlist manager to build the full playlist from the track resource arrays and
        // save it to PLAYLIST_FILENAME; completion arrives as PLAYLIST_EXPANDED or an ERROR
        // broadcast. The starting playlist, built here without setResources, is handed over through
        // the manager's static setter, not the intent.
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131499.PlaylistManager.action.EXPAND",

                null, getApplicationContext(),

                Radio131499_PlaylistManager.class);

        // The starting playlist carries the asset folder, automatic load mode, current playlist
        // mode, repeat OFF and this class's name as owner; the track resource arrays are only
        // passed as IDs in the intent for the manager to read.
        Playlist initialPlaylist = new PlaylistExpander(this).setFolder(

        PLAYLIST_ASSET_FOLDER).setLoadMode(PlaylistLoadMode.AUTOMATIC)

        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)

        .setOwner(getClass().getName()).build();

        // If build returns null no request is sent: the user gets a message and the list is
        // redrawn with whatever playlist is already held.
        if (initialPlaylist != null) {

            Radio131499_PlaylistManager.setCurrentPlaylist(initialPlaylist);

            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",

                    R.array.Radio131499_track_files);

            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",

                    R.array.Radio131499_track_titles);

            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",

                    R.array.Radio131499_track_descriptions);

            intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131499_track_types);

            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",

                    PLAYLIST_FILENAME);

            intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            // The spinner stays until hideRefreshProgress runs; in this class that happens in
            // onStop.
            showRefreshProgress();

        } else {

            Toast.makeText(this, R.string.unable_to_expand_playlist,

            Toast.LENGTH_LONG).show();

            updateList(getListView());

        }

    }

    /**
     * Prefers the shown playlist's mode, then the service's, and falls back to SEQUENTIAL; unlike
     * getRepeatMode it does not read the stored preference.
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
     * The saved repeat mode, consulted by the receivers and the repeat toggle.
     */
    final RepeatMode getRepeatMode() {

        // Falls back to OFF when nothing is stored; RepeatMode.valueOf throws
        // IllegalArgumentException if the stored string is not an enum constant name.
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));

    }

    /**
     * Fixed feature switches readable without an instance: album art and caching are off, time
     * display and now-playing text are on.
     */
    static boolean isAlbumArtEnabled() {

        return false;

    }

    static boolean isTimeDisplayEnabled() {

        return true;

    }

    static boolean isNowPlayingTextEnabled() {

        return true;

    }

    static boolean isCacheEnabled() {

        return false;

    }

    private void savePlaybackPreferences() {

        // Stores the first visible row and the pixel top of the first child, which may be
        // negative: row 5 scrolled up by 20 px gives 5 and -20, which updateList passes back to
        // setSelectionFromTop.
        int firstPos = getListView().getFirstVisiblePosition();

        View firstView = getListView().getChildAt(0);

        // With no child views, such as an empty list, the offset is stored as 0.
        int pos = (firstView == null) ? 0 : firstView.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putInt("listIndex", firstPos);

                editor.putInt("listTop", pos);

                // Player state and current index are written only when a playlist exists; the list
                // position is written either way.
                if (playlist != null) {

                editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState()

                .name());

                editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());

                }

                editor.commit();

            }

        }

    }

    final boolean isPlayingPlaylist() {

        // False whenever the service or the playlist is missing; otherwise relies on
        // playlist.matches rather than object identity.
        return (audioService != null && playlist != null && playlist

                .matches(audioService.getPlaylist()));

    }

    /** Show the player controls. */
    void showControls() {

        // Does nothing until the time view has been looked up, so it cannot show controls before
        // setTimeText or updateNowPlaying has run.
        if (controlsFader != null && timeCurrentView != null) {

            controlsFader.stop();

            timeCurrentView.setVisibility(View.VISIBLE);

        }

    }

    /** Reset the seek bar and the current time. */
    void resetProgress() {

        // The seek bar is looked up again if onStop cleared it; the time text is reset through
        // setTimeText either way.
        if (seekBar == null) {

            seekBar = (SeekBar) findViewById(R.id.seekbar);

        }

        if (seekBar != null) {

            seekBar.setProgress(0);

        }

        setTimeText("0:00");

    }

    /** Hide the player controls. */
    void hideControls() {

        if (controlsFader != null) {

            controlsFader.start();

        }

    }

    private boolean hasPhoneSupport() {

        // A missing telephony service counts as phone support; only PHONE_TYPE_NONE returns false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager == null || telephonyManager

                .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

    }

    private Intent createShareIntent() {

        // Tries three sources in order: the service's now-playing text, the shown playlist's
        // current item, then the theme name.
        String shareText = "";

        if (audioService != null && audioService.hasTrack()) {

            String trackTitle = audioService.getNowPlayingText();

            // The service's placeholder for no track is treated like empty text so it is never
            // shared.
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {

                shareText = getString(R.string.listening_to, trackTitle);

            }

            AudioItem nowPlayingItem = audioService.getCurrentItem();

            // The current item's URI is appended when the item shows its URI, even if no title
            // text was found.
            if (nowPlayingItem != null && nowPlayingItem.showsUri()) {

                if (shareText.length() > 0) {

                shareText += " ";

                }

                shareText += nowPlayingItem.getUri();

            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {

            shareText = describeItem(playlist.getCurrentItem());

        }

        // Empty text after both steps gets the theme name formatted into listening_to instead.
        if (shareText.length() == 0) {

            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getThemeName(Radio131499.this, themeId));

        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;

    }

    final private void showRefreshProgress() {

        // Before onCreateOptionsMenu has captured the refresh item, the request is remembered in
        // refreshPending, which onCreateOptionsMenu checks and onSaveInstanceState saves.
        if (refreshItem != null) {

            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

            refreshPending = false;

        } else {

            refreshPending = true;

        }

    }

    final void hideRefreshProgress() {

        // Clears refreshPending even without a menu item, so a later menu build does not start the
        // spinner.
        if (refreshItem != null) {

            refreshItem.setActionView(null);

        }

        refreshPending = false;

    }

    /**
     * Update the display of the current state of the player.
     */
    final void updateNowPlaying() {

        // Nothing is updated unless the service is playing from the playlist shown here.
        if (audioService != null && isPlayingPlaylist()) {

            if (audioService.hasTrack()) {

                // The title is set only while the view reference is null, that is on the first
                // call after playTrack or onStop cleared it.
                if (trackTitleView == null) {

                setTrackTitle(audioService.getNowPlayingText());

                }

                int position = audioService.getPosition();

                // A position of -1 is shown as 0:00; any other value is formatted by
                // TimeFormatter.
                if (position != -1) {

                setTimeText(TimeFormatter.format(position));

                } else {

                setTimeText("0:00");

                }

                // The progress updater is scheduled one second ahead on the time view only while
                // the service is playing.
                if (audioService.isPlaying() && timeCurrentView != null) {

                timeCurrentView.postDelayed(progressUpdater, 1000);

                }

            } else {

                setTimeText("0:00");

            }

            updatePlayPauseButtons(audioService.isPlaying());

        }

    }

    /** Write the playlist in mPlaylist to a file. */
    final void savePlaylist() {

        // The playlist is handed to the manager through its static setter before the service
        // starts, so it is in place when the SAVE action is handled; a null playlist is handed
        // over as well.
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131499.PlaylistManager.action.SAVE",
                null, this, Radio131499_PlaylistManager.class);

        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Radio131499_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's ID; views without a matching ID are ignored.
        if (v != null) {

            int id = v.getId();

            if (id == R.id.play) {

                if (audioService != null) {

                    // Play hands the shown playlist to the service and plays its current index, or
                    // index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);

                    audioService.refresh();

                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());

                    int trackIndex = 0;

                    if (playlist != null) {

                    trackIndex = playlist.getCurrentIndex();

                    }

                    intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);

                    intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE",
                            3);

                    startService(intent);

                }

            } else if (id == R.id.pause) {

                if (audioService != null) {

                    Intent intent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(intent);

                }

            } else if (id == R.id.stop) {

                if (audioService != null) {

                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);

                }

            } else if (id == R.id.prev) {

                // While the service plays this playlist, previous and next go to the service;
                // otherwise only the local playlist's selection moves and the list is redrawn,
                // without starting playback.
                if (isPlayingPlaylist()) {

                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this, audioService.getClass());

                    startService(intent);

                } else if (playlist != null) {

                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {

                    adapter.notifyDataSetChanged();

                    }

                } else {

                    Toast.makeText(this, R.string.error_no_playlist,

                    Toast.LENGTH_LONG).show();

                }

            } else if (id == R.id.next) {

                if (isPlayingPlaylist()) {

                    Intent intent = new Intent(
                            audioService.getNextAction(), null, this, audioService.getClass());

                    startService(intent);

                } else if (playlist != null) {

                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {

                    adapter.notifyDataSetChanged();

                    }

                } else {

                    Toast.makeText(this, R.string.error_no_playlist,

                    Toast.LENGTH_LONG).show();

                }

            } else if (id == R.id.indicator_shuffle_box) {

                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle always lands on
                // either SHUFFLE or SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {

                    setPlaylistMode(PlaylistMode.SHUFFLE,

                    getString(R.string.audio_shuffle_is_on));

                } else {

                    setPlaylistMode(PlaylistMode.SEQUENTIAL,

                    getString(R.string.audio_shuffle_is_off));

                }

            } else if (id == R.id.indicator_repeat_box) {

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
                // repeat mode, with a toast for each step.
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

    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean handled = false;

        // The item ID is the list position that onCreateContextMenu put into each entry; -1 is
        // passed straight to the superclass.
        int index = item.getItemId();

        if (index != -1) {

            // Converts the list position to a playlist index, matching onCreateContextMenu.
            index += headerCount;

            switch (item.getGroupId()) {

                case CONTEXT_MENU_RINGTONE_ID:
                    // The ringtone, notification and alarm actions re-check their feature flag
                    // before doing anything.
                    if (ringtoneEnabled) {

                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);

                    }

                    break;

                case CONTEXT_MENU_NOTIFICATION_SOUND_ID:
                    if (notificationEnabled) {

                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);

                    }

                    break;

                case CONTEXT_MENU_ALARM_SOUND_ID:
                    if (alarmEnabled) {

                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);

                    }

                    break;

                // Builds a text/plain send intent for the chosen row using describeItem, with the
                // theme name as fallback text; missing playlists or items give a toast and no
                // activity is started.
                case CONTEXT_MENU_SHARE_SONG_ID: {
                    Intent intent = null;

                    if (shareEnabled) {

                    if (playlist != null) {

                    AudioItem item2 = playlist.getItem(index);

                    if (item2 != null) {

                    String itemText = describeItem(item2);

                    if (itemText.length() == 0) {

                    itemText = getString(R.string.listening_to,

                    ActionBarHelper.getThemeName(Radio131499.this,

                    themeId));

                    }

                    intent = new Intent(Intent.ACTION_SEND);

                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_TEXT, itemText);

                    } else {

                    Toast.makeText(Radio131499.this,

                    R.string.error_could_not_get_selected_item,

                    Toast.LENGTH_LONG).show();

                    }

                    } else {

                    Toast.makeText(Radio131499.this, R.string.error_no_playlist,

                    Toast.LENGTH_LONG).show();

                    }

                    }

                    if (intent != null) {

                    startActivity(intent);

                    }

                    break;
                }

                // Records the row as the pending item and shows the progress dialog;
                // onPrepareDialog for that dialog ID starts the actual lookup.
                case CONTEXT_MENU_TRACK_INFO_ID:
                    if (playlist != null) {

                    AudioItem item2 = playlist.getItem(index);

                    if (item2 != null) {

                    item2.getType().isLive();

                    pendingItem = item2;

                    showDialog(TRACK_INFO_PROGRESS_DIALOG);

                    }

                    }

                    break;

                // Only downloadable, non-live items are fetched. A bound cache service is called
                // directly; otherwise AudioCacheService is started with the DOWNLOAD action, the
                // URI and AUTOPLAY true.
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID:
                    if (playlist != null) {

                    AudioItem item2 = playlist.getItem(index);

                    if (item2 != null && item2.isDownloadable() && !item2.getType().isLive()) {

                    if (audioCacheService != null) {

                    audioCacheService.download(item2.getUri(),

                            false, true);

                    } else {

                    Intent startIntent = new Intent(

                            "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",

                            null, getApplicationContext(),

                            AudioCacheService.class);

                    startIntent.putExtra(

                            "com.fenvetor.missouri.extra.FROM_URI",

                            item2.getUri());

                    startIntent.putExtra(

                            "com.fenvetor.missouri.extra.AUTOPLAY", true);

                    startService(startIntent);

                    }

                    }

                    }

                    break;

                // Same path as download and play, but the last download argument and the AUTOPLAY
                // extra are false.
                case CONTEXT_MENU_DOWNLOAD_NO_PLAY_ID:
                    if (playlist != null) {

                    AudioItem item2 = playlist.getItem(index);

                    if (item2 != null && item2.isDownloadable() && !item2.getType().isLive()) {

                    if (audioCacheService != null) {

                    audioCacheService.download(item2.getUri(), false,

                    false);

                    } else {

                    Intent startIntent = new Intent(

                            "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",

                            null, getApplicationContext(),

                            AudioCacheService.class);

                    startIntent.putExtra(

                            "com.fenvetor.missouri.extra.FROM_URI",

                            item2.getUri());

                    startIntent.putExtra(

                            "com.fenvetor.missouri.extra.AUTOPLAY", false);

                    startService(startIntent);

                    }

                    }

                    }

                    break;

                // Cancelling needs a bound cache service; unlike download and delete there is no
                // intent fallback.
                case CONTEXT_MENU_CANCEL_DOWNLOAD_ID:
                    if (playlist != null) {

                    if (audioCacheService != null) {

                    AudioItem item2 = playlist.getItem(index);

                    if (item2 != null) {

                    audioCacheService.cancelDownload(item2.getUri());

                    }

                    }

                    }

                    break;

                // Both play entries start the chosen row through playTrack.
                case CONTEXT_MENU_PLAY_NOW_ID:
                    playTrack(index);

                    break;

                case CONTEXT_MENU_START_PLAYBACK_ID:
                    playTrack(index);

                    break;

                // Pause and stop act only when the row is the current track of a playlist the
                // service is playing; any other row is ignored.
                case CONTEXT_MENU_PAUSE_PLAYBACK_ID:
                    if (audioService != null && playlist != null

                    && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {

                    audioService.refresh();

                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this,

                    audioService.getClass());

                    startService(intent);

                    }

                    break;

                case CONTEXT_MENU_STOP_PLAYBACK_ID:
                    if (audioService != null && playlist != null

                    && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {

                    audioService.refresh();

                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this,

                    audioService.getClass());

                    startService(intent);

                    }

                    break;

                // When the row is the playing track, the service position is reset and, with a
                // bound cache, the stored progress is set to 0; for other rows only the cache
                // progress is reset, which needs the cache service.
                case CONTEXT_MENU_STOP_AND_RESET_ID:
                    if (audioService != null && playlist != null) {

                    boolean stoppedAndReset = false;

                    if (isPlayingPlaylist() && playlist.isCurrentIndex(index)) {

                    audioService.refresh();

                    audioService.setAutoPlay(false);

                    audioService.resetPosition();

                    stoppedAndReset = true;

                    if (audioCacheService != null) {

                    audioCacheService.setProgress(

                            playlist.getItem(index).getUri(), 0);

                    }

                    } else if (audioCacheService != null) {

                    audioCacheService.setProgress(

                            playlist.getItem(index).getUri(), 0);

                    stoppedAndReset = true;

                    }

                    // The list is redrawn only when something was actually reset.
                    if (stoppedAndReset) {

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {

                    adapter.notifyDataSetChanged();

                    }

                    }

                    }

                    break;

                // Deletes the row's cached file through the bound cache service, or by starting
                // AudioCacheService with the DELETE action and the URI.
                case CONTEXT_MENU_DELETE_ID:
                    if (playlist != null) {

                    AudioItem item2 = playlist.getItem(index);

                    if (item2 != null) {

                    if (audioCacheService != null) {

                    audioCacheService.deleteItem(item2.getUri());

                    } else {

                    Intent startIntent = new Intent(

                            "com.fenvetor.missouri.AudioCache.action.DELETE",

                            null, getApplicationContext(),

                            AudioCacheService.class);

                    startIntent.putExtra(

                            "com.fenvetor.missouri.extra.FROM_URI",

                            item2.getUri());

                    startService(startIntent);

                    }

                    }

                    }

                    break;

                // Unknown groups return the superclass result directly, skipping the handled flag
                // below.
                default:
                    return super.onContextItemSelected(item);

            }

            // Every known group counts as handled, even when its checks made it do nothing.
            handled = true;

        } else {

            handled = super.onContextItemSelected(item);

        }

        return handled;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any findViewById below, and the control stub inflated
        // before the buttons are looked up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is given the radio controls layout; with NO_ID as inflated ID the inflated view
        // keeps the ID from its own layout, which the later lookups rely on.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);

        if (musicControls != null) {

            musicControls.setLayoutResource(R.layout.radio_controls);

            musicControls.setInflatedId(ViewStub.NO_ID);

            View inflated = musicControls.inflate();

            // If inflation returns nothing the stub is hidden so no empty space is left for the
            // controls.
            if (inflated == null) {

                musicControls.setVisibility(View.GONE);

            } else {

                TextView songTitle = (TextView) inflated

                .findViewById(R.id.track_title);

                if (songTitle != null) {

                // A colour that fails to parse is ignored, leaving the title's layout colour in
                // place.
                try {

                songTitle.setTextColor(ColorParser.parse("#bebebe"));

                } catch (IllegalArgumentException e) {

                }

                }

            }

        }

        // Buttons that are missing from the inflated layout get no listener; onClick handles all
        // three by ID.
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

        // The theme ID is read only once per instance.
        if (themeId == -1) {

            themeId = ActionBarHelper.getThemeId(this);

        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getStyle(
                    this, "list"));

            ActionBarHelper.applyTheme(Radio131499.this,

            actionBar, themeId);

        }

        ListView listView = getListView();

        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View bgFrosting = findViewById(R.id.background_frosting);

        if (bgFrosting != null) {

            bgFrosting.setBackgroundColor(0x7F333333);

        }

        boolean getTrackInfoOnResume = false;

        // A non-null bundle means the activity is being recreated, so track info, status and
        // refresh state come back from it.
        if (savedInstanceState != null) {

            // The track info lookup is resumed when an item was waiting for info or the dialog was
            // showing.
            boolean rebuildTrackInfoDialogOnResume = showingTrackInfo = savedInstanceState

            .getBoolean(STATE_SHOWING_TRACK_INFO);

            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);

            String debugMsg = "got mLastBad7Html: " + lastBadHtml;

            pendingItem = (AudioItem) savedInstanceState

            .getParcelable(STATE_GETTING_TRACK_INFO);

            getTrackInfoOnResume = pendingItem != null ? true

                    : rebuildTrackInfoDialogOnResume;

            trackInfoTitle = savedInstanceState

            .getString(STATE_TRACK_INFO_TITLE);

            trackInfoAlbum = savedInstanceState

            .getString(STATE_TRACK_INFO_ALBUM);

            trackInfoArtist = savedInstanceState

            .getString(STATE_TRACK_INFO_ARTIST);

            trackInfoYear = savedInstanceState

            .getString(STATE_TRACK_INFO_YEAR);

            trackInfoShoutcast = savedInstanceState

            .getString(STATE_TRACK_INFO_SHOUTCAST);

            trackInfoDescription = savedInstanceState

            .getString(STATE_TRACK_INFO_DESCRIPTION);

            trackInfoScrollY = savedInstanceState.getInt(

                    STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATE_STATUS_TITLE);

            // A saved status is written straight back into the title view.
            if (statusText != null) {

            setTrackTitle(statusText);

            }

            // The refresh flags are restored so the options menu is rebuilt with the same refresh
            // item and spinner state.
            refreshPending = savedInstanceState.getBoolean(STATE_START_PROGRESS);

            needRefreshAction = savedInstanceState.getBoolean(STATE_CAN_REFRESH);

            playlistExpandable = savedInstanceState

            .getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);

        }

        // Only a fresh start may auto-play the first track in updateList.
        firstLoad = savedInstanceState == null;

        // When the manager is idle, the resource arrays decide between a managed load and a
        // playlist built right here.
        if (!Radio131499_PlaylistManager

                .isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this,

            R.array.Radio131499_track_types,

            R.array.Radio131499_track_files);

            if (playlistExpandable) {

                needRefreshAction = true;

                // A restored track info view forces maxAge 0; otherwise a saved playlist up to one
                // day old is accepted.
                long maxAge = showingTrackInfo || getTrackInfoOnResume

                ? 0L : 86400000L;

                startPlaylistLoad(maxAge);

            } else {

                // A non-expandable playlist is built synchronously from the four track resource
                // arrays and shown immediately, without the manager or a refresh action.
                PlaylistExpander builder = new PlaylistExpander(this).setFolder(

                PLAYLIST_ASSET_FOLDER).setResources(

                        this, R.array.Radio131499_track_files,

                        R.array.Radio131499_track_titles,

                        R.array.Radio131499_track_descriptions,

                        R.array.Radio131499_track_types)

                .setLoadMode(PlaylistLoadMode.AUTOMATIC)

                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)

                .setOwner(getClass().getName());

                playlist = builder.build();

                updateList(listView);

            }

        } else {

            // While the manager is busy, a fresh start works out expandability again, while a
            // recreated activity keeps the values from the bundle; the spinner is shown only for
            // an expansion in progress.
            if (savedInstanceState == null) {

                playlistExpandable = Playlist.isExpandable(this,

                R.array.Radio131499_track_types,

                R.array.Radio131499_track_files);

                needRefreshAction = playlistExpandable;

            }

            if (Radio131499_PlaylistManager

            .isExpanding(this)) {

                showRefreshProgress();

            }

        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.apply(this);

        // Retrieve the current rotation.

        WindowManager windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The rotation is stored only when a default display is available.
        Display display = windowService.getDefaultDisplay();

        if (display != null) {

            rotation = display.getRotation();

        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,

                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // Each entry's item ID is the raw list position, not the playlist index, because
        // onContextItemSelected adds headerCount itself.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + headerCount;

        // No entries are added for rows outside the playlist or when there is no playlist.
        if (playlist != null && playlist.isValidIndex(index)) {

            AudioItem item = playlist.getItem(index);

            // The track info entry is offered only when the row has an item; otherwise a generic
            // title is used.
            if (item != null) {

                menu.setHeaderTitle(item.getTitle());

                menu.add(CONTEXT_MENU_TRACK_INFO_ID,

                        info.position, 0,

                        R.string.audio_context_menu_track_info);

            } else {

                menu.setHeaderTitle(R.string.audio_context_menu_title);

            }

            // The ringtone entry also needs phone support, unlike notification and alarm sounds.
            if (ringtoneEnabled && hasPhoneSupport()) {

                menu.add(CONTEXT_MENU_RINGTONE_ID,

                        info.position, 0,

                        R.string.audio_context_menu_ringtone);

            }

            if (notificationEnabled) {

                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_ID,

                        info.position, 0,

                        R.string.audio_context_menu_notification_sound);

            }

            if (alarmEnabled) {

                menu.add(CONTEXT_MENU_ALARM_SOUND_ID, info.position,

                        0, R.string.audio_context_menu_alarm_sound);

            }

            if (shareEnabled) {

                menu.add(CONTEXT_MENU_SHARE_SONG_ID, info.position, 0,

                        R.string.audio_context_menu_share);

            }

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Managed dialogs are built here once per ID; onPrepareDialog updates them on every
        // showDialog call.
        Dialog dialog = null;

        Context context = this;

        switch (id) {

            case TRACK_INFO_PROGRESS_DIALOG:
                // Cancelling the progress dialog is handled by CancelTaskOnCancelListener131499.
                ProgressDialog progressDialog = new ProgressDialog(context);

                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));

                progressDialog.setIndeterminate(true);

                progressDialog

                .setOnCancelListener(new CancelTaskOnCancelListener131499(this));

                break;

            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);

                // The inflated layout is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its views later.
                trackInfoView = inflater.inflate(R.layout.audio_track_info,

                null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(

                R.string.track_info_dialog_title)

                .setView(trackInfoView)

                .setPositiveButton(android.R.string.ok,

                        new ClearFlagOnClickListener131499(this))

                .setOnCancelListener(new ClearFlagOnCancelListener(this));

                dialog = builder.create();

                break;

            case ONLINE_SEARCH_HELP_DIALOG:
                dialog = DialogFactory.create(this);

                break;

            // Unknown IDs fall back to the superclass, which may return null.
            default:
                dialog = super.onCreateDialog(id);

                break;

        }

        return dialog;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The radio menu is inflated first and the default menu after it, so items from both
        // appear together.
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When sharing is turned off the share item is removed entirely instead of hidden.
        if (showShare) {

            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {

                // Get the ShareActionProvider from the menu item.

                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem

                .getActionProvider();

                if (shareActionProvider != null) {

                // Set a file name for the share history.

                shareActionProvider

                .setHistoryFileName(SHARE_HISTORY_FILE_NAME);

                shareActionProvider.setShareIntent(createShareIntent());

                }

            }

        } else {

            menu.removeItem(R.id.share);

        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is captured only when a refresh action is wanted; a refresh requested
        // before this point starts its spinner now.
        if (needRefreshAction) {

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

    @Override
    protected void onDestroy() {

        // A running track info task is cancelled with interruption, and references to the pending
        // item, the service and the album art drawables are dropped.
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null) {

            trackInfoTask.cancel(true);

            trackInfoTask = null;

        }

        pendingItem = null;

        audioService = null;

        if (albumArtView != null) {

            albumArtView.setImageDrawable(null);

            albumArtView.setBackgroundDrawable(null);

            albumArtView = null;

        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Negative indices are ignored; every other tap plays the row before the default handling
        // runs.
        int index = position + headerCount;

        if (index >= 0) {

            playTrack(index);

        }

        super.onListItemClick(l, v, position, id);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only some cases set handled; the rest fall through to ActionBarHelper and then to the
        // superclass below.
        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.stop:
                if (audioService != null) {

                Intent intent = new Intent(audioService.getStopAction(), null, this,

                audioService.getClass());

                startService(intent);

                }

                handled = true;

                break;

            // The list position and playback state are saved before the playlist is rebuilt, so
            // the list can return to the same row.
            case R.id.refresh:
                savePlaybackPreferences();

                expandPlaylist();

                handled = true;

                break;

            case R.id.share:
                startActivity(createShareIntent());

                handled = true;

                break;

            case R.id.shuffle_mode_on:
                // handled stays false for the shuffle items, so they are also passed to
                // ActionBarHelper.handleOptionsItem below.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);

                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);

                break;

            // Without a playlist the repeat items are not handled here and go on to
            // ActionBarHelper and the superclass.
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

                Toast.makeText(Radio131499.this, R.string.no_current_track,

                Toast.LENGTH_LONG).show();

                handled = true;

                break;

            default:
                break;

        }

        // An item handled by a case skips ActionBarHelper; otherwise ActionBarHelper gets it and
        // the superclass only sees items that neither handled.
        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {

            handled = super.onOptionsItemSelected(item);

        } else {

            handled = true;

        }

        return handled;

    }

    @Override
    protected void onPause() {

        ActivityTracker.onPause(this);

        super.onPause();

        // The list position and playback state are saved on every pause.
        savePlaybackPreferences();

        // No configuration change is being retained once paused.
        retainingConfiguration = false;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        // Each section has a heading, a divider and a text view: all three are shown and filled
        // when the stored value is non-empty and hidden otherwise; the dialog is filled only while
        // showingTrackInfo is set and the layout exists.
        if (id == TRACK_INFO_DIALOG) {

            if (showingTrackInfo && trackInfoView != null) {

                TextView titleText = (TextView) trackInfoView

                .findViewById(R.id.title_text);

                if (titleText != null) {

                // A missing or empty title shows the no-title text instead.
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {

                titleText.setText(trackInfoTitle);

                } else {

                titleText.setText(getString(R.string.track_has_no_title));

                }

                }

                View artistHeading = trackInfoView

                .findViewById(R.id.artist_heading);

                View artistLine = trackInfoView.findViewById(R.id.artist_line);

                TextView artistText = (TextView) trackInfoView

                .findViewById(R.id.artist_text);

                // setTrackInfo always empties artist, album and year, so these sections show only
                // with values restored from a saved bundle.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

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

                View albumHeading = trackInfoView

                .findViewById(R.id.album_heading);

                View albumLine = trackInfoView.findViewById(R.id.album_line);

                TextView albumText = (TextView) trackInfoView

                .findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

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

                TextView yearText = (TextView) trackInfoView

                .findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {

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

                View shoutcastHeading = trackInfoView

                .findViewById(R.id.shoutcast_heading);

                View shoutcastLine = trackInfoView

                .findViewById(R.id.shoutcast_line);

                TextView shoutcastText = (TextView) trackInfoView

                .findViewById(R.id.shoutcast_text);

                // The shoutcast block is non-empty only for stream metadata that setTrackInfo
                // accepted.
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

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

                View descriptionHeading = trackInfoView

                .findViewById(R.id.description_heading);

                View descriptionLine = trackInfoView

                .findViewById(R.id.description_line);

                final TextView descriptionText = (TextView) trackInfoView

                .findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                if (descriptionHeading != null) {

                descriptionHeading.setVisibility(View.VISIBLE);

                }

                if (descriptionLine != null) {

                descriptionLine.setVisibility(View.VISIBLE);

                }

                if (descriptionText != null) {

                descriptionText.setText(trackInfoDescription);

                descriptionText.setVisibility(View.VISIBLE);

                // Posted to the scroll view so it runs on the UI thread after this call instead of
                // within it.
                final ScrollView scrollView = (ScrollView) trackInfoView

                .findViewById(R.id.scrollview);

                if (scrollView != null) {

                scrollView.post(new ScrollToOffsetRunnable131499(this, scrollView));

                }

                }

                } else {

                if (descriptionHeading != null) {

                descriptionHeading.setVisibility(View.GONE);

                }

                if (descriptionLine != null) {

                descriptionLine.setVisibility(View.GONE);

                }

                if (descriptionText != null) {

                descriptionText.setVisibility(View.GONE);

                }

                }

            }

        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {

            // For non-live items an info task is chosen by source: assets through AssetInfoTask,
            // other URIs through FileInfoTask.
            AudioItem item = pendingItem;

            if (item != null) {

                if (!item.getType().isLive()) {

                pendingItem = item;

                TrackInfoCallback131499 callback = new TrackInfoCallback131499(this,

                item);

                if (item.isAsset()) {

                AssetInfoTask assetTask = new AssetInfoTask(callback);

                trackInfoTask = assetTask;

                try {

                String filePath = item.getUri();

                // The asset path is the playlist's folder, or PLAYLIST_ASSET_FOLDER without a
                // playlist, joined to the URI with "/"; an empty folder leaves the URI unchanged.
                String assetFolder = playlist != null ? playlist.getFolder() : PLAYLIST_ASSET_FOLDER;

                if (assetFolder != null && !"".equals(assetFolder)) {

                filePath = assetFolder + "/" + filePath;

                }

                AssetFileDescriptor afd = getAssets()

                .openFd(filePath);

                assetTask.execute(afd);

                } catch (IOException e) {

                e.printStackTrace();

                trackInfoTask = null;

                pendingItem = null;

                if (handler != null) {

                handler.post(new ShowTrackRunnable(this,

                        item));

                }

                }

                } else {

                // Any non-asset item is handed to FileInfoTask by its URI.
                FileInfoTask fileTask = new FileInfoTask(callback);

                trackInfoTask = fileTask;

                fileTask.execute(item.getUri());

                }

                } else {

                // A live item's metadata is fetched only if its URI differs from lastBadHtml;
                // otherwise loadTrackInfo runs at once with the shared empty metadata.
                if (isNewBadHtml(item.getUri())) {

                pendingItem = item;

                TrackItemCallback callback = new TrackItemCallback(

                this, item);

                MetadataFetchTask fetchTask = new MetadataFetchTask(

                callback);

                trackInfoTask = fetchTask;

                fetchTask.execute(item.getUri());

                } else {

                loadTrackInfo(item, StreamMetadata.empty());

                }

                }

            } else {

                // With no pending item, ShowTrackErrorRunnable131499 is posted.
                if (handler != null) {

                handler.post(new ShowTrackErrorRunnable131499(this));

                }

            }

        }

    }

    /**
     * Called when choosing options from the options menu, in order to change
     * which items are present.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean handled = false;

        if (!handled) {

            handled = super.onPrepareOptionsMenu(menu);

        }

        return handled;

    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Only expandable playlists react to a restart, based on the status the manager last
        // stored: EXPANDED triggers a new expansion, SAVED a load accepting a file up to one day
        // old, and any other status nothing.
        if (playlistExpandable) {

            ActivityTracker.onRestart();

            PlaylistStatus playlistStatus = Radio131499_PlaylistManager

            .readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {

                expandPlaylist();

            } else if (playlistStatus == PlaylistStatus.SAVED) {

                startPlaylistLoad(86400000L);

            }

        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // The list state is only kept here; onResume applies it to the list view.
        listState = savedInstanceState.getParcelable(STATE_LIST_STATE);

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

        // The flag is set, but no object is retained beyond what the superclass returns.
        retainingConfiguration = true;

        return super.onRetainNonConfigurationInstance();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The list's current state is saved along with a copy kept in listState.
        listState = getListView().onSaveInstanceState();

        outState.putParcelable(STATE_LIST_STATE, listState);

        // The pending item is written only when one exists, so onCreate reads null otherwise.
        if (pendingItem != null) {

            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);

        }

        outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);

        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is saved only while the dialog is showing; otherwise the key is absent
        // and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {

            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {

                trackInfoScrollY = view.getScrollY();

                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);

            }

        }

        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);

        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);

        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);

        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);

        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);

        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(STATE_START_PROGRESS, refreshPending);

        outState.putBoolean(STATE_CAN_REFRESH, needRefreshAction);

        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE,

                playlistExpandable);

        outState.putString(STATE_STATUS_TITLE, statusText);

    }

    @Override
    protected void onStart() {

        super.onStart();

        ActivityTracker.onStart(this);

        // Set the mode and color from the stored theme.

        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

        // The player type is re-read every time the activity starts.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds only when no binding exists and none is pending, using the START action on
        // AudioService.
        if (!serviceBound) {

            if (!bindRequested) {

                bindRequested = true;

                Intent startIntent = new Intent(

                "com.fenvetor.missouri.audio.action.START", null, this,

                AudioService.class);

                startIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE",

                3);

                bindService(startIntent, playbackConnection,

                Context.BIND_AUTO_CREATE);

            }

        }

        // Each receiver is registered with the DEFAULT category for its group of broadcasts:
        // playback state and position, ringtone results, and playlist manager results.
        if (audioServiceReceiver == null) {

            IntentFilter filter = new IntentFilter(

                    "com.fenvetor.missouri.broadcast.STATE_CHANGED");

            filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");

            filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");

            filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");

            filter.addAction("com.fenvetor.missouri.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio131499AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {

                registerReceiver(audioServiceReceiver, filter);

            }

        }

        if (setRingtoneReceiver == null) {

            IntentFilter filter = new IntentFilter(

                    "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio131499SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {

                registerReceiver(setRingtoneReceiver, filter);

            }

        }

        if (playlistManagerReceiver == null) {

            IntentFilter filter = new IntentFilter(

                    "com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

            filter.addAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_SAVED");

            filter.addAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            filter.addAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio131499PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {

                registerReceiver(playlistManagerReceiver, filter);

            }

        }

        // The seek bar is looked up again because onStop clears it, and the now-playing display is
        // refreshed with whatever the service reports.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        updateNowPlaying();

    }

    @Override
    protected void onStop() {

        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable

                && !Radio131499_PlaylistManager

                .isSavingOrExpanding(this)) {

            savePlaylist();

        }

        if (loadTask != null) {

            loadTask.cancel(true);

            loadTask = null;

        }

        // Unbinding resets both binding flags so the next onStart binds again.
        if (serviceBound) {

            unbindService(playbackConnection);

            serviceBound = false;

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

        // The cached title view and seek bar are dropped here and looked up again after restart;
        // the refresh spinner is stopped too.
        trackTitleView = null;

        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {

        AudioService service = audioService;

    }

}
