/*
 * Shows one station's playlist as a list and drives a bound AudioService from it, keeping the play
 * and pause buttons, the track title and the elapsed time in step with the service. The playlist
 * is either built at once from the track resource arrays or, when those need expanding, loaded,
 * expanded and saved by Radio131474_PlaylistManager through start intents, with results coming
 * back as broadcasts. onStart binds the service and registers three receivers, and onStop saves,
 * unbinds and unregisters them. playTrack, updateListAdapter and syncServicePlaylist move the
 * playlist between the activity, its adapter and the service. A per-row context menu offers track
 * info, ringtone, notification and alarm sounds, and sharing; track info runs a MetadataTask
 * behind a progress dialog and fills fields that survive recreation through the saved instance
 * state.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
 * onCreate registers this activity as the click listener of the play, pause and stop buttons;
 * onClick also switches on the prev, next, shuffle and repeat ids, so any view with one of those
 * ids that gets this listener is handled the same way.
 */
public class Radio131474 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Also compared against Playlist indexes in syncServicePlaylist and createShareIntent, and
     * against context menu item ids.
     */
    private static final int INVALID_INDEX = -1;           // Invalid index of selected list item
    // Context menu groups
    private static final int MENU_CONTEXT_SET_AS_RINGTONE = 1;
    /**
     * Each constant is the group id of a context menu entry added in onCreateContextMenu, while
     * the entry's item id carries the row position; onContextItemSelected reads the action from
     * the group and the row from the id, so these values must stay distinct.
     */
    private static final int MENU_CONTEXT_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int MENU_CONTEXT_SET_AS_ALARM_SOUND = 3;
    private static final int MENU_CONTEXT_SHARE = 4;
    private static final int MENU_CONTEXT_TRACK_INFO = 6;
    // Dialog items
    private static final int DIALOG_CHANGELOG = 0;
    /**
     * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills it on
     * every showing, which for DIALOG_GETTING_TRACK_INFO is also where the background lookup
     * starts.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Shared by all instances. onCreate calls getStyle(this, "list") on it to build the action bar
     * title view.
     */
    private static ActionBarStyler textFactory = new ActionBarStyler();
    /**
     * Registered in onStart only while null and unregistered and nulled in onStop, so it is
     * registered at most once at a time; it hears PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
     * PLAYLIST_SAVED, PLAYLIST_EXPANDED and ERROR from the playlist manager.
     */
    private Radio131474PlaylistManagerReceiver playlistReceiver;
    /**
     * The cache sync task; onStop cancels it and CacheConnection131474 drops it when the cache
     * service disconnects.
     */
    private CacheSyncTask131474 cacheTask;
    /**
     * The track info dialog's content view, inflated once in onCreateDialog; onPrepareDialog fills
     * its sections and onSaveInstanceState reads the scroll position from its scroll view while
     * the dialog shows.
     */
    private View infoView;
    /**
     * Vertical scroll offset of the track info dialog; saved as TrackInfoScrollY only while the
     * dialog shows, so a recreation without the dialog restores the default 0.
     */
    int infoScrollY;
    /**
     * The trackInfo strings are written by fillTrackInfo, shown by onPrepareDialog, where a null
     * or empty one hides its whole section, and saved under their own keys; trackInfoUrl holds the
     * item description and is saved as TrackInfoDescription.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoUrl;
    /**
     * The item whose track info is being looked up; set from the context menu before the progress
     * dialog shows, saved as GettingTrackInfo so a recreated activity repeats the lookup, and
     * cleared by fetchTrackInfo, clearTrackInfo, a failed asset open and onDestroy.
     */
    AudioItem pendingItem;
    /**
     * The lookup currently running for the progress dialog; onDestroy cancels it with
     * interruption, and fetchTrackInfo and resetTrackInfo drop the reference once it is no longer
     * needed.
     */
    MetadataTask metadataTask;
    /**
     * A stream URI compared by isNewLastBadHtml: when the chosen stream's URI equals it, no fetch
     * is started and the dialog gets empty metadata. Declared volatile so a write from another
     * thread is seen here; it is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the track arrays need the playlist manager; it
     * selects the load path in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh launch without saved state; updateListAdapter consumes it to start
     * track 0 once, and restoreExpandedState clears it.
     */
    boolean needsListRefresh;
    /**
     * List view state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied then cleared in onResume, so it is applied at most once per restore.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, non-null only when the options menu was built with needRefreshAction
     * set; showRefreshProgress swaps its view for a spinner.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * show it; also saved as StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable and
     * saved as NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is open; onPrepareDialog fills the dialog only when this is
     * true, and onCreate uses it to load the saved playlist with no age limit.
     */
    boolean showingTrackInfo;
    /**
     * Added to each list position to get a playlist index in onCreateContextMenu,
     * onContextItemSelected and onListItemClick.
     */
    private int listOffset;
    /**
     * The activity's own playlist, shown by the list adapter and handed to the service by
     * playTrack, onClick and syncServicePlaylist.
     */
    Playlist playlist;
    /**
     * These views are looked up with findViewById on first use and then reused; onStop nulls
     * seekBar and trackTitleView so they are found again after a restart.
     */
    SeekBar seekBar;
    TextView timeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text given to setTrackTitle, saved as StatusText so onCreate can put the title back
     * after recreation.
     */
    String statusText;
    /**
     * The bound playback service, null until the audio connection delivers it and nulled again in
     * onDestroy; each use in this class checks for null or goes through isPlayingPlaylist, which
     * does.
     */
    AudioService audioService;
    private Radio131474AudioServiceReceiver audioReceiver;
    /**
     * The bound cache service; isItemInUse asks it for the file path of a URI.
     */
    AudioCacheService audioCacheService;
    /**
     * Registered in onStart and unregistered in onStop; it hears the RINGTONE_SET and ERROR
     * broadcasts sent after setAsRingtone starts SetRingtoneService.
     */
    private Radio131474SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means unset. onCreate replaces it with ActionBarHelper.getThemeId, and it is then
     * passed as the style argument to ActionBarHelper calls.
     */
    int themeId = -1;
    /**
     * A single Toast reused by showToast, so rapid mode changes replace the shown text instead of
     * queueing one toast after another.
     */
    private Toast toast = null;
    /**
     * True between onServiceConnected and onStop or onServiceDisconnected; playTrack binds first
     * when it is false.
     */
    boolean serviceBound = false;
    /**
     * Set and cleared by CacheConnection131474 as the cache service connects and disconnects.
     */
    boolean cacheBound = false;
    /**
     * Whether BlinkRunnable131474 shows the time at its next run; it flips the flag each time.
     */
    boolean blinkVisible;
    /**
     * Set when bindService is called and cleared in onStop, so onStart does not issue a second
     * bind while a first one is still connecting.
     */
    private boolean bindPending = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries twice: in
     * onCreateContextMenu when the entries are added and in onContextItemSelected before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Whether the options menu keeps its share item with a ShareActionProvider; when false the
     * item is removed.
     */
    private boolean shareVisible = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * later on that thread, after the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * Both connections are shared by every bind and unbind call in this class, as unbindService
     * must get the same object that bindService did.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection131474(this);
    private ServiceConnection cacheConnection = new CacheConnection131474(this);
    /**
     * Stopped (the time steady) by stopBlinking and started (the time blinks) by resumePausedTrack
     * as the player state changes.
     */
    ProgressTicker refreshController = new ProgressTicker(new BlinkRunnable131474(this));

    /**
     * Posted from refreshPlaybackUi one second ahead while audio is playing.
     */
    Runnable progressUpdater = new ProgressRunnable131474(this);

    /**
     * Static helper for classes of the package, delegating to TimeFormatter.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the "listening to" text for the specified item.
     *
     * @param item The item
     * @return The display string
     */
    private String buildNowPlayingText(AudioItem item) {
        // Builds title, then an optional parenthesis of the non-empty artist, album and year
        // joined by ", ", then the URI when the item shows it. Example: title "Song", artist "A",
        // no album, year "1999" gives "Song (A, 1999)". With no title the URI alone is used, and
        // with no URI the empty string.
        String text;

        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // The parenthesis is added only if at least one of the three parts is non-empty,
                // so a bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                text = item.getUri();
                if (text != null && text.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }

        // The built text, even an empty one, is always wrapped in the listening_to format string.
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Sets the selected item in the list as the ringtone, notification sound or alarm sound.
     *
     * @param itemIndex The item index
     * @param type The ringtone type
     */
    private void setAsRingtone(final int itemIndex, final int type) {
        // Checks run in this order: external storage mounted, playlist present, valid index and
        // item, item not live, then the phone check. Each failure shows its own long toast and
        // starts nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (isPhoneIdle() || type != RingtoneManager.TYPE_RINGTONE) {
                        // SetRingtoneService gets the item, the playlist folder and the type; its
                        // outcome comes back as a broadcast to ringtoneReceiver.
                        final Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtone.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtone.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtone);
                    } else {
                        Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio131474_PlaylistManager to load the saved playlist file, passing maxAgeMilliSecs
     * through as the age limit. onCreate passes 0 when track info must be restored and one day
     * otherwise. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMilliSecs) {
        // The file name must match the one used by savePlaylist and expandPlaylist, since all
        // three address the same saved playlist.
        Intent intent = new Intent("com.fenvetor.missouri.Radio131474.PlaylistManager.action.LOAD", null,
                this, Radio131474_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                "Radio131474_playlist.json");
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * The first call creates the adapter; later calls only swap its playlist. Then the list is
     * scrolled to the row and pixel offset stored by saveListPosition, both defaulting to 0.
     */
    final void updateListAdapter(final ListView knownList) {
        if (knownList != null) {
            // Set up the list adapter if necessary
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131474));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restore the most recently saved index and scroll position
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                int pos = pref.getInt("listIndex", 0);
                int offset = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(pos, offset);
            }

            // If necessary, start playing immediately.
            if (needsListRefresh && playlist != null && audioService != null) {
                final boolean listAlreadyMatchesPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !listAlreadyMatchesPlaylist)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Sets the currently playing track information.
     *
     * @param item The current audio item.
     * @param metadata The current track metadata for that item, if any (may be null)
     */
    private void fetchTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // Clearing the task and pending item first marks the lookup as finished, so
        // onSaveInstanceState no longer saves GettingTrackInfo; the display step is posted to run
        // on the main thread after the current callback.
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new com.fenvetor.missouri.PlayTrackRunnable131474(
                    this, item, metadata));
        }
    }

    static void fillTrackInfo(Radio131474 radio, AudioItem item, StreamMetadata metadata) {
        // The empty metadata singleton counts as no metadata, so a stream skipped through
        // lastBadHtml shows only its title and no stream section.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Station" and song title "Tune" give "Station", two line
                // separators, then "Tune".
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline by a non-zero status, current and unique listeners,
            // peak listeners, max listeners and bitrate, each formatted from a string resource.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(separator)
                    .append(radio.getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so the dialog hides those three sections for
        // this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoUrl = item.getDescription();
    }

    /**
     * The mode is set on both the local and the service playlist, since they may be distinct
     * objects, then stored under PLAYLIST_MODE with a synchronous commit. A null or empty message,
     * as the options menu passes, shows no toast.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences pref = getSharedPreferences("com.fenvetor.missouri.AudioActivity",
                MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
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
     * The stored REPEAT_MODE is what getRepeatMode reads back, so the repeat button's cycle in
     * onClick depends on this write and not on the playlist's own value.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences pref = getSharedPreferences("com.fenvetor.missouri.AudioActivity",
                MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    final void updatePlayPauseButtons(final boolean incomingState) {
        // Pause shows only when the incoming state is true and the service is on a playlist
        // matching this one; in every other case play shows. When both buttons are found exactly
        // one of them is visible.
        final boolean state = incomingState && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (state) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (state) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without touching the service when the cache service is unbound or the URI is null or
     * empty; otherwise true when a file exists at the path the cache service gives for the URI.
     */
    static boolean isItemInUse(Radio131474 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    private boolean isNewLastBadHtml(final String uri) {
        // A null URI gives false, so onPrepareDialog then shows empty metadata instead of starting
        // a fetch.
        boolean result = (uri != null && !uri.equals(lastBadHtml));
        return result;
    }

    /**
     * The item is read from the adapter, so the adapter must already be set. With no bound service
     * only the playlist index changes and nothing is sent.
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        final AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service gets this playlist with auto-play off, then a play intent carrying the
            // index as TRACK_INDEX.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Clearing the cached title view makes refreshPlaybackUi rewrite the title, since it
            // only sets the title when this view is null.
            trackTitleView = null;
            // refreshPlaybackUi needs a bound service. When not yet bound, the same intent is used
            // to bind first.
            if (!serviceBound) {
                bindPending = true;
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Package-level entry to the private fetchTrackInfo for callbacks outside this class.
     */
    static void showTrackInfo(Radio131474 radio, AudioItem item, StreamMetadata metadata) {
        radio.fetchTrackInfo(item, metadata);
    }

    /**
     * Installs newPlaylist in the service. When the service already holds another playlist that
     * does not match newPlaylist, nothing changes. When it holds this activity's own playlist, the
     * current-track search is skipped and only the player state is copied.
     */
    static void syncServicePlaylist(Radio131474 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameAs(radio.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Find the current track in the new playlist
                    int foundIndex = servicePlaylist.getCurrentIndex();
                    if (foundIndex == INVALID_INDEX
                            || !AudioItem.isSame(servicePlaylist.getItem(foundIndex),
                            radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            foundIndex = newPlaylist.indexOf(currentItem);
                            if (foundIndex == INVALID_INDEX) {
                                foundIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            foundIndex = INVALID_INDEX;
                        }
                    }
                    if (newPlaylist.isValidIndex(foundIndex)) {
                        newPlaylist.setCurrentIndex(foundIndex);
                    }
                }
                // With no service playlist at all, newPlaylist is installed without copying a
                // player state.
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    private void showToast(final String msg) {
        // Null or empty messages are ignored, so callers can pass an optional message straight
        // through.
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private String getRingtoneTypeName(final int type) {
        String result;
        // The default case throws, so callers may pass only the three RingtoneManager types, as
        // onContextItemSelected does.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    final void setTimeText(final String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * The track info dialog opens scrolled to the top.
     */
    static void updateTrackInfoViews(Radio131474 radio) {
        // Setting infoScrollY to 0 means the next restore or save of the dialog starts from the
        // top unless the live scroll view reports otherwise.
        radio.infoScrollY = 0;
    }

    final void setTrackTitle(final String text) {
        // The text is stored even when the view is not found, so it is still saved and restored
        // with the instance state.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static void clearTrackInfo(Radio131474 radio) {
        radio.pendingItem = null;
    }

    static void resetTrackInfo(Radio131474 radio) {
        radio.metadataTask = null;
    }

    /**
     * Builds an empty playlist for the station folder and hands it to Radio131474_PlaylistManager
     * through its static setter. The manager is then asked to fill it from the track resource
     * arrays and save the result. Completion arrives as PLAYLIST_EXPANDED, or as ERROR with
     * ERROR_EXPANDING, and both hide the spinner shown here.
     */
    final void expandPlaylist() {
        // The local playlist hides the field, so the field is left as it is here; the new, empty
        // playlist reaches the manager only through the static setter, which must happen before
        // startService.
        final Intent expandIntent = new Intent("com.fenvetor.missouri.Radio131474.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio131474_PlaylistManager.class);
        final Playlist playlist = new PlaylistExpander(this).setFolder(
                "Radio131474/radio_playlist_515082_504518_131474").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(
                getClass().getName()).build();
        if (playlist != null) {
            Radio131474_PlaylistManager.setPlaylist(playlist);
            expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio131474_track_files);
            expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio131474_track_titles);
            expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio131474_track_descriptions);
            expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131474_track_types);
            expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                    "Radio131474_playlist.json");
            expandIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // When the builder returns null, the list is refreshed with the current playlist so
            // the user still sees something.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Retrieves the playlist ordering mode based on the current playlist or service.
     *
     * @return the playlist ordering mode.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;

        if (result == null) {
            // The local playlist's mode wins, then the service's mode, then SEQUENTIAL when
            // neither exists.
            if (playlist != null) {
                // Playlist mode is stored in the playlist, if it is loaded.
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                // If that fails, use the one owned by the service.
                result = audioService.getPlaylistMode();
            } else {
                // Otherwise use the default.
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    final RepeatMode getRepeatMode() {
        // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name;
        // with nothing stored, OFF is returned.
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    private void saveListPosition() {
        // Stores the first visible row and the pixel offset of its top. Example: row 7 first
        // visible with its top 12 px above the list gives listIndex 7 and listTop -12, which
        // updateListAdapter replays through setSelectionFromTop. An empty list stores offset 0.
        final int listIndex = getListView().getFirstVisiblePosition();
        final View top = getListView().getChildAt(0);
        final int listTop = top == null ? 0 : top.getTop();

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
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

    final boolean isPlayingPlaylist() {
        // True when the service's playlist matches this one, whether or not audio is playing.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    static void stopBlinking(Radio131474 radio) {
        // Making the time visible keeps it from being left hidden halfway through a blink.
        if (radio.refreshController != null && radio.timeView != null) {
            radio.refreshController.stop();
            radio.timeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPhoneIdle() {
        boolean result;
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // True when no TelephonyManager is available or the device reports any phone type other
        // than PHONE_TYPE_NONE.
        result = mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return result;
    }

    /**
     * Builds share intent.
     *
     * @return a share intent for the current track or item
     */
    private Intent createShareIntent() {
        String text = "";
        // The service's now-playing text is used unless it equals the no_track string; the item
        // URI is then appended if the item shows it. Without a track, the playlist's current item
        // is used, and with no text at all the theme name fills the listening_to string.
        if (audioService != null && audioService.hasTrack()) {
            final String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != INVALID_INDEX) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
        }
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    /**
     * Starts displaying progress on the action bar
     */
    private void showRefreshProgress() {
        // Before the options menu exists, the request is only remembered; onCreateOptionsMenu
        // applies it once refreshItem is set.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    static void resetProgress(Radio131474 radio) {
        // Sets the seek bar to 0 and the time to "0:00", for example after playback ends or fails.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Stops displaying progress on the action bar
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Clearing the flag too stops a later menu rebuild from showing a spinner that was already
        // hidden.
        progressPending = false;
    }

    final void refreshPlaybackUi() {
        // Does nothing unless the service is on this playlist. A position of -1 shows "0:00". The
        // title is written only when its view is not yet cached, which is why playTrack and onStop
        // clear trackTitleView.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int time = audioService.getPosition();
                if (time != -1) {
                    setTimeText(TimeFormatter.format(time));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the static setter before the intent starts, since the
     * intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131474.PlaylistManager.action.SAVE", null,
                this, Radio131474_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                "Radio131474_playlist.json");
        Radio131474_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * The player is paused: the time blinks.
     */
    static void resumePausedTrack(Radio131474 radio) {
        // Starts the ticker, which flips blinkVisible and the time view on each run.
        if (radio.refreshController != null) {
            radio.refreshController.start();
        }
    }

    /**
     * On the first load, the list update starts the first track unless the service is busy.
     */
    static void restoreListPosition(Radio131474 radio) {
        radio.updateListAdapter(radio.getListView());
    }

    /**
     * Ends the first load, so the first track is started once.
     */
    static void restoreExpandedState(Radio131474 radio) {
        radio.needsListRefresh = false;
    }

    /**
     * The cache service is gone: its sync task is dropped.
     */
    static void clearCacheState(Radio131474 radio) {
        radio.cacheTask = null;
    }

    @Override
    public void onBackPressed() {
        // The tracker is told first because super.onBackPressed finishes the activity by default.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Play sends the current playlist index, or 0 without a playlist, after handing the
        // playlist to the service; pause and stop only send their action intents.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent serviceIntent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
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
                // When the service is on this playlist, the service moves tracks. Otherwise only
                // the local cursor moves and the list redraws, so the highlight changes without
                // playback.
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
                // Any mode other than SEQUENTIAL counts as on and switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode current = getRepeatMode();
                // Each click advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
                switch (current) {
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
        boolean result;
        // The item id is the row position set in onCreateContextMenu, so adding listOffset gives
        // the playlist index. A known group returns true even when its flag blocks the action; an
        // unknown group goes to super.
        int index = item.getItemId();
        if (index != INVALID_INDEX) {
            index = listOffset + index;
            switch (item.getGroupId()) {
                case MENU_CONTEXT_SET_AS_RINGTONE:
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_CONTEXT_SET_AS_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_CONTEXT_SET_AS_ALARM_SOUND:
                    if (alarmAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_CONTEXT_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            // Shares the chosen row's text, not the current track's, and starts
                            // the send intent directly.
                            final AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                String text = buildNowPlayingText(selected);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getThemeName(this, themeId));
                                }
                                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                intent = sendIntent;
                            } else {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case MENU_CONTEXT_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            selected.getType().isLive();
                            // pendingItem must be set before showDialog, since onPrepareDialog
                            // reads it to choose and start the lookup.
                            pendingItem = selected;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The stub is replaced by the controls layout; with inflated id NO_ID the inflated root
        // keeps its own id. If inflation yields nothing the stub is hidden.
        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            final View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure is ignored and the title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        // onCreate wires only play, pause and stop to onClick; the same cached fields are used
        // later by updatePlayPauseButtons.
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

        // The theme is read once; themeId then feeds the action bar setup, theme updates in
        // onStart and the share fallback text.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, textFactory.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView list = getListView();
        // Long-pressing a row now calls onCreateContextMenu with an AdapterContextMenuInfo, which
        // that method relies on.
        registerForContextMenu(list);

        // Set up background frosting
        final View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        boolean fetchTrackInfo;
        // A recreated activity restores the track info fields, title, spinner and menu flags; the
        // local fetchTrackInfo records whether a lookup or the dialog was active, which picks the
        // load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            fetchTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoUrl = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            fetchTrackInfo = false;
        }

        needsListRefresh = savedInstanceState == null;

        // While the manager is loading, no new load starts. Otherwise an expandable playlist is
        // loaded from its saved file, and a plain one is built at once from the resource arrays
        // and shown.
        if (!Radio131474_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio131474_track_types,
                    R.array.Radio131474_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final long playlistTimeout = showingTrackInfo || fetchTrackInfo ? 0L : 86400000L; // 1 day
                loadPlaylist(playlistTimeout);
            } else {
                playlist = new PlaylistExpander(this).
                        setFolder("Radio131474/radio_playlist_515082_504518_131474").
                        setResources(this,
                                R.array.Radio131474_track_files,
                                R.array.Radio131474_track_titles,
                                R.array.Radio131474_track_descriptions,
                                R.array.Radio131474_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(getClass().getName()).
                        build();

                updateListAdapter(list);
            }
        } else {
            // On recreation playlistExpandable was already restored from the saved state, so it is
            // recomputed only on a fresh start; the spinner shows again if an expansion is still
            // running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio131474_track_types,
                        R.array.Radio131474_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio131474_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.apply(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Adds nothing when the playlist is missing or the index invalid. Every entry uses its
        // action as group and the row position as id, and the ringtone entry also needs
        // isPhoneIdle.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(
                index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_CONTEXT_TRACK_INFO, info.position, 0,
                    R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhoneIdle()) {
                menu.add(MENU_CONTEXT_SET_AS_RINGTONE, info.position, 0,
                    R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(MENU_CONTEXT_SET_AS_NOTIFICATION_SOUND, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(MENU_CONTEXT_SET_AS_ALARM_SOUND, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(MENU_CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and cached by the activity; onPrepareDialog runs
        // before each showing.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_CHANGELOG: {
                dialog = DialogFactory.create(this);
                break;
            }

            case DIALOG_TRACK_INFO: {

                final LayoutInflater factory = LayoutInflater.from(this);
                // Inflated without a parent because AlertDialog takes it as its content view.
                infoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok,
                            new com.fenvetor.missouri.DismissClickListener131474(this))
                        .setOnCancelListener(
                            new com.fenvetor.missouri.DismissCancelListener131474(this))
                        .create();
                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                final ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                // Cancelling the progress dialog goes through CancelTaskListener131474, which gets
                // this activity so it can reach metadataTask.
                progress.setOnCancelListener(
                    new com.fenvetor.missouri.CancelTaskListener131474(this));
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share intent is built when the menu is created, so the provider shares the text as
        // of that moment. The radio menu is inflated before the default menu, and the refresh item
        // is dropped unless needRefreshAction is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;

        audioService = null;
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // A negative playlist index is ignored; super still runs for every click.
        final int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle cases leave result false, so after changing the mode the item also goes to
        // ActionBarHelper and then super. The repeat cases act and report handled only with a
        // playlist.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding so updateListAdapter can scroll back
                // to it afterwards.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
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

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }

            default:
                break;
        }

        if (!result) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // Saving in onPause means the stored position is current whenever the activity leaves the
        // foreground.
        saveListPosition();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {

            // Sections are filled only while showingTrackInfo is true. The title falls back to
            // track_has_no_title; artist, album, year, stream and description sections each show
            // with their heading and line only when their text is non-empty.
            if (showingTrackInfo && infoView != null) {
                final TextView titleText = (TextView) infoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = infoView.findViewById(R.id.artist_heading);
                final View artistLine = infoView.findViewById(R.id.artist_line);
                final TextView artistText =
                        (TextView) infoView.findViewById(R.id.artist_text);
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

                final View albumHeading = infoView.findViewById(R.id.album_heading);
                final View albumLine = infoView.findViewById(R.id.album_line);
                final TextView albumText =
                        (TextView) infoView.findViewById(R.id.album_text);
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

                final View yearHeading = infoView.findViewById(R.id.year_heading);
                final View yearLine = infoView.findViewById(R.id.year_line);
                final TextView yearText =
                        (TextView) infoView.findViewById(R.id.year_text);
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

                final View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText =
                        (TextView) infoView.findViewById(R.id.shoutcast_text);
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

                final View descriptionHeading = infoView.findViewById(R.id.description_heading);
                final View descriptionLine = infoView.findViewById(R.id.description_line);
                final TextView descriptionText =
                        (TextView) infoView.findViewById(R.id.description_text);
                if (trackInfoUrl != null && trackInfoUrl.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoUrl);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the scroll view has laid out the new
                            // text.
                            scrollView.post(new com.fenvetor.missouri.ScrollRunnable131474(
                                    this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Streams fetch metadata from their URI unless it equals lastBadHtml. Assets and
                // other files read tags with AssetInfoTask or FileInfoTask, and each task's
                // callback gets this activity and the item.
                final boolean isStream = item.getType().isLive();
                if (isStream) {
                    if (isNewLastBadHtml(item.getUri())) {
                        pendingItem = item;
                        ItemCallback131474 callback = new ItemCallback131474(this, item);
                        final MetadataFetchTask task = new MetadataFetchTask(callback);
                        metadataTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        fetchTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    final com.fenvetor.missouri.TrackInfoCallback131474 callback
                            = new com.fenvetor.missouri.TrackInfoCallback131474(this,
                            item);
                    if (item.isAsset()) {
                        final AssetInfoTask task =
                                new AssetInfoTask(callback);
                        metadataTask = task;
                        try {
                            String path = item.getUri();
                            // Asset paths are folder plus "/" plus the item URI, using the station
                            // folder when there is no playlist. Example: folder "F" and URI
                            // "a.mp3" give "F/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : "Radio131474/radio_playlist_515082_504518_131474";
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            // openFd throws IOException when the asset is missing or stored
                            // compressed; the handler then clears the lookup state and posts the
                            // dialog step for the item.
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new com.fenvetor.missouri.TrackInfoDialogRunnable131474(
                                        this, item));
                            }
                        }
                    } else {
                        final FileInfoTask task =
                                new FileInfoTask(callback);
                        metadataTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item, for example after the lookup state was cleared, an error
                // step is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable131474(this));
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are reloaded: EXPANDED expands again, SAVED loads the file
        // with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio131474_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 1 day
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // The platform calls this with a non-null bundle, after onStart; the list state is applied
        // later in onResume.
        listState = icicle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied here rather than in onRestoreInstanceState so the list is restored after the
            // adapter is set.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is also kept in the field, so onResume can apply it again if the activity
        // returns without being recreated.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog shows; otherwise no
        // TrackInfoScrollY is saved.
        if (showingTrackInfo) {
            if (infoView != null) {
                final View scrollView = infoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    infoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoUrl);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Binds only when neither bound nor already binding; the START action with PLAYER_TYPE 3
        // creates the service if needed.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            final Intent serviceIntent = new Intent(
                    "com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null and onStop unregisters and
        // nulls it, so a start after a stop registers it again.
        if (audioReceiver == null) {
            IntentFilter f = new IntentFilter(
                    "com.fenvetor.missouri.broadcast.STATE_CHANGED");
            f.addAction(
                    "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction(
                    "com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            f.addAction(
                    "com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            f.addAction(
                    "com.fenvetor.missouri.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio131474AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, f);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter f = new IntentFilter(
                    "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            f.addAction(
                    "com.fenvetor.missouri.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio131474SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, f);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter f = new IntentFilter(
                    "com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction(
                    "com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction(
                    "com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction(
                    "com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction(
                    "com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio131474PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, f);
            }
        }

        // The seek bar is looked up afresh because onStop nulls it; the UI is refreshed at once
        // with whatever the service reports.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable && !Radio131474_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Only a completed binding is unbound here; bindPending is reset with it so the next
        // onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Nulling the title view makes the next refreshPlaybackUi rewrite the title, and the
        // spinner is hidden because the menu item may not survive the stop.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }
}
