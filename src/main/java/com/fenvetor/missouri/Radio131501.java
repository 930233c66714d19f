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

public class Radio131501 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Folder given to every playlist this screen builds; onPrepareDialog also falls back to it as
     * the asset folder prefix when no playlist is loaded.
     */
    private static final String EXPANDED_PLAYLIST_KEY = "Radio131501/radio_playlist_515082_504518_131501";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    /**
     * File the playlist manager reads and writes; loadPlaylist, expandPlaylist and savePlaylist
     * all pass this same name, so they operate on one stored copy.
     */
    private static final String EXPANDED_PLAYLIST_FILENAME = "Radio131501_playlist.json";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. A saved playlist older than this
     * limit is not reused when loaded with it.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
    /**
     * Preferences file for the playlist and repeat modes. It is separate from getPreferences(Context.MODE_PRIVATE),
     * which holds the list position.
     */
    private static final String PREFS_NAME = "com.fenvetor.missouri.AudioActivity";
    /**
     * Both keys hold enum names written with name() and read back with valueOf, so a stored value
     * must match a current constant name.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; each key must be
     * spelled the same in both places.
     */
    private static final String SAVE_LAST_BAD7_HTML = "LastBad7Html";
    private static final String SAVE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SAVE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String SAVE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String SAVE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String SAVE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SAVE_STATUS_TEXT = "StatusText";

    private static boolean sFirstRun = true;
    private static ActionBarStyler sThemeHelper = new ActionBarStyler();
    /**
     * Created and registered in onStart, then unregistered and set to null in onStop; null means
     * the receiver is not registered.
     */
    private Radio131501PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask131501 metadataTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved across recreation so the description reopens
     * where it was; resetScrollY sets it back to 0.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by dialog 2. applyTrackInfo writes them, onSaveInstanceState saves them and
     * onCreate restores them, so the dialog can be refilled after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. A non-null value is saved in the bundle, and onCreate
     * treats it as a fetch in progress through restoringTrackInfo.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch; onDestroy cancels it.
     */
    MetadataTask trackInfoTask;
    /**
     * Compared by isNewPageHtml against a live stream's uri; a match skips the metadata fetch in
     * dialog 3. It is volatile, so a write on one thread is seen by reads on any other.
     */
    volatile String mLastBad7Html;
    /**
     * True when the resource arrays describe a playlist that the manager service has to expand; it
     * decides whether onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * True only for a launch without saved state; updateList uses it to autoplay track 0 once and
     * then clears it.
     */
    boolean firstLoad;
    private boolean configRetained;
    /**
     * ListView state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Refresh item found in onCreateOptionsMenu; it is null before the menu exists and when the
     * refresh action is removed.
     */
    private MenuItem mRefreshMenuItem;
    /**
     * Set when progress was requested before the menu existed, so that onCreateOptionsMenu can
     * show it once the item is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether dialog 2 is showing its contents; it gates filling the dialog in onPrepareDialog and
     * reading its scroll position in onSaveInstanceState.
     */
    boolean showingTrackInfo;
    /**
     * Added to a list row position to get a playlist index in every handler that maps rows to
     * items.
     */
    private int listOffset;
    /**
     * The playlist this screen shows; it stays null until it is built or loaded. It is compared
     * with the service's playlist through matches() to tell whether this screen's playlist is the
     * one playing.
     */
    Playlist playlist;
    /**
     * Cleared through clearPendingRequest.
     */
    CacheSyncTask131501 pendingRequest;
    /**
     * The seek bar and the time view are looked up lazily; onStop drops the seek bar reference and
     * onStart finds it again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and put back into the title
     * view in onCreate.
     */
    String statusText;
    /**
     * Set through audioConnection once the service is bound and set to null in onDestroy; most
     * handlers check it for null before use.
     */
    AudioService audioService;
    private Radio131501AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio131501SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused and only its text is replaced, so showToast does not build a new toast
     * for each message.
     */
    private Toast toast = null;
    /**
     * serviceBindRequested stops a second bindService call before the connection callback marks
     * serviceBound; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Context menu switches. With the values set here, the ringtone, notification and alarm
     * entries are not offered and the share entry is.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * False here, so onCreateOptionsMenu removes the share item.
     */
    private boolean hasShareProvider = false;
    boolean cacheServiceBindRequested = false;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Each callback object receives this activity and works on its fields when a service connects.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection131501(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection131501(this);
    /**
     * Timer driving a BlinkTask131501; startPollTimer and stopPollTimer work on it.
     */
    ProgressTicker pollTimer = new ProgressTicker(new BlinkTask131501(this));
    /**
     * Posted to the time view one second later by refreshNowPlaying while the service is playing.
     */
    Runnable updateTimeRunnable = new ProgressUpdateTask131501(this);

    /**
     * Uses the same formatter as refreshNowPlaying, so positions look alike wherever they are
     * shown.
     */
    static String formatPosition(int i) {
        return TimeFormatter.format(i);
    }

    /**
     * Builds "title (artist, album, year)" from only the non-empty parts, separated by commas. For
     * example, title "Song", empty artist, album "LP" and year "1999" give "Song (LP, 1999)". When
     * the item shows its uri, it is appended after one space. With no title the uri alone is used,
     * or an empty string without one, and the result is always wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, so a bare title
                // stays "Song".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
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
                    text = details + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Runs its checks in order: external storage mounted, playlist present, item found, item not a
     * live stream, and for ringtones a phone-capable device. The first check that fails shows its
     * own toast. Otherwise SetRingtoneService is started, and its outcome returns as a
     * RINGTONE_SET or ERROR broadcast to setRingtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneType) {
        // "mounted" is the value Environment reports when external storage is available for use.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // These extra keys must match the ones SetRingtoneService reads.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read EXPANDED_PLAYLIST_FILENAME, with maxAgeMillis as the age
     * limit. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which is
     * among the actions playlistManagerReceiver listens for.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131501.PlaylistManager.action.LOAD", null, this, Radio131501_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", EXPANDED_PLAYLIST_FILENAME);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The adapter is created once; later calls only swap in the current playlist, so the ListView
     * keeps its adapter. The scroll position comes from the values saveListPosition wrote to
     * getPreferences(Context.MODE_PRIVATE); it defaults to the top (index 0, offset 0).
     */
    private void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio131501));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt(LIST_INDEX_KEY, 0);
                int top = preferences.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autoplay runs at most once per fresh launch. For example, with the service idle,
            // track 0 starts; with the service playing any playlist, nothing starts.
            if (this.firstLoad && this.playlist != null && this.audioService != null) {
                boolean matches = this.playlist.matches(this.audioService.getPlaylist());
                // && binds tighter than ||. Track 0 plays if the service is idle, or paused on a
                // playlist that does not match this one.
                if (this.audioService.isIdle() || this.audioService.isPaused() && !matches) {
                    playTrack(0);
                }
                // firstLoad is cleared only inside this branch, so when the service is not bound
                // yet, a later call after binding can still autoplay.
                this.firstLoad = false;
            }
        }
    }

    /**
     * Clearing the task and the item first means onSaveInstanceState no longer records a fetch in
     * progress. Posting runs PlayTrackTask as a later message on the UI thread instead of inside
     * the caller.
     */
    private void requestTrackInfo(AudioItem item, StreamMetadata metadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new PlayTrackTask(this, item, metadata));
        }
    }

    /**
     * Static entry point that lets the companion classes reach the private updateList.
     */
    static void refreshList(Radio131501 radio, ListView listView) {
        radio.updateList(listView);
    }

    /**
     * Fills the dialog 2 fields from a live stream's metadata. For example, station title
     * "Station" and song "Tune" become "Station", a blank line, then "Tune". The status line reads
     * online when getStatus() is non-zero, followed by lines for listeners, peak, maximum and
     * bitrate. Artist, album and year are always cleared, so dialog 2 hides those sections, and
     * the description comes from the item.
     */
    static void applyTrackInfo(Radio131501 radio, AudioItem item, StreamMetadata metadata) {
        // Reference comparison: only the very object returned by empty() counts as empty here; an
        // equal but distinct object takes the first branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            // Without metadata the shoutcast text is empty, so dialog 2 hides that section.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which may be the
     * same object, and stores its name under PREFS_NAME. commit() writes synchronously. The
     * options menu passes a null message to stay silent, and the indicator click passes one to
     * confirm the change.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unlike the playlist mode, the service gets the repeat mode directly rather than through its
     * playlist. The stored value is what getRepeatMode reads back when the repeat indicator
     * cycles.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button shows only when playing is true and this screen's playlist is the one the
     * service holds; otherwise play shows. Exactly one of the two is visible whenever both views
     * exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaybackActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed answer for this screen: no album art.
     */
    static boolean hasAlbumArt() {
        return false;
    }

    /**
     * True only when the cache service is bound and the file it maps the uri to exists on disk; a
     * null or empty uri returns false without asking the service.
     */
    static boolean isCached(Radio131501 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null url is never new. While mLastBad7Html is null, any non-null url counts as new.
     */
    private boolean isNewPageHtml(String url) {
        return url != null && !url.equals(this.mLastBad7Html);
    }

    /**
     * Sets the current index on this screen's playlist first, then hands that playlist to the
     * service with autoplay off and sends the play action with TRACK_INDEX. It needs the list
     * adapter to be set, and does nothing more while the service is unbound.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
            startService(intent);
            // refreshNowPlaying sets the title only while this reference is null, so clearing it
            // makes the next refresh show the new track's title.
            this.trackTitleView = null;
            // When not bound yet, this binds with the play intent, and the connection callback
            // takes over. When already bound, the display is refreshed at once.
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * Static entry point used by the info listeners to hand results to requestTrackInfo.
     */
    static void deliverTrackInfo(Radio131501 radio, AudioItem item, StreamMetadata metadata) {
        radio.requestTrackInfo(item, metadata);
    }

    /**
     * Hands a newly obtained playlist to the service while keeping its place. If the service holds
     * a different playlist object that does not match, the service is left alone. Otherwise the
     * current index is carried over. For example, if the service's index is 4 but its item there
     * is not the playing one, the playing item is looked up in the new playlist, say at 2, and 2
     * becomes the current index. The player state is copied, and the service then adopts the new
     * playlist.
     */
    static void syncServicePlaylist(Radio131501 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameAs(radio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        // A playlist that does not match keeps playing untouched; the new playlist
                        // is not pushed to the service.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem currentTrack = radio.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = playlist.indexOf(currentTrack);
                            if (index == -1) {
                                // The uri fallback finds the track when the lookup by item fails,
                                // for example when the item was recreated from the saved file.
                                index = playlist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copied even when the service already holds this screen's playlist object, so the
                // list can show the live state.
                playlist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    /**
     * Static entry point for the service receiver to update the buttons.
     */
    static void showPlaying(Radio131501 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * Empty and null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    static boolean hasTimeDisplay() {
        return true;
    }

    /**
     * Static entry point to the private isNewPageHtml.
     */
    static boolean isNewPage(Radio131501 radio, String url) {
        return radio.isNewPageHtml(url);
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException, so callers must pass one of these constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * The view is looked up once and cached; a missing view is ignored.
     */
    private void setTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    static boolean hasNowPlayingText() {
        return true;
    }

    /**
     * Returns the new value so that a caller can use the reset inside an expression; the other
     * clear methods below follow the same pattern.
     */
    static int resetScrollY(Radio131501 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * statusText is recorded even when the view is not found, so the text is still saved with the
     * instance state.
     */
    final void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    static boolean hasAudioCache() {
        return false;
    }

    static AudioItem clearTrackInfoItem(Radio131501 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    /**
     * Falls back to OFF when nothing is stored. valueOf throws IllegalArgumentException for a
     * stored name that matches no RepeatMode constant.
     */
    final RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
    }

    static MetadataTask clearTrackInfoTask(Radio131501 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist holding only the folder, modes and owner, passes it to the manager through
     * the static setCurrentPlaylist, then sends EXPAND with the four resource array ids.
     * SAVE_AFTER_EXPANDING asks the manager to also write the result to
     * EXPANDED_PLAYLIST_FILENAME. The refresh spinner stays until hideRefreshProgress runs.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131501.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio131501_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setFolder(EXPANDED_PLAYLIST_KEY).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio131501_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131501_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131501_track_titles);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131501_track_descriptions);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131501_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", EXPANDED_PLAYLIST_FILENAME);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When the builder returns null, the current list is shown again so the screen still
            // reflects the existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Prefers the mode of this screen's playlist, then the service's mode, and defaults to
     * SEQUENTIAL when neither exists; it does not read the mode stored under PREFS_NAME.
     */
    final PlaylistMode currentPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top. For example, row 7 scrolled
     * 20 px up gives index 7 and top -20, which updateList restores with setSelectionFromTop. An
     * empty list stores top 0. The player state and current index are stored only when a playlist
     * exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, firstVisiblePosition);
                editor.putInt(LIST_TOP_KEY, top);
                if (this.playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, this.playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_KEY, this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both objects exist and this screen's playlist matches the service's, meaning
     * the controls act on what is playing.
     */
    final boolean isPlaybackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * The timer stops only when the time view has been found, so that the view it reveals exists.
     */
    static void startPollTimer(Radio131501 radio) {
        if (radio.pollTimer != null && radio.timeCurrentView != null) {
            radio.pollTimer.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "phone" is the telephony service name. A missing manager counts as capable; only
     * PHONE_TYPE_NONE rules out setting a ringtone.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text in order: the service's now-playing text wrapped in listening_to, unless it
     * is empty or the no_track string, with the uri appended for items that show it; otherwise the
     * playlist's current item through buildNowPlayingText; otherwise the theme name. When the
     * service text is empty but the uri is shown, the text is the bare uri.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem currentTrack = this.audioService.getCurrentItem();
            if (currentTrack != null && currentTrack.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying = nowPlaying + " ";
                }
                nowPlaying = nowPlaying + currentTrack.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(this.playlist.getCurrentItem());
        }
        // An empty result falls back to "listening to" plus the theme name, so the shared text is
        // never empty.
        String shareText = nowPlaying.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getThemeName(this, this.themeId)) : nowPlaying;
        // A plain text SEND intent, so the user can pick any app that accepts text.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Static entry point for the progress task to write the time text.
     */
    static void showTime(Radio131501 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * Swaps the refresh icon for an indeterminate progress layout.
     */
    private void showRefreshProgress() {
        if (this.mRefreshMenuItem != null) {
            this.mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            // The menu is not built yet; start the progress once it is.
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar at 0 and the time at "0:00", for example when a track changes.
     */
    static void resetSeekBar(Radio131501 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * The flag is cleared too, so a menu rebuilt later does not start the progress again.
     */
    final void hideRefreshProgress() {
        if (this.mRefreshMenuItem != null) {
            this.mRefreshMenuItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Does nothing unless this screen's playlist is the one the service holds. A position of -1
     * shows "0:00". While playing, the time update is scheduled one second ahead, and the buttons
     * always follow the service's playing state.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null && isPlaybackActive()) {
            if (this.audioService.hasTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.updateTimeRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed to the manager through the static setter before the SAVE request, so
     * the service writes this screen's current copy.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131501.PlaylistManager.action.SAVE", null, this,
                Radio131501_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", EXPANDED_PLAYLIST_FILENAME);
        Radio131501_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    static void stopPollTimer(Radio131501 radio) {
        if (radio.pollTimer != null) {
            radio.pollTimer.start();
        }
    }

    /**
     * Returns the cleared value, like the other clear helpers.
     */
    static boolean clearFirstLoad(Radio131501 radio) {
        radio.firstLoad = false;
        return false;
    }

    static CacheSyncTask131501 clearPendingRequest(Radio131501 radio) {
        radio.pendingRequest = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The tracker is told first, because super.onBackPressed() normally finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the service the playlist's current index, or 0 without a playlist. Prev and next
     * move the service when it plays this playlist; otherwise they only move this playlist's
     * current index and redraw the rows, without starting playback. Shuffle toggles between two
     * modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from the stored value.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            BaseAdapter adapter;
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Sending the playlist's own index resumes from the track the list marks as
                    // current.
                    intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaybackActive()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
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
            }
        }
    }

    /**
     * onCreateContextMenu uses the row position as the item id and the action as the group id, so
     * the id plus listOffset gives the playlist index. Each known group performs one action and
     * returns true. Unknown groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = this.listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // The enabled flag is checked again here as well as when the menu is built.
                    if (this.ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        Intent intent;
                        if (this.playlist != null) {
                            AudioItem item2 = this.playlist.getItem(position);
                            if (item2 != null) {
                                String nowPlaying = buildNowPlayingText(item2);
                                String shareText = nowPlaying.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getThemeName(this, this.themeId)) : nowPlaying;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem item3 = this.playlist.getItem(position);
                        if (item3 != null) {
                            item3.getType().isLive();
                            this.trackInfoItem = item3;
                            // Dialog 3 starts the fetch for trackInfoItem in onPrepareDialog, so
                            // the item must be set before the dialog is shown.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem item4 = this.playlist.getItem(position);
                        // Downloads are offered only for downloadable items that are not live
                        // streams. Group 11 autoplays after the download and group 12 does not.
                        if (item4 != null && item4.isDownloadable() && !item4.getType().isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item4.getUri(), false, true);
                                // With the cache service bound, the direct call replaces the
                                // startService fallback, and break skips the intent below.
                                break;
                            }
                            // Without a bound cache service, the download goes through an intent
                            // that starts the service.
                            Intent intent2 = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.fenvetor.missouri.extra.FROM_URI", item4.getUri());
                            intent2.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
                            startService(intent2);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem item5 = this.playlist.getItem(position);
                        if (item5 != null && item5.isDownloadable() && !item5.getType().isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item5.getUri(), false, false);
                                break;
                            }
                            Intent intent3 = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.fenvetor.missouri.extra.FROM_URI", item5.getUri());
                            intent3.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
                            startService(intent3);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; otherwise the entry does nothing.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem item6 = this.playlist.getItem(position);
                        if (item6 != null) {
                            this.audioCacheService.cancelDownload(item6.getUri());
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Groups 14 and 15 both play the selected row.
                    playTrack(position);
                    break;
                case 16:
                    // Pause acts only on the current track of the playlist the service plays;
                    // otherwise it is ignored but still reported as handled.
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean cleared;
                        // For the current track, the service's position is reset as well as the
                        // cached progress; any other track only has its cached progress set to 0.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItem(position).getUri(), 0);
                            }
                            cleared = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItem(position).getUri(), 0);
                            cleared = true;
                        } else {
                            cleared = false;
                        }
                        // The list is redrawn only when something was reset, so the rows show the
                        // new progress.
                        if (cleared) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem item7 = this.playlist.getItem(position);
                        if (item7 != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(item7.getUri());
                                break;
                            }
                            // Without a bound cache service, deletion goes through an intent that
                            // starts the service.
                            Intent intent4 = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.fenvetor.missouri.extra.FROM_URI", item7.getUri());
                            startService(intent4);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the controls, wires the buttons, applies the theme and registers the list for
     * context menus. It then restores the saved state and obtains the playlist in one of three
     * ways: wait for a manager that is already busy, ask it to load the saved file, or build the
     * playlist directly. The steps run in this order because the state restored here decides how
     * the playlist is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated controls keep the ids from their own layout, which the
            // lookups below depend on.
            stub.setInflatedId(View.NO_ID);
            View inflate = stub.inflate();
            if (inflate == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // If parsing fails, the exception is swallowed and the title keeps its default
                    // color.
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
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
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, sThemeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, bar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View viewById = findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(SAVE_SHOWING_TRACK_INFO);
            this.mLastBad7Html = savedInstanceState.getString(SAVE_LAST_BAD7_HTML);
            String html = "got mLastBad7Html: " + this.mLastBad7Html;
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable(SAVE_GETTING_TRACK_INFO);
            // Track info counts as being restored when a fetch was in progress or the dialog was
            // showing; in either case the saved playlist is loaded without an age limit.
            restoringTrackInfo = this.trackInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString(SAVE_TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(SAVE_TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(SAVE_TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(SAVE_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(SAVE_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(SAVE_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(SAVE_TRACK_INFO_SCROLL_Y, 0);
            this.statusText = savedInstanceState.getString(SAVE_STATUS_TEXT);
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean(SAVE_START_PROGRESS_WHEN_ACTION_READY);
            this.needRefreshAction = savedInstanceState.getBoolean(SAVE_NEED_REFRESH_ACTION);
            this.playlistExpandable = savedInstanceState.getBoolean(SAVE_PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }
        // Only a fresh launch autoplays.
        this.firstLoad = savedInstanceState == null;
        // While the manager is busy, no new request is sent; its broadcast will deliver the
        // playlist. The spinner is shown only for an expansion, not for a plain load.
        if (Radio131501_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio131501_track_types, R.array.Radio131501_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio131501_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio131501_track_types, R.array.Radio131501_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Reload a saved playlist only if it is younger than a day, unless track info is being shown.
                loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? MAX_PLAYLIST_AGE_MILLISECS : 0L);
            } else {
                // A playlist that is not expandable is built straight from the four resource
                // arrays and shown at once, with no round trip through the service.
                this.playlist = new PlaylistExpander(this).setFolder(EXPANDED_PLAYLIST_KEY).setResources(this, R.array.Radio131501_track_files, R.array.Radio131501_track_titles, R.array.Radio131501_track_descriptions, R.array.Radio131501_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        // "window" is the window manager service name; the rotation is kept in lastRotation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid playlist index. Each uses the row position as its id and
     * the action as its group. The track info entry needs a non-null item, and the ringtone entry
     * also needs a phone-capable device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int i = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(i)) {
            AudioItem item = this.playlist.getItem(i);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && isPhoneCapable()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView, so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position. Dialog 3 is cancellable, through
     * CancelLoadingListener131501.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener131501(this)).setOnCancelListener(new DialogCancelListener131501(this)).create();
                break;
            case 3:
                // The progress dialog stays indeterminate while the fetch started in
                // onPrepareDialog runs, and cancelling it goes through
                // CancelLoadingListener131501.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new CancelLoadingListener131501(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates this screen's menu and then the default one. The share item is kept only with a
     * share provider and the refresh item only when needRefreshAction is set. Progress that was
     * requested before the menu existed is shown now that the refresh item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.hasShareProvider) {
            MenuItem findItem = menu.findItem(R.id.share);
            if (findItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) findItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.mRefreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            this.mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch with cancel(true), drops the service reference and releases
     * the frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    /**
     * The row plus listOffset gives the playlist index; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int i = this.listOffset + position;
        if (i >= 0) {
            playTrack(i);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items handled here return true. The shuffle items change the mode but leave handled false,
     * so ActionBarHelper and the superclass still see them. The repeat items count as handled only
     * when a playlist exists. goto_current_track shows the no_current_track message in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        if (id == R.id.stop) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.refresh) {
            // The position is saved before expanding, so the list can return to the same rows once
            // the new playlist arrives.
            saveListPosition();
            expandPlaylist();
        } else if (id == R.id.share) {
            startActivity(buildShareIntent());
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
        } else if (id == R.id.repeat_mode_off) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.goto_current_track) {
            if (this.playlist != null) {
                AudioService service = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else {
            handled = false;
        }
        if (handled) {
            return true;
        }
        if (ActionBarHelper.handleOptionsItem(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position is saved each time the screen leaves the foreground, for updateList to
     * restore.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        this.configRetained = false;
    }

    /**
     * Dialog 2 gets its texts: the title falls back to track_has_no_title, and each of the artist,
     * album, year, shoutcast and description sections hides its heading, line and text together
     * when its text is null or empty. Dialog 3 starts the fetch that fits trackInfoItem: live
     * metadata, asset info, or file info.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View findViewById = this.trackInfoView.findViewById(R.id.artist_heading);
                View findViewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                View findViewById4 = this.trackInfoView.findViewById(R.id.album_line);
                TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.GONE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.VISIBLE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                View findViewById6 = this.trackInfoView.findViewById(R.id.year_line);
                TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (findViewById5 != null) {
                        findViewById5.setVisibility(View.GONE);
                    }
                    if (findViewById6 != null) {
                        findViewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById5 != null) {
                        findViewById5.setVisibility(View.VISIBLE);
                    }
                    if (findViewById6 != null) {
                        findViewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View findViewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (findViewById7 != null) {
                        findViewById7.setVisibility(View.GONE);
                    }
                    if (findViewById8 != null) {
                        findViewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById7 != null) {
                        findViewById7.setVisibility(View.VISIBLE);
                    }
                    if (findViewById8 != null) {
                        findViewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                View findViewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                View findViewById10 = this.trackInfoView.findViewById(R.id.description_line);
                TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (findViewById9 != null) {
                        findViewById9.setVisibility(View.GONE);
                    }
                    if (findViewById10 != null) {
                        findViewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                } else {
                    if (findViewById9 != null) {
                        findViewById9.setVisibility(View.VISIBLE);
                    }
                    if (findViewById10 != null) {
                        findViewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll is applied after the dialog's views are
                            // laid out.
                            scrollView.post(new ScrollToPositionTask131501(this, scrollView));
                        }
                    }
                }
            }
        } else if (i == 3) {
            AudioItem infoItem = this.trackInfoItem;
            if (infoItem != null) {
                // A live stream whose uri differs from mLastBad7Html fetches its metadata; an
                // equal uri skips the fetch and passes empty metadata straight on.
                if (infoItem.getType().isLive()) {
                    if (isNewPageHtml(infoItem.getUri())) {
                        this.trackInfoItem = infoItem;
                        RadioStreamListenerV2 radioStreamListener = new RadioStreamListenerV2(this, infoItem);
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(radioStreamListener);
                        this.trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[]{infoItem.getUri()});
                    } else {
                        requestTrackInfo(infoItem, StreamMetadata.empty());
                    }
                } else {
                    this.trackInfoItem = infoItem;
                    TrackInfoListener131501 trackInfoListener = new TrackInfoListener131501(this, infoItem);
                    if (infoItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                        this.trackInfoTask = assetInfoTask;
                        try {
                            String uri = infoItem.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : EXPANDED_PLAYLIST_KEY;
                            // The folder prefixes the asset path. For example, folder "f" and uri
                            // "a.mp3" open "f/a.mp3"; an empty folder leaves the uri unchanged.
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + '/' + uri;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ResetTrackInfoTask131501(this, infoItem));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(trackInfoListener);
                        this.trackInfoTask = fileInfoTask;
                        fileInfoTask.execute(new String[]{infoItem.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new TrackInfoErrorToast131501(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Only an expandable playlist is reloaded, based on the manager's stored status: EXPANDED
     * expands again, SAVED loads with the one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio131501_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in a field and applied to the list in onResume.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The description's scroll is read from the live view only while dialog 2 is showing.
     * Otherwise no scroll is saved and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable(SAVE_GETTING_TRACK_INFO, this.trackInfoItem);
        }
        outState.putString(SAVE_LAST_BAD7_HTML, this.mLastBad7Html);
        outState.putBoolean(SAVE_SHOWING_TRACK_INFO, this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(SAVE_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
            }
        }
        outState.putString(SAVE_TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(SAVE_TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(SAVE_TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(SAVE_TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(SAVE_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(SAVE_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(SAVE_START_PROGRESS_WHEN_ACTION_READY, this.startProgressWhenReady);
        outState.putBoolean(SAVE_NEED_REFRESH_ACTION, this.needRefreshAction);
        outState.putBoolean(SAVE_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
        outState.putString(SAVE_STATUS_TEXT, this.statusText);
    }

    /**
     * Binds the service with a START intent unless it is bound or already requested, then
     * registers the three receivers when they are not registered. refreshNowPlaying does nothing
     * until the binding supplies the service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            // Binding with this intent uses BIND_AUTO_CREATE, so the service is created if it is
            // not running.
            Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio131501AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio131501SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131501.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio131501PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        // Found again on each start because onStop drops it.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        refreshNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * metadata task, then unbinds and unregisters everything that onStart set up. Clearing
     * trackTitleView makes the next refresh set the title again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio131501_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = this.audioService;
    }
}
