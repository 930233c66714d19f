/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService by sending it command intents through startService. The Playlist is either built
 * right away from resource arrays or, when it is expandable, loaded, expanded and saved by the
 * Radio131492_PlaylistManager service, which answers with broadcasts. onStart binds the audio
 * service and registers three receivers, and onStop saves the playlist when needed, unbinds and
 * unregisters them, so the fields playlist, audioService and audioCacheService may be null at any
 * point between. Track info flows from a context-menu pick, to a progress dialog whose preparation
 * starts a loader, to showTrackInfo and setTrackInfo, and finally into the info dialog.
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
import android.text.format.DateUtils;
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
 * List activity that owns the playlist shown on screen and forwards every playback command to
 * AudioService. It is its own click listener for the control buttons, so onClick dispatches on the
 * view id.
 */
public class Radio131492 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Name of the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE. The list
     * scroll position and player state go to getPreferences instead, which is a separate
     * per-activity file.
     */
    public static final String PREFS_NAME = "com.fenvetor.missouri.AudioActivity";

    /**
     * Id of the dialog built by DialogFactory; each id below is passed to showDialog and resolved
     * in onCreateDialog.
     */
    private static final int DLG_DISMISS_BOX_ID = 0;
    /**
     * Id of the dialog that shows the fetched track info. Its view is filled in onPrepareDialog
     * from the trackInfo* fields.
     */
    private static final int DLG_TRACK_INFO_ID = 2;
    /**
     * Id of the indeterminate progress dialog shown while track info loads. Preparing it is what
     * starts the loader.
     */
    private static final int DLG_SHOW_TRACK_INFO_ID = 3;

    private static boolean keepAlive = true;
    /**
     * Static, so every instance of this activity shares one styler; onCreate asks it for the
     * "list" style.
     */
    private static ActionBarStyler themeHelper = new ActionBarStyler();

    /**
     * Asset folder passed to each PlaylistExpander, and the fallback path prefix for asset tracks
     * when no playlist is loaded yet.
     */
    protected static final String Radio131492PlaylistName = "Radio131492/radio_playlist_515082_504518_131492";

    //
    // Private member variables
    //
    private Radio131492PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Task cancelled and dropped in onStop.
     */
    private CacheSyncTask131492 trackInfoTask;
    /**
     * Inflated once in onCreateDialog and kept, so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog, saved only while the dialog shows and restored in
     * onCreate (0 when absent).
     */
    int trackInfoScrollY;

    /**
     * The trackInfo* strings are written by setTrackInfo, saved and restored across recreation,
     * and shown in onPrepareDialog, where a null or empty value hides that section.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose info is being fetched. It is saved under "GettingTrackInfo", so after recreation
     * onCreate knows a fetch was underway, and showTrackInfo clears it.
     */
    AudioItem trackInfoItem;
    /**
     * Loader currently running for trackInfoItem; onDestroy cancels it and showTrackInfo drops it.
     */
    MetadataTask trackInfoLoader;

    /**
     * Live-stream address that isNewHtml rejects; while it equals a stream's address, no fetch is
     * started and empty metadata is shown. volatile makes a write on one thread visible to reads
     * on others.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist goes through the PlaylistManager service; this decides whether
     * onRestart reloads it and onStop saves it.
     */
    private boolean playlistExpandable;

    /**
     * True only when the activity is created without saved state. refreshListAdapter uses it once
     * to decide on autoplay.
     */
    boolean firstLoad;

    private boolean configChanging;

    /**
     * List view state from the saved bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;

    /**
     * Refresh item from the last options menu, or null when the menu has none. It hosts the
     * spinner while the playlist expands.
     */
    private MenuItem refreshMenuItem;

    /**
     * Remembers that the spinner was asked for before refreshMenuItem existed; onCreateOptionsMenu
     * shows it once the item is found.
     */
    private boolean refreshPending;

    /**
     * Whether the refresh item stays in the options menu; it is set for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * True while the info dialog is open. It is saved, and on recreation it makes onCreate load
     * the playlist with a max age of 0.
     */
    boolean showingTrackInfo;

    /**
     * Added to each list position to get a playlist index, both in click handling and in the
     * context menu.
     */
    private int listOffset;

    /**
     * Playlist bound to the adapter; null until it is built or loaded.
     */
    Playlist playlist;

    CacheSyncTask131492 itemLoader;

    /**
     * The seekBar, currentTimeView and other view fields are looked up lazily by id, and a null
     * field means "look it up again on next use".
     */
    SeekBar seekBar;

    TextView currentTimeView;

    /**
     * Set to null in playTrack and onStop, which makes updateNowPlaying rewrite the title on its
     * next run.
     */
    private TextView trackTitleView;

    private ImageView albumArtView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Last title shown, kept even if the view is missing so it survives recreation under
     * "StatusText".
     */
    String statusText;

    /**
     * Bound playback service; null until connected and again after onDestroy, so every use is
     * guarded.
     */
    AudioService audioService;

    boolean cacheServiceConnected;

    /**
     * Cache service; when it is null, the context-menu download and delete actions send intents to
     * AudioCacheService instead of calling it.
     */
    AudioCacheService audioCacheService;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One toast that is reused, so a new message replaces the shown text rather than queueing
     * another toast.
     */
    private Toast toast = null;

    /**
     * serviceConnected tracks an established binding. bindRequested blocks a second bindService
     * between the request and the connection, and onStop clears both.
     */
    boolean serviceConnected = false;

    private boolean bindRequested = false;

    /**
     * The ringtone, notification and alarm options start off and sharing starts on. Each flag
     * gates both the menu entry and its handler.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    private boolean shareMenuVisible = false;

    boolean pendingAutoplay = false;

    /**
     * Created during field setup while the activity is being constructed on the main thread, so
     * anything posted to it runs on the main thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Ticker driven by BlinkRunnable131492. stopTrackInfoAnimator starts it and
     * startTrackInfoAnimator stops it.
     */
    ProgressTicker trackInfoAnimator = new ProgressTicker(new BlinkRunnable131492(this));

    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable updateTimeRunnable = new ProgressUpdateRunnable131492(this);

    /**
     * Builds the share text "Title (Artist, Album, Year)", leaving out empty parts and appending
     * the item's uri when showsUri is set. With title "T", no artist, album "A" and year "Y", the
     * result is "T (A, Y)". With no title, the uri alone is used, and with a null item the text is
     * empty. The text is always wrapped in the listening_to string.
     */
    private String getShareText(AudioItem item)
    {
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
                // The parentheses are added only when at least one detail exists, so a bare title
                // stays unadorned.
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
                // With no title, the uri stands in; if that is empty too, the listening_to string
                // wraps an empty text.
                String name = item.getUri();
                if (name != null && name.length() > 0) {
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
     * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
     * track isn't live, and a ringtone needs a cellular device. Only then does SetRingtoneService
     * get the item, folder and type. Its outcome arrives through ringtoneReceiver as RINGTONE_SET
     * or ERROR.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item
                    != null) {

                    // Don't set a live stream url (a Shoutcast stream)
                    // as a ringtone
                    if (item.getType().isLive()) {
                        // getRingtoneTypeName throws for anything except the three RingtoneManager
                        // types, which are the only values the callers pass.
                        String ringtoneName = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneName), Toast.LENGTH_LONG).show();
                    } else if (!hasCellularService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
            String ringtoneName = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the PlaylistManager service to read the saved JSON playlist, passing maxAge in
     * milliseconds. onCreate passes 0 when track info was showing or being fetched, and one day
     * otherwise. The result comes back as a broadcast to playlistManagerReceiver.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131492.PlaylistManager.action.LOAD", null, this, Radio131492_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131492_playlist.json");
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * list position that savePreferences stored. On the first load it may also start playback. A
     * null listView does nothing at all.
     */
    void refreshListAdapter(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131492));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore previous position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Index is the first visible row, and top is that row's pixel offset from the list
                // top, both as written by savePreferences.
                getListView().setSelectionFromTop(index, top);
            }

            // Autoplay needs both the playlist and the service; if either is missing, firstLoad
            // stays true and a later call can still autoplay.
            if (firstLoad && playlist != null && audioService != null) {
                boolean listsEqual = playlist.matches(audioService.getPlaylist());
                // Start from track 0 when the service is stopped, or when it is paused on a
                // different list. A paused service already on this list is left alone.
                if (audioService.isIdle() || (audioService.isPaused() && !listsEqual)) {
                    // Play first track from the beginning.
                    playTrack(0);
                }
                // Cleared here so that autoplay happens at most once per fresh creation.
                firstLoad = false;
            }
        }
    }

    /**
     * Clears the pending loader state, then posts the result. The handler was created on the main
     * thread, so LoadTrackRunnable131492 runs there even when this is called from a loader callback.
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata streamMetadata)
    {
        trackInfoLoader = null;
        trackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new LoadTrackRunnable131492(this, item, streamMetadata));
        }
    }

    /**
     * Fills the trackInfo* fields for the info dialog. item must be non-null, since every branch
     * reads its title. With metadata, the song title follows the item title after a blank line,
     * for example "Station" then "Song", and the status block lists online state, listeners, peak,
     * maximum and bitrate. Artist, album and year are always cleared, so those dialog sections
     * stay hidden.
     */
    void setTrackInfo(AudioItem item, StreamMetadata streamMetadata)
    {
        // The != test compares references with what StreamMetadata.empty() returns, so only that
        // exact value takes the plain-title branch.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + streamMetadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline, and any other value reads as online.
            trackInfoShoutcast = new StringBuilder()
                .append(streamMetadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))).append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streamMetadata.getPeakListeners()))).append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(streamMetadata.getMaxListeners()))).append(newline)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(streamMetadata.getBitrate()))).toString();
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
     * True only when the cache service is bound, the uri is non-empty, and the cached file exists
     * on disk; each call checks the file system.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its position. If the service
     * holds a different list that doesn't match the new one, the service is left untouched.
     * Otherwise the current index carries over: the service's own index is kept when it still
     * points at its current item, and if not, the item is searched for in the new list, first as
     * an object and then by uri. For example, an item now at 5 moves the current index to 5.
     */
    static void applyPlaylist(Radio131492 activity, Playlist playlist)
    {
        if (activity.audioService != null && playlist != null) {
            Playlist player = activity.audioService.getPlaylist();
            if (player != null) {
                if (!player.isSameAs(activity.playlist)) {
                    if (!player.matches(playlist)) {
                        // A foreign playlist is playing, so this one must not replace it.
                        return;
                    } else {
                        int currentIndex = player.getCurrentIndex();
                        if (currentIndex == -1
                            || !AudioItem.isSame(player.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                            AudioItem currentItem = activity.audioService.getCurrentItem();
                            if (currentItem != null) {
                                currentIndex = playlist.indexOf(currentItem);
                                if (currentIndex == -1) {
                                    currentIndex = playlist.indexOfUri(currentItem.getUri());
                                }
                            } else {
                                currentIndex = -1;
                            }
                        }
                        // An index of -1, or one beyond the new list, leaves the list's own
                        // current index as it was.
                        if (playlist.isValidIndex(currentIndex)) {
                            playlist.setCurrentIndex(currentIndex);
                        }
                    }
                }
                // The player state is copied even when the service list is this very playlist, so
                // the new object reflects play or pause.
                playlist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlists and saves it under
     * PLAYLIST_MODE. getPlaylistMode reads from the playlist, not from this preference. commit
     * writes synchronously before the toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg)
    {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Sets the repeat mode on the service and the playlist, then saves it under REPEAT_MODE, which
     * getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMsg)
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Shows exactly one of play or pause. Pause appears only when playback has started and the
     * service is on this playlist, so a service playing another list still shows play here.
     */
    void updatePlayPauseButtons(boolean isStarted)
    {
        boolean toggleToPause = isStarted && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (toggleToPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (toggleToPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null address counts as not new, so no fetch starts. An address equal to lastBadHtml is
     * also refused.
     */
    boolean isNewHtml(String html)
    {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Marks the track current, hands the playlist to the service with autoplay off, and sends the
     * play action with TRACK_INDEX. It reads the item from the list adapter, so the adapter must
     * already be set. With no service, only the index changes.
     */
    void playTrack(int trackIndex)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the view reference makes updateNowPlaying rewrite the title for the new
            // track.
            trackTitleView = null;

            // If not yet bound, binding with the same intent lets the connection callback update
            // the screen; otherwise the screen updates at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Connection callbacks go to AudioServiceConnection131492, which holds this activity.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection131492(this);

    private ServiceConnection audioCacheConnection = new CacheServiceConnection131492(this);

    // This receiver receives intents from the AudioService
    // telling the user about the playback progress.
    private Radio131492AudioServiceReceiver audioServiceReceiver;
    /**
     * Receives RINGTONE_SET and ERROR from SetRingtoneService; registered in onStart and dropped
     * in onStop.
     */
    private Radio131492SetRingtoneReceiver ringtoneReceiver;

    /**
     * Ignores null or empty text. The toast is created once with empty text and then retargeted
     * with setText.
     */
    private void showToast(String msg)
    {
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

    /**
     * Maps a RingtoneManager type to its display label for error toasts, and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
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
     * If the time view isn't in the layout, the text is dropped without error.
     */
    void setTimeText(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is stored before the view lookup, so the title is kept for onSaveInstanceState
     * even when the view is absent.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The saved repeat mode, OFF until one is chosen. Both broadcast paths in
     * PlaylistManagerReceiver apply it to every loaded or expanded playlist.
     */
    final RepeatMode getRepeatMode()
    {
        // Enum valueOf throws IllegalArgumentException if the stored string isn't a RepeatMode
        // constant name.
        return RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Builds an empty playlist shell and parks it in the manager's static slot, then sends EXPAND
     * with the four resource array ids so the service fills it and saves it to the JSON file. The
     * spinner runs until the result broadcast arrives. If the builder returns null, a toast
     * appears and the adapter keeps the current playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131492.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio131492_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this).setFolder(Radio131492PlaylistName)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (expanded != null) {
            // The shell is set before startService, so it is in place when the service handles the
            // EXPAND intent.
            Radio131492_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131492_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131492_track_titles);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131492_track_descriptions);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131492_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131492_playlist.json");
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showExpandProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Resolves the mode from the activity's playlist, then from the service, and otherwise uses
     * SEQUENTIAL; the saved PLAYLIST_MODE isn't consulted.
     */
    final PlaylistMode getPlaylistMode()
    {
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
     * Stores the first visible row and its pixel offset (0 when the list has no children), plus
     * the player state and current index when a playlist exists. refreshListAdapter reads
     * listIndex and listTop back. It runs on every onPause and before a refresh.
     */
    private void savePreferences()
    {
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The playlist's player state must be non-null here, because name() is called
                    // on it.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Means the service holds a list matching this one; it says nothing about whether audio is
     * actually playing.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Pairs with stopTrackInfoAnimator: this one halts the ticker and leaves the time shown.
     */
    void startTrackInfoAnimator()
    {
        // Runs only once the time view has been found: the blinking stops and the time is visible.
        if (trackInfoAnimator != null && currentTimeView != null) {
            trackInfoAnimator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as cellular. A device reporting PHONE_TYPE_NONE returns
     * false, which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasCellularService()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, unless it is the no_track placeholder, with the item
     * uri appended when showsUri is set. Next it tries the playlist's current item through
     * getShareText, and finally the theme name. onCreateOptionsMenu builds this once for the share
     * provider, so that intent reflects the state at menu creation.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getShareText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
            ? getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId))
            : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Without the menu item yet, the spinner request is deferred through refreshPending.
     */
    private void showExpandProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Puts the seek bar and time label back to zero.
     */
    void resetSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * refreshPending is cleared even without a menu item, so a deferred spinner request is dropped
     * too.
     */
    final void hideExpandProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Does nothing unless the service is on this playlist. The title is written only when the view
     * reference was cleared, a position of -1 shows 0:00, and while playing the time update is
     * posted one second ahead. The play and pause buttons are synced last.
     */
    final void updateNowPlaying()
    {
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
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(updateTimeRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the playlist to the manager's static slot before sending SAVE, so the service writes
     * this exact object to the JSON file.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131492.PlaylistManager.action.SAVE", null, this,
            Radio131492_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131492_playlist.json");
        Radio131492_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void stopTrackInfoAnimator()
    {
        // The time blinks while paused.
        if (trackInfoAnimator != null) {
            trackInfoAnimator.start();
        }
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators. Each playback command is
     * an intent to the service's class.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null) {
            int id = v.getId();
            switch (id) {
                // Re-hands the playlist to the service first, so play starts from this list at its
                // current index, or at 0 with no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra(
                            "com.fenvetor.missouri.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0
                        );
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

                // When the service is on another list, previous and next only move this list's
                // current index and redraw the rows; nothing plays.
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                    break;

                case R.id.indicator_shuffle_box:
                    // Shuffle toggles between two modes, based on the mode getPlaylistMode
                    // resolves.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
                    // starting from the saved preference.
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
                    break;
            }
        }

    }

    /**
     * The item id is the row position that onCreateContextMenu used, and listOffset turns it into
     * a playlist index; the group id selects the action. Ids of -1 and unknown groups go to super,
     * and every matched group reports handled even when its guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            int trackIndex = listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(trackIndex);
                            if (selected != null) {
                                String text = getShareText(selected);
                                String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId))
                                    : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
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

                // Records the item, then shows the progress dialog; onPrepareDialog then starts
                // the right loader.
                case 6:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            selected.getType().isLive();
                            trackInfoItem = selected;
                            showDialog(DLG_SHOW_TRACK_INFO_ID);
                        }
                    }
                    break;

                // Live tracks and non-downloadable items are skipped. Case 12 matches this except
                // that it passes false where this passes true, both in the direct call and in the
                // AUTOPLAY extra.
                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null && selected.isDownloadable() && !selected.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null && selected.isDownloadable() && !selected.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrack(trackIndex);
                    break;

                case 15:
                    playTrack(trackIndex);
                    break;

                // Pause, and stop in case 17, act only when the chosen row is the current track of
                // the list the service is playing.
                case 16:
                    if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                // Resets the saved position. For the service's current track, it rewinds the
                // service and sets cached progress to 0; for other tracks, only cached progress is
                // reset, and only when the cache service is bound. Rows redraw only when something
                // was reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean removed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
                            }
                            removed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
                            removed = true;
                        } else {
                            removed = false;
                        }
                        if (removed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selected.getUri());
                            } else {
                                Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Builds the screen, restores saved fields, and then picks how the playlist arrives. If the
     * manager is idle, an expandable playlist is requested from it and any other playlist is built
     * inline. If the manager is busy, the result of its running job is awaited, and a spinner
     * shows while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of View.NO_ID leaves the inflated controls with the id from their own
            // layout.
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        boolean refreshListAdapter = false;

        ListView listView = this.getListView();
        registerForContextMenu(listView);

        View backgroundFrosting = (View)findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog both count as track info in progress, which
            // makes the load below request max age 0.
            gettingTrackInfo = (trackInfoItem != null) || showingTrackInfo;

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

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        firstLoad = savedInstanceState == null;

        // Starting a second load while one runs is avoided; the running job's broadcast delivers
        // the playlist.
        if (!Radio131492_PlaylistManager.isLoadingOrExpanding(this)) {
            // First check to see if this playlist is expandable
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio131492_track_types, R.array.Radio131492_track_files);
            if (playlistExpandable) {
                // This playlist has to be saved when the host activity
                // is stopped
                needRefreshAction = true;

                // There are 24 hours in a day; 24 x 60 is 1440 minutes;
                // that times 60 is 86,400 seconds; times 1,000
                // is 86,400,000 milliseconds in a day.
                loadPlaylist((showingTrackInfo || gettingTrackInfo) ? 0L : (long)DateUtils.DAY_IN_MILLIS);
            } else {
                // We can expand the playlist right here
                playlist = new PlaylistExpander(this).setFolder(Radio131492PlaylistName)
                    .setResources(this, R.array.Radio131492_track_files, R.array.Radio131492_track_titles,
                        R.array.Radio131492_track_descriptions, R.array.Radio131492_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(this.getClass().getName())
                    .build();

                // Only the inline path has a playlist now; the service path fills the adapter
                // later.
                refreshListAdapter = true;
            }
        } else {
            // This is also the initial creation
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio131492_track_types, R.array.Radio131492_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio131492_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        }

        if (refreshListAdapter) {
            refreshListAdapter(listView);
        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        WindowHelper.apply(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. The raw position is the item id, and
     * onContextItemSelected adds listOffset once. The ringtone entry also needs a cellular device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellularService()) {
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

    /**
     * showDialog calls this once per id and reuses the result, so content that changes is set in
     * onPrepareDialog instead.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dlg = null;
        switch (id) {
            case DLG_DISMISS_BOX_ID:
                dlg = DialogFactory.create(this);
                break;

            case DLG_TRACK_INFO_ID:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener131492(this))
                    .setOnCancelListener(new DialogCancelListener131492(this))
                    .create();
                break;

            case DLG_SHOW_TRACK_INFO_ID:
                ProgressDialog progressDlg = new ProgressDialog(this);
                dlg = progressDlg;
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                // Cancelling the progress dialog goes to TaskCancelListener with this activity.
                progressDlg.setOnCancelListener(new TaskCancelListener(this));
                break;

            default:
                dlg = super.onCreateDialog(id);
                break;
        }

        return dlg;
    }

    /**
     * The share provider keeps its history in share_history.xml and gets an intent built now. The
     * refresh item is looked up after the default menu is inflated, and a deferred spinner is
     * shown at that point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setHistoryFileName("share_history.xml");

                    Intent intent = createShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showExpandProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info loader and drops the service and image references so they aren't
     * kept after destruction.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            // Clear the installed images.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Negative indexes are ignored; every other click plays that track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop, refresh, share and go-to-current always report handled. Repeat items report
            // handled only with a playlist, and otherwise fall through to the helper and super.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding, so the refreshed adapter returns to
                // the same row.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            // handled stays false for the shuffle items, so they also reach
            // ActionBarHelper.handleOptionsItem and super.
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and player state on every pause.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        savePreferences();
        configChanging = false;
    }

    /**
     * Runs before each display of a dialog. For the info dialog, it fills the title, with a
     * fallback, and shows each of the five sections only when its text is non-empty, hiding the
     * heading, divider line and text otherwise. For the progress dialog, it starts the loader that
     * matches the track type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DLG_TRACK_INFO_ID) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            String msg = getString(R.string.track_has_no_title);
                            title.setText(msg);
                        }
                    }

                    View heading = (View)trackInfoView.findViewById(R.id.artist_heading);
                    View line = (View)trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }

                    heading = (View)trackInfoView.findViewById(R.id.album_heading);
                    line = (View)trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }

                    heading = (View)trackInfoView.findViewById(R.id.year_heading);
                    line = (View)trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }

                    heading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }

                    heading = (View)trackInfoView.findViewById(R.id.description_heading);
                    line = (View)trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after layout, when the scroll view
                            // can reach trackInfoScrollY.
                            final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // Scroll the new view to the last known y scroll position
                                scroller.post(new ScrollToPositionRunnable131492(this, scroller));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DLG_SHOW_TRACK_INFO_ID) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Start/restart the task used to fetch track info
                if (item.getType().isLive()) {
                    String html = item.getUri();
                    if (!isNewHtml(html)) {
                        showTrackInfo(item, StreamMetadata.empty());
                    } else {
                        trackInfoItem = item;
                        TrackLoadListener listener = new TrackLoadListener(this, item);

                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        trackInfoLoader = task;
                        task.execute(html);
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback131492 callback = new TrackInfoCallback131492(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoLoader = task;
                        try {
                            String tag = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : Radio131492PlaylistName;
                            // Asset path is folder + '/' + uri, for example "F" and "a.mp3" give
                            // "F/a.mp3"; an empty folder leaves the uri alone.
                            String path = (folder != null && !"".equals(folder)) ? folder + '/' + tag : tag;
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            task.execute(fd);
                        } catch(IOException e) {
                            e.printStackTrace();

                            // If the asset can't be opened, the pending state is cleared and the
                            // dialog is resolved through ShowTrackInfoRunnable131492.
                            trackInfoLoader = null;
                            trackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable131492(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item there is nothing to fetch, so the error runnable is posted to
                // the main thread.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable131492(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Adds nothing to the superclass behavior.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists reload here. An EXPANDED status re-expands, SAVED reloads with a
     * one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio131492_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState)
    {
        super.onRestoreInstanceState(outState);
        // Kept until onResume, which applies it to the list and clears it.
        listState = outState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Marks a configuration change in progress; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Each key written here is read back in onCreate, apart from listState, which
     * onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ListView listView = this.getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the track being queried for info
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is saved only while the info dialog shows, so an older value isn't
        // overwritten otherwise.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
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


    /**
     * Binds the service once, guarded by both flags, and registers each receiver only if it is
     * absent, so repeated starts don't double-register. It then refreshes the seek bar reference
     * and the now-playing view.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind our main service
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
            // The same player type extra as the play button sends.
            intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio131492AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio131492SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fenvetor.missouri.Radio131492.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio131492PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        seekBar = (SeekBar)findViewById(R.id.seekbar);
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, then
     * releases the binding and all three receivers. The view references are dropped, so the next
     * start looks them up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Radio131492_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceConnected) {
            unbindService(audioServiceConnection);

            serviceConnected = false;
            bindRequested = false;
        }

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

        trackTitleView = null;
        seekBar = null;

        // Also clears refreshPending, so a deferred spinner request does not carry over to the
        // next start.
        hideExpandProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only passes results to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // ActivityTracker is told before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The body is empty, so nothing extra runs when the user leaves for another task.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }
}
