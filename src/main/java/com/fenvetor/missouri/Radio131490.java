/*
 * Lists a fixed station playlist and plays it through AudioService, which the activity binds to in
 * onStart and unbinds in onStop. The playlist is built directly from resource arrays, or, when
 * Playlist.isExpandable says so, it is requested from Radio131490_PlaylistManager and attached
 * later by bindListAdapter. On a fresh launch, bindListAdapter can also start track 0. Shuffle and
 * repeat choices are stored in the "com.fenvetor.missouri.AudioActivity" preferences and pushed to
 * both the local playlist and the service's playlist. A long press on a row opens a context menu
 * keyed by group id. Track info is fetched by background tasks while dialog 3 is up, and the
 * resulting fields are saved across recreation.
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
 * Activity that lists the station's playlist and drives AudioService through started-service
 * intents for play, pause, stop, previous and next. Loading, expanding and saving the playlist go
 * through Radio131490_PlaylistManager, and the results come back as broadcasts handled by
 * Radio131490PlaylistManagerReceiver.
 */
public class Radio131490 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Added to a list position to get a playlist index in onListItemClick, onCreateContextMenu and
     * onContextItemSelected. Nothing in this class assigns it, so it stays 0 and row 5 maps to
     * playlist index 5.
     */
    private int listBaseIndex;
    /**
     * Set by onCreateOptionsMenu only when needRefreshAction is true, and null otherwise.
     * showRefreshProgress uses a null value to defer the spinner through startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * The activity's own playlist. It is null until it is built in onCreate or delivered by the
     * playlist manager. Most actions compare it with the service's playlist through matches before
     * touching playback.
     */
    Playlist playlist;

    /**
     * -1 means no theme has been resolved yet. onCreate fills it once from
     * ActionBarHelper.getThemeId, and share text falls back to the theme name.
     */
    int themeStyle = -1;
    /**
     * True only when onCreate ran without saved state. bindListAdapter uses it once to auto-start
     * track 0 and then clears it, so rotating the screen does not restart playback.
     */
    boolean needsListRefresh;

    /**
     * Last text given to setTrackTitle. It is saved under "StatusText" and re-applied in onCreate
     * so the title survives recreation.
     */
    String statusText;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    AudioService audioService;
    /**
     * Records a spinner request made while refreshMenuItem did not exist yet. onCreateOptionsMenu
     * replays it, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set to true whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Holds the list view's scroll state from onRestoreInstanceState until onResume applies it and
     * clears it.
     */
    private Parcelable listState;
    /**
     * Whether the playlist goes through the playlist manager. It controls loading in onCreate,
     * re-expansion in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    boolean showingTrackInfo;

    /**
     * One toast is reused so that quick successive messages replace each other instead of
     * queueing.
     */
    private Toast toast = null;

    /**
     * Each flag both adds its context-menu entry in onCreateContextMenu and gates its handler in
     * onContextItemSelected. Only sharing starts enabled.
     */
    private boolean ringtoneMenuEnabled = false, notificationMenuEnabled = false, alarmMenuEnabled = false,
            shareMenuEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share item with a ShareActionProvider or
     * removes it.
     */
    private boolean shareAvailable = false;

    /**
     * Static, so every instance of this activity shares one styler.
     */
    private static ActionBarStyler sStyleHelper = new ActionBarStyler();

    /**
     * bindRequested stops onStart and playTrack from calling bindService again while a bind is
     * pending. onStop clears both flags after unbinding.
     */
    boolean serviceBound = false, bindRequested = false;
    boolean cacheServiceBound;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;

    /**
     * Created with the activity on the main thread, so runnables posted to it by postTrackInfo and
     * the track-info paths run on that thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation read at the end of onCreate, or -1 if no display was returned.
     */
    private int displayRotation = -1;

    /**
     * Both connections get this activity so that they can fill audioService, audioCacheService and
     * the bound flags when the services connect.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection131490(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection131490(this);
    AudioCacheService audioCacheService;
    private Radio131490PlaylistManagerReceiver playlistManagerReceiver;
    private Radio131490AudioServiceReceiver audioServiceReceiver;
    private Radio131490SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Cancelled, with interruption allowed, and dropped in onStop.
     */
    private CacheSyncTask131490 backgroundTask;
    CacheSyncTask131490 loadRequest;

    /**
     * start() makes the time text blink and stop() ends it, as used by stopProgressTicker and
     * startProgressTicker.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkTask(this));
    /**
     * The time view's visibility that BlinkTask applies next; it flips on every run.
     */
    boolean resumePending;
    /**
     * True while the cache service is connected.
     */
    boolean pendingPlaybackStart;

    /**
     * Builds "title (artist, album, year)" and leaves out empty parts. For example, title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)". If the item shows its URI, a
     * space and the URI follow. An item without a title falls back to its URI, or to "" when that
     * is also empty. The text is always wrapped in R.string.listening_to, so the result is never
     * null, even for a null item.
     */
    private String buildTrackLabel(AudioItem item) {
        String label;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // The bracket opens only when at least one of the three parts is present, so a
                    // bare title gets no empty "()".
                    String details = label + " (";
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
                    label = details + ")";
                }
                // The URI is appended only on the titled path, because an untitled item already
                // uses the URI as its whole label.
                if (item.showsUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        } else {
            label = "";
        }
        // Even an empty label goes through the format string, so callers get the resource text
        // with an empty argument.
        return getString(R.string.listening_to, label);
    }

    /**
     * Passes the item at a playlist index to SetRingtoneService to install as a ringtone,
     * notification or alarm sound. The result comes back through Radio131490SetRingtoneReceiver.
     * Each refusal shows a long toast instead: no mounted external storage, no playlist, a bad
     * index, a live stream, or a ringtone on a device without telephony. ringtoneType must be one
     * of the three RingtoneManager types, because the refusal messages go through
     * getRingtoneTypeName, which throws for any other value.
     */
    private void setAsSound(int index, int ringtoneType) {
        // The storage check comes first. Even an invalid ringtoneType is reported through
        // getRingtoneTypeName in this branch, which throws for such a value.
        String sdState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            if (playlist != null) {
                AudioItem item;
                // An out-of-range index becomes a null item and ends in the "could not get
                // selected item" toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live items are refused before the telephony check, so a live stream never
                    // reaches SetRingtoneService.
                    if (item.getType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as extras. The service
                        // reports back through the RINGTONE_SET or ERROR broadcast registered in
                        // onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load "Radio131490_playlist.json". maxAge is in milliseconds:
     * callers pass 86,400,000 (24 hours), or 0 while track-info state is being restored. The
     * manager decides what the age limit means, and the outcome arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131490.PlaylistManager.action.LOAD", null,
                this, Radio131490_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131490_playlist.json");
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Attaches the current playlist to the list, creating the adapter the first time and swapping
     * its playlist afterwards. It then restores the scroll position written by saveListPosition. A
     * null listView makes the whole call a no-op.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131490));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is private to this activity, so "listIndex" and "listTop" do not mix
            // with the shared AudioActivity preferences.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                // setSelectionFromTop puts row listIndex at top pixels from the list's top edge.
                // With the defaults of 0 and 0, it shows the start of the list.
                getListView().setSelectionFromTop(listIndex, top);
            }
            // Auto-start runs only on a fresh launch, and only once both the playlist and the
            // bound service exist. Otherwise the flag stays set for a later call.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                // Track 0 starts only if the service is idle, or if it is paused on a different
                // playlist. A service paused on this same playlist is left alone so it can resume
                // where it was.
                if (audioService.isIdle() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Saved in onSaveInstanceState only while the track-info dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Text for the sections of dialog 2, filled by applyTrackInfo and saved under "TrackInfo*"
     * keys. An empty or null value hides its section in onPrepareDialog.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    private View trackInfoView;
    /**
     * The item whose info is being fetched. A non-null value means a fetch is in flight, and it is
     * saved as "GettingTrackInfo" so onCreate can resume the fetch.
     */
    AudioItem pendingTrackInfoItem;
    MetadataTask trackInfoTask;
    /**
     * Volatile so that a write from another thread is visible to the main thread.
     * isNewTrackInfoHtml compares a live item's URI with it, and an equal URI skips the metadata
     * fetch.
     */
    volatile String lastBad7Html;

    /**
     * Ends a fetch by clearing the task and the pending item, then posts
     * PlaybackStartRunnable131490 with the results to the main-thread handler.
     */
    void postTrackInfo(final AudioItem item, final StreamMetadata metaData) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlaybackStartRunnable131490(this, item, metaData));
        }
    }

    /**
     * Fills the dialog fields from the item, plus stream metadata when there is any.
     * StreamMetadata.empty() is compared by identity, so only that exact instance counts as having
     * no metadata. Artist, album and year are always blanked, so those sections stay hidden.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metaData) {
        if (metaData != null && metaData != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // getSongTitle() is dereferenced directly, so metadata other than the empty instance
            // must supply a non-null title. A non-empty stream title goes under the item title
            // after one blank line.
            if (metaData.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metaData.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online or offline (any non-zero
            // status counts as online), current and unique listeners, peak listeners, maximum
            // listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metaData.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metaData.getCurrentListeners()),
                            Integer.valueOf(metaData.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metaData.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metaData.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metaData.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description comes from the item, whatever the metadata holds.
        trackInfoDescription = item.getDescription();
    }

    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing, to advance the
     * shown position.
     */
    Runnable positionUpdater = new ProgressUpdateTask(this);

    /**
     * Applies a shuffle mode to the local playlist and the service's playlist, then stores it. A
     * null or empty toastText stays silent, as the options-menu items use it.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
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
        // The same preference file holds "REPEAT_MODE", which getRepeatMode reads. commit() writes
        // synchronously before returning.
        SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Updates the service, the local playlist and the "REPEAT_MODE" preference in that order. Any
     * of the first two may be absent.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Pause is visible only when playback is on and the service holds this activity's playlist. In
     * every other case, Play shows instead. Both buttons are looked up lazily and skipped if the
     * layout lacks them.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playingPlaylist = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound and the file path it maps the URL to exists. Null
     * or empty URLs are false.
     */
    boolean isTrackCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * True for any non-null string that differs from lastBad7Html. While lastBad7Html is null,
     * every non-null string counts as new, and a null input is always false.
     */
    boolean isNewTrackInfoHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its place. If the service holds
     * a different object whose contents do not match, the service keeps its own list and nothing
     * changes. If the service has no playlist, the new one is set without copying state.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                // The same object as the local playlist needs no index mapping, because its
                // current index is already right.
                if (!activePlaylist.isSameAs(playlist)) {
                    if (!activePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's current index is reused only while it still points at the
                    // service's current item. Otherwise the item is searched for in the new list,
                    // first by identity and then by URI. For example, an item at index 3 in the
                    // old list that sits at index 5 in the new list gives index 5.
                    int currentIndex = activePlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSame(activePlaylist.getItem(currentIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index untouched.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied even when the index mapping was skipped, so the new
                // list shows the same playing or paused state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Ignores null or empty messages. The toast is created once with empty text and then reused.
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
     * Selects index in the local playlist, reads the row item from the adapter, and hands the
     * playlist to the service with auto-play off. It then sends a play intent carrying
     * TRACK_INDEX. Without a bound service, nothing plays and only the local index changes.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi fetch the now-playing text
            // again, because it refreshes the title only when this view is null.
            trackTitleView = null;
            // The first play may come before onStart's bind completes. bindRequested stops a
            // second bind while one is pending.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Looks up the time view lazily and quietly skips the update if the layout has none.
     */
    void setTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * statusText is set even when the view is missing, so onSaveInstanceState still keeps the
     * title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist shell with this folder and the current shuffle mode, and hands it
     * to the manager through the static setCurrentPlaylist. The manager fills the shell from the
     * resource array ids in the intent and saves it afterwards. The spinner runs until a result
     * broadcast arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131490.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio131490_PlaylistManager.class);
        Playlist list = new PlaylistExpander(this).setFolder("Radio131490/radio_playlist_515082_504518_131490")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (list != null) {
            Radio131490_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio131490_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio131490_track_titles);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio131490_track_descriptions);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131490_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                    "Radio131490_playlist.json");
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * The local playlist's mode wins, then the service's, and SEQUENTIAL applies when neither
     * exists.
     */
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

    /**
     * The stored name goes through valueOf, with OFF when the key is absent. A stored string that
     * is not a RepeatMode constant name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Stores the first visible row and its pixel offset, for example row 12 scrolled 30 px up
     * gives top -30. bindListAdapter later restores these. With a playlist present, the player
     * state name and current track are stored too.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Means the service holds a playlist matching the local one. It says nothing about whether
     * audio is actually playing.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Shows the time steady: the ticker's blinking ends. Does nothing until timeCurrentView has
     * been looked up by setTimeText or resetProgress.
     */
    void startProgressTicker() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the time blink, as it does while playback is paused.
     */
    void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Puts the seek bar at 0 and the time text at "0:00". Both views are looked up lazily.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Only PHONE_TYPE_NONE counts as lacking telephony. When no TelephonyManager is returned, the
     * device is treated as having one.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes first from the service's now-playing text, unless it equals
     * R.string.no_track, followed by the item's URI when the item shows it. Without a service
     * track, the local current item's label is used. If all of that is empty, the theme name
     * inside R.string.listening_to is used.
     */
    private Intent createShareIntent() {
        StringBuilder builder = new StringBuilder();
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                builder.append(getString(R.string.listening_to, trackTitle));
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(item.getUri());
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            builder.append(buildTrackLabel(playlist.getCurrentItem()));
        }
        if (builder.length() == 0) {
            builder.append(getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeStyle)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        return intent;
    }

    /**
     * With the refresh item present, its action view becomes an indeterminate spinner. Otherwise
     * the request is parked in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any parked request, so a later menu build shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the title, time and buttons only while the service holds this activity's playlist.
     * A position of -1 shows "0:00".
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int ms = audioService.getPosition();
                if (ms != -1) {
                    setTimeText(TimeFormatter.format(ms));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Re-armed each time this runs while playing. The runnable runs on the main
                    // thread through the time view's handler.
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the manager's static setter before the SAVE intent
     * starts, so the manager has it when it handles the request.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131490.PlaylistManager.action.SAVE", null,
                this, Radio131490_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131490_playlist.json");
        Radio131490_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before the activity handles Back, and super may then finish the
        // activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // When the service is on this playlist, the service steps. Otherwise only the
                // local playlist's cursor moves and the list is redrawn, and nothing starts
                // playing.
                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Same split as previous: the service advances, or the local cursor moves with
                // AdvanceReason.MANUAL.
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.next(AdvanceReason.MANUAL);
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // A two-way toggle: SEQUENTIAL turns into SHUFFLE, and any other mode turns into
                // SEQUENTIAL.
                case R.id.indicator_shuffle_box:
                    {
                        PlaylistMode mode = getPlaylistMode();
                        if (mode == PlaylistMode.SEQUENTIAL) {
                            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        } else {
                            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        }
                    }
                    break;
                // Reads the mode from preferences rather than from the playlist, and cycles OFF,
                // ONE_TRACK, ALL_TRACKS and back to OFF.
                case R.id.indicator_repeat_box:
                    {
                        RepeatMode mode = getRepeatMode();
                        switch (mode) {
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
                    break;
            }
        }
    }

    /**
     * The menu item id is the row position that onCreateContextMenu set, and adding listBaseIndex
     * gives the playlist index. An id of -1 and any unknown group go to super. Every listed group
     * reports itself handled, even when its checks do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id != -1) {
            int index = listBaseIndex + id;
            // Group ids match the ones used when the context menu is built
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares one row's label as plain text through ACTION_SEND.
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(index);
                            if (playlistItem != null) {
                                StringBuilder builder = new StringBuilder();
                                String trackTitle = buildTrackLabel(playlistItem);
                                if (trackTitle.length() == 0) {
                                    trackTitle = getString(R.string.listening_to,
                                            ActionBarHelper.getThemeName(this, themeStyle));
                                }
                                builder.append(trackTitle);
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the row's item and shows dialog 3. Its onPrepareDialog starts the fetch
                // for pendingTrackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            playlistItem.getType().isLive();
                            pendingTrackInfoItem = playlistItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Downloads only downloadable, non-live items. With the cache service bound it is
                // called directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY true. Group
                // 12 does the same with auto-play off.
                case 11:
                    {
                        boolean shouldNotify = false;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(index);
                            if (playlistItem != null && playlistItem.isDownloadable()
                                    && !playlistItem.getType().isLive()) {
                                shouldNotify = true;
                            }
                            if (shouldNotify) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(playlistItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.fenvetor.missouri.extra.FROM_URI",
                                            playlistItem.getUri());
                                    intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    {
                        AudioItem playlistItem = null;
                        boolean shouldNotify = false;
                        if (playlist != null) {
                            playlistItem = playlist.getItem(index);
                            if (playlistItem != null && playlistItem.isDownloadable()
                                    && !playlistItem.getType().isLive()) {
                                shouldNotify = true;
                            }
                            if (shouldNotify) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(playlistItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.fenvetor.missouri.extra.FROM_URI",
                                            playlistItem.getUri());
                                    intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service. Without one, nothing happens.
                case 13:
                    {
                        if (playlist != null && audioCacheService != null) {
                            AudioItem playlistItem = playlist.getItem(index);
                            if (playlistItem != null) {
                                audioCacheService.cancelDownload(playlistItem.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the row.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pauses only when the row is the current track of a service that holds this
                // playlist. Other rows are ignored.
                case 16:
                    {
                        boolean shouldPause = false;
                        if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                shouldPause = true;
                            }
                        }
                        if (shouldPause) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Same rule as pause, sending the stop action instead.
                case 17:
                    {
                        boolean shouldStop = false;
                        if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                shouldStop = true;
                            }
                        }
                        if (shouldStop) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Rewinds a row. For the service's current track, the service's position is reset
                // too. Stored cache progress for the row's URI goes to 0 whenever the cache
                // service is bound, and the list is redrawn to show the change.
                case 18:
                    {
                        if (audioService != null && playlist != null) {
                            boolean needListRefresh;
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                                }
                                needListRefresh = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                                needListRefresh = true;
                            } else {
                                needListRefresh = false;
                            }
                            if (needListRefresh) {
                                BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                                if (baseAdapter != null) {
                                    baseAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                // Any non-null item can have its cached file deleted, directly or through a DELETE
                // intent when the cache service is not bound.
                case 19:
                    {
                        boolean shouldNotify = false;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(index);
                            if (playlistItem != null) {
                                shouldNotify = true;
                            }
                            if (shouldNotify) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteItem(playlistItem.getUri());
                                } else {
                                    Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.fenvetor.missouri.extra.FROM_URI",
                                            playlistItem.getUri());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the controls panel, wires the buttons and theme, restores saved fields, then chooses
     * the playlist source. The service binding and the receivers wait until onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        boolean restoringTrackInfo = false;
        ListView listView;
        // The ViewStub is replaced by radio_controls. With an inflated id of NO_ID, the inflated
        // view keeps the id from its own layout.
        ViewStub panel = (ViewStub) findViewById(R.id.music_controls);
        if (panel != null) {
            panel.setLayoutResource(R.layout.radio_controls);
            panel.setInflatedId(View.NO_ID);
            View view = panel.inflate();
            if (view == null) {
                panel.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) view.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Leave with default color
                    }
                }
            }
        }
        // The buttons are cached for updatePlayPauseButtons, and the activity handles their clicks
        // in onClick.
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
        // The theme is resolved once per instance.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sStyleHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        listView = getListView();
        // Registration is what makes a long press call onCreateContextMenu.
        registerForContextMenu(listView);

        View minTrim = findViewById(R.id.background_frosting);
        if (minTrim != null) {
            minTrim.setBackgroundColor(0x7F333333);
        }
        if (savedInstanceState != null) {
            // Track info is considered in progress when either a fetch was pending or the dialog
            // was open. That makes the load below ask for a max age of 0.
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String temp = "got mLastBad7Html: " + lastBad7Html;
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingTrackInfoItem != null ? true : wasShowingTrackInfo;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh launch may auto-start track 0 in bindListAdapter.
        needsListRefresh = savedInstanceState == null;
        // While the manager is already loading, no new request is made; the result arrives through
        // Radio131490PlaylistManagerReceiver. In that case the expandable flag is recomputed only
        // when no saved state supplied it.
        if (!Radio131490_PlaylistManager.isLoading(this)) {
            boolean load = false;
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio131490_track_types,
                    R.array.Radio131490_track_files);
            // An expandable playlist always shows the refresh action and is always loaded
            // asynchronously. A non-expandable one is built and bound right here.
            if (playlistExpandable) {
                needRefreshAction = true;
                load = true;
            }
            if (load) {
                long maxAge = 1000L * 60L * 60L * 24L;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0L;
                }
                requestPlaylistLoad(maxAge);
            } else {
                // Built synchronously from the four resource arrays and bound at once, with repeat
                // OFF in the playlist itself.
                playlist = new PlaylistExpander(this).setFolder("Radio131490/radio_playlist_515082_504518_131490")
                        .setResources(this, R.array.Radio131490_track_files, R.array.Radio131490_track_titles,
                                R.array.Radio131490_track_descriptions, R.array.Radio131490_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                bindListAdapter(listView);
            }
        } else {
            // Without saved state, the flags are recomputed so that the refresh action appears
            // when the in-flight load finishes.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio131490_track_types, R.array.Radio131490_track_files);
            }
            // An expansion already in progress gets its spinner back after recreation.
            if (Radio131490_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Offers entries only for a valid playlist index. Each entry's item id is the row position,
     * which onContextItemSelected turns back into an index. The track-info entry needs a non-null
     * item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listBaseIndex;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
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
     * Dialogs: 0 comes from DialogFactory. 3 is an indeterminate "getting track info" progress
     * dialog whose cancel is handled by CancelTaskListener131490. 2 is the track info dialog. Its view
     * is kept in trackInfoView because onPrepareDialog and onSaveInstanceState read it after
     * creation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog rtnValue = null;
        switch (id) {
            case 0:
                rtnValue = DialogFactory.create(this);
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskListener131490(this));
                rtnValue = pd;
                break;
            case 2:
                {
                    // Kept in a field because onPrepareDialog fills it and onSaveInstanceState
                    // reads its scroll position.
                    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                    rtnValue = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new ClickDialogListener(this))
                            .setOnCancelListener(new CancelDialogListener(this)).create();
                }
                break;
            default:
                rtnValue = super.onCreateDialog(id);
        }

        return rtnValue;
    }

    /**
     * Share uses a ShareActionProvider with its own history file, and the share intent is built at
     * menu creation time. The refresh item is kept only when needRefreshAction is set, and a
     * parked spinner request is replayed then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the share decision, so removing share does not touch
        // its items.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops the service and album-art references, so
     * nothing holds on to the destroyed activity's views.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Negative indices are ignored. Every other click starts that track.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listBaseIndex + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Repeat items count as handled only with a playlist. The shuffle items leave handled false,
     * so they are still offered to ActionBarHelper and super. Unhandled items fall through in that
     * order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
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
            case R.id.share:
                handled = true;
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
            case R.id.goto_current_track:
                {
                    if (playlist != null) {
                        AudioService service = audioService;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            // The list position is saved first so that bindListAdapter can restore it when the
            // expanded playlist arrives.
            case R.id.refresh:
                handled = true;
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position and player state are written every time the activity leaves the
        // foreground.
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows the title, or R.string.track_has_no_title when there is none. Each other
        // section's heading, divider line and text are shown together when its field is non-empty,
        // and hidden together otherwise.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitle != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            trackTitle.setText(trackInfoTitle);
                        } else {
                            trackTitle.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                final ScrollView dialogScrollView = scrollView;
                                // Posted so that the scroll runs after layout, once the new
                                // description text has a measured height.
                                Runnable scrollToTop = new ScrollToTask(this, dialogScrollView);
                                scrollView.post(scrollToTop);
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that fits the item. Live URIs go to MetadataFetchTask,
            // unless the URI equals lastBad7Html, in which case empty metadata is posted at once.
            // Assets go to AssetInfoTask and other items go to FileInfoTask. With no pending item,
            // UnableToGetInfoTask is posted.
            final AudioItem itemForDialog = pendingTrackInfoItem;
            if (itemForDialog != null) {
                if (itemForDialog.getType().isLive()) {
                    if (!isNewTrackInfoHtml(itemForDialog.getUri())) {
                        postTrackInfo(itemForDialog, StreamMetadata.empty());
                    } else {
                        pendingTrackInfoItem = itemForDialog;
                        ItemCallback callback2 = new ItemCallback(this, itemForDialog);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(callback2);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(itemForDialog.getUri());
                    }
                } else {
                    pendingTrackInfoItem = itemForDialog;
                    TrackInfoCallback131490 callback = new TrackInfoCallback131490(this, itemForDialog);
                    if (itemForDialog.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String url = itemForDialog.getUri();
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio131490/radio_playlist_515082_504518_131490";
                            // The playlist's folder is prepended to the asset path; folder "a" and
                            // URL "b.mp3" give "a/b.mp3". Until the playlist is loaded, the folder it
                            // is built with is used.
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(url);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowItemTask(this, itemForDialog));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(itemForDialog.getUri());
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new UnableToGetInfoTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed. A manager status of EXPANDED triggers a new
     * expansion, SAVED triggers a reload with a 24-hour max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        PlaylistStatus status;
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            status = Radio131490_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(1000L * 60L * 60L * 24L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, when the list view is ready to take it back.
        listState = state.getParcelable("listState");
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
        // Marks that this stop is part of a configuration change.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same list state is also kept in the field, which onResume then applies and clears.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while the dialog is up. Otherwise the key is
        // left out and onCreate reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with the START action unless a bind is already done or pending. It
     * then registers the three receivers, each only once thanks to its null check, and refreshes
     * the playback UI.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent playerIntent = new Intent("com.fenvetor.missouri.audio.action.START", null, this,
                    AudioService.class);
            playerIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Covers state, now-playing text, position, track change and error broadcasts from the
        // player.
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio131490AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            audioFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio131490SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, audioFilter);
            }
        }

        // Receives the load, not-loaded, saved, expanded and error results of the playlist manager
        // requests sent here.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.fenvetor.missouri.Radio131490.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131490.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fenvetor.missouri.Radio131490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fenvetor.missouri.Radio131490.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio131490PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Looked up fresh because onStop drops the reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, then cancels background work
     * and unbinds. The receivers are unregistered and set to null so that onStart registers them
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio131490_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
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
        // Dropping the cached views makes the next updatePlaybackUi look them up again and reload
        // the title.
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
