/*
 * Lists the tracks of one radio playlist and drives playback through a bound AudioService, keeping
 * the play and pause buttons, the title and the elapsed time in step with it. The playlist is
 * either built at once from four resource arrays or, when expandable, loaded, expanded and saved
 * by the Radio131481_PlaylistManager service, whose results arrive as broadcasts. playTrack,
 * onClick and syncServicePlaylist hand the playlist to the audio service. onStart binds the
 * service and registers three broadcast receivers, and onStop unbinds them, unregisters them and
 * saves the playlist. Long-press actions set a track as a ringtone, notification or alarm, share
 * it, manage its cached copy or open the track info dialogs, whose text survives recreation
 * through the saved bundle.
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

/**
 * @class Activity displaying audio selections with an option for choosing
 *        different playback modes (streaming, caching).
 */
public class Radio131481 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean debugMode = true;
    /**
     * A single static styler shared by every instance; onCreate asks it for the "list" style when
     * it sets up the action bar.
     */
    private static ActionBarStyler styleHelper = new ActionBarStyler();

    // Global/shared data
    private PlayerType playerType = PlayerType.STREAM;

    // Service binding
    AudioService audioService;
    /**
     * audioService and audioCacheService stay null until a service connection object assigns them,
     * so the methods here test them for null before use; onDestroy clears audioService.
     */
    AudioCacheService audioCacheService;

    // Broadcast receivers
    private Radio131481AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and sets the field back to null. A start and stop cycle therefore never
     * registers the same receiver twice.
     */
    private Radio131481SetRingtoneReceiver setRingtoneReceiver;
    private Radio131481PlaylistManagerReceiver playlistManagerReceiver;

    // Temporary context menu data
    AudioItem pendingItem;

    // Other objects
    private Toast toast = null;
    CacheRefreshTask131481 pendingAction;

    // State-related variables
    boolean serviceBound = false;
    /**
     * Set just before bindService and cleared in onStop together with serviceBound. onStart checks
     * both flags, so it does not request a second bind while one is already pending.
     */
    private boolean bindPending = false;
    /**
     * Result of Playlist.isExpandable for the resource arrays. When true, the playlist lives in a
     * file run by the playlist manager service: onStop saves it and onRestart reloads or
     * re-expands it. The value is also kept in the saved bundle.
     */
    private boolean playlistExpandable;
    /**
     * These three flags gate the matching context menu entries in onCreateContextMenu, and they
     * are checked again when groups 1, 2 and 3 are handled in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareAllowed gates the share entry in each item's context menu (group 4). shareEnabled
     * separately decides whether onCreateOptionsMenu keeps the share item in the action bar.
     */
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    /**
     * List view scroll state taken from the saved bundle in onRestoreInstanceState. onResume
     * applies it once and then clears it.
     */
    private Parcelable listState;
    boolean tracksLoaded = false;
    Playlist playlist;
    /**
     * Added to list positions to get playlist indices. The context menu stores the raw row
     * position as the item id, and onContextItemSelected and onListItemClick add this offset back.
     */
    private int listOffset;
    /**
     * True only on a fresh start, when there is no saved bundle. updateList uses it once to decide
     * whether to auto-play track 0, then clears it.
     */
    boolean needsInitialSync;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    boolean pendingRefresh;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed.
     * onCreateOptionsMenu applies it, and it survives recreation under the bundle key
     * StartProgressWhenActionReady.
     */
    private boolean refreshProgressPending;
    /**
     * Whether the refresh item stays in the options menu. It is set when the playlist is
     * expandable and kept across recreation in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread after the current callback returns.
     */
    private final Handler handler = new Handler();

    // Menu items
    private MenuItem refreshItem;

    // MetadataFetchTask and dialog variables
    private CacheRefreshTask131481 metadataTask;
    /**
     * Volatile, so a value written on one thread is seen by reads on another. isNewHtml compares
     * against it, and onPrepareDialog uses that test to skip a new metadata fetch for a live item
     * whose URI equals it. The value is carried across recreation through the bundle.
     */
    volatile String lastHtml;
    /**
     * Inflated for dialog 2 in onCreateDialog and reused by onPrepareDialog and
     * onSaveInstanceState; it is null until that dialog has been created.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState captures it while the dialog is
     * showing, and onCreate restores it from the bundle.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the text of dialog 2. applyTrackMetadata fills them, and
     * onPrepareDialog hides any section whose string is null or empty; an empty title shows the
     * track_has_no_title text instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog should be visible. It is saved under ShowingTrackInfo, and
     * onCreate takes it as a reason to load the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The asset, file or metadata fetch started by onPrepareDialog for dialog 3. showTrackInfo
     * clears it, and onDestroy cancels it.
     */
    MetadataTask trackInfoTask;

    // Player controls
    private TextView trackTitleView;
    /**
     * The view fields in this group are looked up lazily with findViewById and then cached. onStop
     * nulls trackTitleView and seekBar, so they are looked up again after a restart.
     */
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. It is saved as StatusText so that onCreate can put the
     * title back after recreation.
     */
    String statusText;

    // Progress updates
    ProgressTicker progressTicker = new ProgressTicker(
            new ProgressTickRunnable131481(this));
    /**
     * progressTicker wraps a tick runnable bound to this activity and is driven by startTicker and
     * stopTicker. progressUpdater is posted 1000 ms ahead by refreshNowPlaying while the service
     * is playing.
     */
    Runnable progressUpdater = new ProgressUpdater131481(this);

    /**
     * Display rotation recorded at the end of onCreate; it is -1 until then.
     */
    private int lastRotation = -1;

    // Service connections
    private ServiceConnection audioConnection = new AudioServiceConnection131481(this);
    /**
     * audioConnection is the connection that onStart and playTrack pass to bindService and that
     * onStop passes to unbindService.
     */
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection131481(
            this);

    // Theming
    int themeId = -1;

    /**
     * @brief Formats the track title string along with a suffix containing the
     *        song metadata.
     * @param item The AudioItem for which to retrieve song metdata information.
     * @return The track title string along with the suffix containing the song
     *         metadata.
     */
    private String formatItemTitle(AudioItem item) {
        // The title gets a suffix in parentheses made of the album, the artist and the getYear
        // value, in that order, with empty parts skipped. For example, title Song, empty album,
        // artist Band and year 1999 give "Song (Band, 1999)". When showsUri is true, the URI
        // follows after a space. With no title the URI is used alone, and a null item gives an
        // empty part. Every path ends by formatting the result into the listening_to string.
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                // Despite its name, this local holds getYear(), which becomes the last part of the
                // suffix.
                String genre = item.getYear();
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveGenre = (genre != null && genre.length() > 0);
                if (haveAlbum || haveArtist || haveGenre) {
                    nowPlaying += " (";
                    if (haveAlbum) {
                        nowPlaying += album;
                        if (haveArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (haveGenre) {
                            nowPlaying += ", " + genre;
                        }
                    } else {
                        if (haveArtist) {
                            nowPlaying += artist;
                            if (haveGenre) {
                                nowPlaying += ", " + genre;
                            }
                        } else if (haveGenre) {
                            nowPlaying += genre;
                        }
                    }
                    nowPlaying += ")";
                }
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return this.getString(R.string.listening_to, nowPlaying);
    }

    /**
     * The checks run in this order: external storage is mounted, a playlist is loaded, the index
     * is valid and has an item, the item is not a live stream, and, for ringtones only, the device
     * has a phone radio. Each failure shows its own long toast. On success, the item, the playlist
     * folder and the type go to SetRingtoneService, and its outcome arrives as the RINGTONE_SET or
     * ERROR broadcast registered in onStart.
     */
    private void setAsSound(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only TYPE_RINGTONE requires a phone radio; notification and alarm sounds
                        // pass this test on any device.
                        if (hasCellPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                    "com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read Radio131481_playlist.json and passes maxAge in
     * milliseconds with the request. onCreate passes either 0 or one day, and onRestart passes one
     * day. The answer is expected as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which the
     * receiver registered in onStart listens for.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131481.PlaylistManager.action.LOAD", null,
                this, Radio131481_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131481_playlist.json");
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, so the
     * same adapter instance stays in place. It then restores the scroll position that savePosition
     * stored in this activity's private preferences (listIndex and listTop, 0 and 0 when absent).
     * On a fresh start it also decides, once, whether to start track 0.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio131481));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (needsInitialSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sameList = playlist.matches(servicePlaylist);
                // Track 0 is started if the service is idle, or if it is paused on a different
                // list. A service that is playing anything, or is paused on this same list, is
                // left alone.
                if (audioService.isIdle()
                        || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
                // The flag is cleared only inside this branch, so a call made before both the
                // playlist and the service are ready leaves the check pending for a later call.
                needsInitialSync = false;
            }
        }
    }

    /**
     * Clears the running task and the pending item at once, then leaves the actual display to the
     * handler, so it runs on the main thread after the caller returns.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable131481(this, item, metadata));
        }
    }

    /**
     * Fills the track info fields from the item and, when available, the
     * stream metadata.
     */
    void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that exact instance counts as
        // no metadata. item must not be null, because its title and description are always read.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The title and the current song are separated by a blank line. For example, title
                // Station and song Tune give Station, an empty line, then Tune.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline (any nonzero status counts as online), current
            // and unique listeners, peak listeners, maximum listeners, and bitrate, each from its
            // own string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied on every call, so onPrepareDialog hides those three
        // sections for any item shown through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist separately,
     * because they may be different objects. It then commits the mode to the shared AudioActivity
     * preferences file. A null or empty message skips the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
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
        SharedPreferences prefs = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Built like setPlaylistMode, except that the service gets the repeat mode directly rather
     * than through its playlist. getRepeatMode reads the REPEAT_MODE value committed here, so the
     * repeat cycle in onClick follows the last value saved by this method.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Pause is shown and play hidden only when playing is true and the service is on this
     * activity's playlist. For example, playing=true while the service plays another list still
     * shows play. Buttons missing from the layout are skipped.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean active = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the given URI has a cached copy on storage.
     */
    boolean isCached(String uri) {
        // Returns false early when the cache service is not bound or the URI is null or empty, so
        // getFilePath is only called with a non-empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True only for a non-null value that differs from lastHtml. A null argument gives false; a
     * non-null argument while lastHtml is still null gives true.
     */
    boolean isNewHtml(String html) {
        boolean result = false;
        if (html != null && !html.equals(lastHtml)) {
            result = true;
        }
        return result;
    }

    /**
     * Precondition: the list adapter must already be set by updateList, because the item is read
     * from it at position. The playlist index is set first, so the service receives a list that
     * already points at the track, and the intent also carries TRACK_INDEX. trackTitleView is
     * nulled so that refreshNowPlaying fetches the now-playing text again. If the service is not
     * bound yet, the same intent is used to bind it; otherwise the display refreshes at once.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, carrying over the current
     * track and player state when the service already plays the same list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // There are three outcomes. If the service has no playlist, newPlaylist is handed over as
        // it is. If the service holds a different list that does not match newPlaylist, the method
        // returns and the service keeps its own list. Otherwise the current index is carried
        // across when it can be found. Whenever the service already had a playlist, its player
        // state is copied before the hand-over, and the service is refreshed afterwards.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // isSameAs compares the service's playlist with the activity's playlist field,
                // not with newPlaylist. When they are identical, only the player state is copied.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the item that is
                    // actually playing. Otherwise the playing item is looked up in newPlaylist by
                    // item, then by URI. Example: service index 3, but the playing item is at 5 in
                    // newPlaylist, gives 5. If neither lookup finds it, -1 fails isValidIndex and
                    // newPlaylist keeps its own current index.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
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
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Keeps one Toast and only changes its text, instead of creating a new toast for each message;
     * null or empty messages are ignored.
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
     * Maps the three RingtoneManager types to their display strings; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String text = "";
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
     * Looks up the time view once and caches it; it does nothing if the layout has no time_current
     * view.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState can still save
     * it. refreshNowPlaying sets the title only while trackTitleView is null, and this method
     * caches the view again when it does.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist with a folder and modes but no track resources, publishes it through the
     * static setPlaylist, then asks the manager service to expand it from the four resource arrays
     * and save the result to the JSON file. The refresh spinner is shown until hideProgress runs.
     * If the builder returns null, a toast reports it and the list is redrawn from the current
     * playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131481.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio131481_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expanded = expander
                .setFolder("Radio131481/radio_playlist_515082_504518_131481")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (expanded != null) {
            Radio131481_PlaylistManager.setPlaylist(expanded);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio131481_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio131481_track_titles);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio131481_track_descriptions);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131481_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                    "Radio131481_playlist.json");
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Uses the activity's playlist first, then the bound service, and SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Reads the repeat mode saved in the shared preferences file and defaults to OFF. A stored
     * string that is not a RepeatMode name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * @brief Saves the current scroll position.
     */
    private void savePosition() {
        // Stores the first visible row and its pixel offset, so that updateList can pass them to
        // setSelectionFromTop. For example, row 7 scrolled 12 px off the top saves listIndex 7 and
        // listTop -12, and with no child view the offset is 0. This uses the activity-private
        // preferences, not the shared file that holds the modes.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Checks whether the current playlist is both loaded and in control of the
     * audio service.
     */
    final boolean isPlayingThisPlaylist() {
        // False when either the service or the playlist is missing, which makes
        // updatePlayPauseButtons show the play button.
        boolean result = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            result = playlist.matches(servicePlaylist);
        }
        return result;
    }

    /**
     * Acts only after the time view has been looked up: it stops the ticker and leaves the time
     * text visible.
     */
    void stopTicker() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @brief Checks whether this device has a cell phone radio. Used to figure
     *        out whether to display controls for setting sounds to "Ringtone"
     *        which would only apply to phone calls.
     */
    private boolean hasCellPhone() {
        // Defaults to true when no TelephonyManager is available, so only a reported
        // PHONE_TYPE_NONE turns off the ringtone features.
        boolean result = true;
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The text is chosen in this order: the service's now-playing text, unless it equals the
     * no_track placeholder, with the URI added when the item shows it; otherwise the playlist's
     * current item through formatItemTitle; otherwise listening_to with the theme name. The result
     * is a plain-text ACTION_SEND intent, used both by the share provider and by the share menu
     * item.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null
                    && track.length() > 0
                    && !track.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = formatItemTitle(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getThemeName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * If the refresh menu item exists, its view is replaced by an indeterminate progress view.
     * Otherwise the request is recorded so onCreateOptionsMenu can apply it once the item exists.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            // the menu item has to be created later...
            refreshProgressPending = true;
        }
    }

    /**
     * Sets the seek bar back to 0 and the time to 0:00; the seek bar is looked up again if onStop
     * cleared it.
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
     * Clears the pending flag even when there is no menu item, so a later onCreateOptionsMenu does
     * not start the spinner again.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Does nothing unless the service is playing from this activity's playlist. A position of -1
     * shows 0:00; otherwise TimeFormatter formats it. While the service is playing,
     * progressUpdater is scheduled on the time view 1000 ms later. The buttons are updated last,
     * from isPlaying.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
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
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist itself goes through the static
     * setPlaylist, which must therefore run before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131481.PlaylistManager.action.SAVE",
                null, this, Radio131481_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131481_playlist.json");
        Radio131481_PlaylistManager.setPlaylist(this.playlist);
        startService(intent);
    }

    void startTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the superclass handles the back press.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service again and starts its current index, or 0 without a
     * playlist; pause and stop only send the service's action. Previous and next go to the service
     * only when it is on this playlist; otherwise they move this playlist's own index and redraw
     * the list. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
     * starting from the saved value.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so a press always lands
                // on one of the two modes.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle reads the saved value, not the playlist, so it follows whatever
                // setRepeatMode last committed.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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

    /**
     * Menu item ids are list positions, and listOffset is added back here to get the playlist
     * index. The group id selects the action. An item id of -1, or an unknown group, goes to the
     * superclass; every handled group returns true, even when its guards skip the work.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;
        int index = menuItem.getItemId();
        if (index != -1) {
            // Adjust the index for the list offset.
            index = listOffset + index;
            switch (menuItem.getGroupId()) {
                // Deletes the cached copy: directly when the cache service is bound, otherwise
                // through a DELETE intent that starts AudioCacheService.
                case 19: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.fenvetor.missouri.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                }
                    break;
                // Cancels a download. This needs the bound cache service and has no intent
                // fallback.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                }
                    break;
                // Resets saved progress. For the item the service is on, the service is refreshed,
                // auto-play is turned off and its position is reset before the cached progress is
                // set to 0. For any other item only the cached progress is reset, which needs the
                // cache service. The list is redrawn only if something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean nowPlayingItem = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.matches(servicePlaylist)) {
                            nowPlayingItem = (playlist.isCurrentIndex(index));
                        }
                        if (nowPlayingItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                    break;
                // Stops playback, but only if the chosen item is the current one in this playlist
                // and the service is on this playlist.
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean nowPlayingItem = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.matches(servicePlaylist)) {
                            nowPlayingItem = (playlist.isCurrentIndex(index));
                        }
                        if (nowPlayingItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                    break;
                // Pauses under the same condition as the stop group above.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean nowPlayingItem = false;
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.matches(servicePlaylist)) {
                            nowPlayingItem = playlist.isCurrentIndex(index);
                        }
                        if (nowPlayingItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                    break;
                // Groups 15 and 14 both start the chosen track through playTrack.
                case 15: {
                    playTrack(index);
                }
                    break;
                case 14: {
                    playTrack(index);
                }
                    break;
                // Downloads without autoplay. Group 11 below is the same except that autoplay is
                // true. Live streams and items that are not downloadable are skipped without a
                // message.
                case 12: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                    break;
                case 11: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                    break;
                // Stores the item for onPrepareDialog, which starts the info fetch each time
                // dialog 3 is shown.
                case 6: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.getType().isLive();
                            pendingItem = item;
                            // progress dialog while fetching track info
                            showDialog(3);
                        }
                    }
                }
                    break;
                // Shares this item's formatItemTitle text; unlike buildShareIntent, it ignores the
                // service's now-playing text.
                case 4: {
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String description = formatItemTitle(item);
                                if (description.length() == 0) {
                                    description = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getThemeName(
                                                    this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT,
                                        description);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                    break;
                // Groups 3, 2 and 1 set the alarm, notification and ringtone sounds; each checks
                // its flag again here, not only when the menu was built.
                case 3: {
                    if (alarmAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                }
                    break;
                case 2: {
                    if (notificationAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
                    break;
                case 1: {
                    if (ringtoneAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Initializes UI units and loads the list of audio selections. Sets up a
     * callback for handling item selections and defines the layout for each
     * item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflating replaces the stub with the radio_controls layout; if no root view comes back,
        // the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View root = stub.inflate();
            if (root != null) {
                TextView text = (TextView) root.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        text.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }
        // Only play, pause and stop are given this activity as their click listener here.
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
        // A themeId of -1 means it has not been resolved yet, so the theme is looked up once per
        // instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    styleHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // A long press on a row then calls onCreateContextMenu.
        registerForContextMenu(listView);
        View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            // semi-transparent dark gray
            int bgColor = 0x7F333333;
            bgFrosting.setBackgroundColor(bgColor);
        }
        boolean needRefreshProgress = false;
        // Restores the fields that onSaveInstanceState wrote, under the same keys. A restored
        // pending item, or track info that was showing, sets needRefreshProgress, which later
        // forces the playlist load to use a max age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String debug = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needRefreshProgress = true;
            } else {
                needRefreshProgress = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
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
            refreshProgressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start asks updateList to sync with the service.
        needsInitialSync = (savedInstanceState == null);
        // If the playlist manager is idle, an expandable list is loaded from the saved file, and
        // any other list is built at once from the four resource arrays and shown. If the manager
        // is busy, the flags are recomputed only on a fresh start, and the spinner is shown only
        // while it is expanding.
        if (!Radio131481_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    com.fenvetor.missouri.R.array.Radio131481_track_types,
                    com.fenvetor.missouri.R.array.Radio131481_track_files);
            if (playlistExpandable) {
                // needRefreshAction keeps the refresh menu item, which calls expandPlaylist.
                needRefreshAction = true;
                // accept a saved playlist up to one day old
                long maxAge = 86400000L;
                if (showingTrackInfo || needRefreshProgress) {
                    // track info is shown or pending: do not accept a saved copy
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // getPlaylistMode runs before playlist is assigned, so it takes the mode from
                // whatever playlist or service the activity already holds, or SEQUENTIAL.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setFolder("Radio131481/radio_playlist_515082_504518_131481")
                        .setResources(this,
                                com.fenvetor.missouri.R.array.Radio131481_track_files,
                                com.fenvetor.missouri.R.array.Radio131481_track_titles,
                                com.fenvetor.missouri.R.array.Radio131481_track_descriptions,
                                com.fenvetor.missouri.R.array.Radio131481_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this,
                                com.fenvetor.missouri.R.array.Radio131481_track_types,
                                com.fenvetor.missouri.R.array.Radio131481_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio131481_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityTracker.onCreate(this, layout);
        WindowHelper.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Creates the context menu that appears on long-clicking a list item,
     * titled with the name of the track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids store the list position, not the playlist index, and onContextItemSelected adds
        // listOffset back. Example with listOffset 0: a long press on row 2 adds items with id 2,
        // which maps to playlist index 2. Nothing is added without a playlist or for an invalid
        // index, track info is offered only when an item exists, and the ringtone entry also needs
        // a phone radio.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed) {
                    if (hasCellPhone()) {
                        menu.add(1, info.position, 0,
                                R.string.audio_context_menu_ringtone);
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
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates a dialog described by the provided ID.
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 inflates trackInfoView once. Managed dialogs are created on their first show
        // and prepared on every show, so the content for each item is set in onPrepareDialog.
        Dialog result = null;
        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;
            case 2: {
                // track info
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new TrackInfoOkClickListener131481(this))
                        .setOnCancelListener(new TrackInfoCancelListener131481(this))
                        .create();
            }
                break;
            case 3: {
                // progress while fetching track info
                ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new ProgressCancelListener131481(this));
            }
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * Merges two menus. From the radio menu, share is kept only when shareEnabled is true, and its
     * provider gets a history file and the current share intent. From the default menu, refresh is
     * kept only when needRefreshAction is true. Calling showProgress here applies a spinner that
     * was requested before the item existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create a menu inflater to display the item's actions
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (provider != null) {
                    provider.setHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The info task is cancelled with interruption allowed, the pending item and the service
        // reference are dropped, and the background image lets go of its drawables.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Starts playback when the name of a track is clicked.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position,
            long id) {
        // Turns the row into a playlist index with listOffset and ignores negative results.
        int filePosition = listOffset + position;
        if (filePosition >= 0) {
            playTrack(filePosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * @brief Handles a user's selection from the options menu.
     * @param item The item selected among the items in the options menu.
     * @return true if the item was handled or false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that leave result false fall through to ActionBarHelper and then to the
        // superclass. The two shuffle items do this even after they change the mode, and the
        // repeat items do when no playlist is loaded. goto_current_track shows the
        // no_current_track toast whether or not a playlist exists.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                result = true;
            }
                break;
            case R.id.refresh: {
                // The scroll position is saved first, so that updateList can restore it when the
                // expanded list arrives.
                savePosition();
                expandPlaylist();
                result = true;
            }
                break;
            case R.id.share: {
                startActivity(buildShareIntent());
                result = true;
            }
                break;
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
            }
                break;
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            }
                break;
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
            }
                break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
            }
                break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
            }
                break;
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
            }
                break;
            default:
                break;
        }
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving here stores the scroll position every time the activity leaves the foreground.
        savePosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Every section (artist, album, year, the trackInfoShoutcast text and the description)
        // follows one pattern: non-empty text shows the heading, the divider and the value, while
        // null or empty text hides all three. The title always stays visible and falls back to
        // track_has_no_title.
        if (id == 2) {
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
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                View artistText = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        TextView artistField = (TextView) artistText;
                        artistField.setText(trackInfoArtist);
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
                View albumText = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        TextView albumField = (TextView) albumText;
                        albumField.setText(trackInfoAlbum);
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
                View yearText = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        TextView field = (TextView) yearText;
                        field.setText(trackInfoYear);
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
                View codeHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View codeLine = trackInfoView.findViewById(R.id.shoutcast_line);
                View codeText = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (codeHeading != null) {
                        codeHeading.setVisibility(View.VISIBLE);
                    }
                    if (codeLine != null) {
                        codeLine.setVisibility(View.VISIBLE);
                    }
                    if (codeText != null) {
                        TextView field = (TextView) codeText;
                        field.setText(trackInfoShoutcast);
                        codeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (codeHeading != null) {
                        codeHeading.setVisibility(View.GONE);
                    }
                    if (codeLine != null) {
                        codeLine.setVisibility(View.GONE);
                    }
                    if (codeText != null) {
                        codeText.setVisibility(View.GONE);
                    }
                }
                View description = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                View descriptionText = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        TextView field = (TextView) descriptionText;
                        field.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The runnable is posted to the scroll view, so it runs after the new
                        // description text has been laid out.
                        ScrollView trackInfoScrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            trackInfoScrollView.post(new ScrollToEndRunnable131481(
                                    this, trackInfoScrollView));
                        }
                    }
                } else {
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that suits the item. A live stream uses MetadataFetchTask,
            // unless isNewHtml finds that its URI equals lastHtml, in which case empty metadata is
            // shown at once. A bundled asset opens a file descriptor under the playlist folder for
            // AssetInfoTask. Any other item goes to FileInfoTask with its URI. The running task is
            // kept in trackInfoTask so that onDestroy can cancel it.
            AudioItem currentPlayerPendingItem = pendingItem;
            if (currentPlayerPendingItem != null) {
                if (currentPlayerPendingItem.getType().isLive()) {
                    if (isNewHtml(currentPlayerPendingItem.getUri())) {
                        pendingItem = currentPlayerPendingItem;
                        MetadataCallback131481 callback = new MetadataCallback131481(
                                this, currentPlayerPendingItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(
                                callback);
                        this.trackInfoTask = fetchTask;
                        fetchTask.execute(new String[] { currentPlayerPendingItem.getUri() });
                    } else {
                        showTrackInfo(currentPlayerPendingItem, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = currentPlayerPendingItem;
                    AssetInfoCallback131481 callback = new AssetInfoCallback131481(
                            this, currentPlayerPendingItem);
                    // isAsset decides between reading from the bundled assets and reading from a
                    // file path.
                    if (currentPlayerPendingItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        this.trackInfoTask = assetInfoTask;
                        try {
                            // Example: folder Radio131481/radio_playlist_515082_504518_131481 and
                            // file a.mp3 open
                            // Radio131481/radio_playlist_515082_504518_131481/a.mp3. A null or
                            // empty folder opens the file name alone, and the literal folder is
                            // used when no playlist is loaded.
                            String filename = currentPlayerPendingItem.getUri();
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio131481/radio_playlist_515082_504518_131481";
                            String fullPath = filename;
                            if (folder != null && !"".equals(folder)) {
                                fullPath = folder + "/" + filename;
                            }
                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(
                                    fullPath);
                            assetInfoTask.execute(new AssetFileDescriptor[] { assetFileDescriptor });
                        } catch (IOException e) {
                            // The task and the pending item are cleared before the error runnable
                            // is posted, so nothing refers to a task that never started.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new IoErrorRunnable131481(this,
                                        currentPlayerPendingItem));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        trackInfoTask = fileInfoTask;
                        fileInfoTask.execute(new String[] { currentPlayerPendingItem.getUri() });
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new NoItemRunnable131481(this));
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
        // Only an expandable playlist is checked: an EXPANDED status runs the expansion again, a
        // SAVED status reloads the file if it is under a day old, and any other status changes
        // nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio131481_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Kept until onResume applies it to the list view.
        listState = savedState.getParcelable("listState");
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
        // The flag is set before the superclass runs and reset in onPause.
        retainingInstance = true;
        Object result = super.onRetainNonConfigurationInstance();
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these keys back, and onRestoreInstanceState reads listState. The dialog's
        // scroll offset is written only while the track info dialog is showing; otherwise the key
        // is left out and onCreate reads 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // The default play mode is read again on every start, so a changed preference applies
        // after returning.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Both flags are checked, so a bind already requested by playTrack or an earlier onStart
        // is not repeated. BIND_AUTO_CREATE creates the service if it is not running.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent service = new Intent("com.fenvetor.missouri.audio.action.START", null,
                    this, AudioService.class);
            service.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Subscribes to the service's state, now-playing text, position, track-change and error
        // broadcasts; this receiver and the two below are registered only while their fields are
        // null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio131481AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio131481SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fenvetor.missouri.Radio131481.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio131481PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // seekBar is looked up again because onStop nulled it. refreshNowPlaying then brings the
        // display in line with a service that may have changed while the activity was stopped.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, then
        // releases what onStart acquired: the service binding, the three receivers, the cached
        // views and the refresh spinner.
        super.onStop();
        if (playlistExpandable) {
            if (!Radio131481_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Clearing bindPending together with serviceBound lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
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
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
