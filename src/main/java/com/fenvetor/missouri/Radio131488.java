/*
 * Shows a list of audio tracks that are defined by string-array resources under one asset folder.
 * Playback is driven by intents sent to AudioService, which the screen binds in onStart and
 * unbinds in onStop. The playlist is either built straight from those resources in onCreate or,
 * when Playlist.isExpandable says so, loaded, expanded and saved through
 * Radio131488_PlaylistManager, whose answers arrive as broadcasts to a receiver registered in
 * onStart. Package-visible fields such as playlist, audioService, cacheService and the trackInfo
 * strings are shared with the helper listeners, runnables and receivers built around this
 * activity. Track info starts from a context-menu choice: dialog 3 starts a background lookup, and
 * dialog 2 shows the strings it produced.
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
 * Also serves as the click listener for the play, pause, stop, prev and next buttons and for the
 * shuffle and repeat indicators. onClick tells them apart by view id.
 */
public class Radio131488 extends SherlockListActivity implements
        View.OnClickListener {
    private static boolean sFirstRun = true;
    /**
     * Shared by every instance of this screen. onCreate asks it for the "list" style when it sets
     * up the action bar.
     */
    private static ActionBarStyler sThemeStyles = new ActionBarStyler();
    /**
     * -1 means the theme has not been resolved yet. onCreate replaces it with
     * ActionBarHelper.getThemeId only while it still holds -1.
     */
    int themeIndex;
    /**
     * Starts as STREAM from the constructor and is replaced on every onStart by the default play
     * mode from PodcastPreferences.
     */
    private PlayerType playerType;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int lastRotation;
    /**
     * Vertical scroll offset of the track-info dialog. It is captured in onSaveInstanceState only
     * while that dialog is showing and read back in onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track-info dialog (id 2). applyTrackInfo fills them and they survive
     * recreation through the saved state. onPrepareDialog hides a section together with its
     * heading and divider when its string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Null until the service connection delivers the bound service, and set back to null in
     * onDestroy, so every use here first checks it.
     */
    AudioService audioService;
    boolean serviceBound;
    boolean cacheBound;
    /**
     * Keeps onStart from issuing a second bindService while one is already pending. onStop clears
     * it together with serviceBound after unbinding, so the next onStart binds again.
     */
    private boolean bindRequested;
    /**
     * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * The list view's own saved state. It travels through the instance bundle, is taken out in
     * onRestoreInstanceState and is applied once in onResume, which then drops it.
     */
    private Parcelable listState;
    /**
     * When true, onPrepareDialog fills dialog 2, and onCreate loads the playlist with a maximum
     * age of 0 instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Compared with a stream URI by isNewHtml. A match skips a new metadata fetch and posts empty
     * metadata instead. It is volatile so a value written off the main thread is seen by the UI
     * thread, and it is saved under "LastBad7Html".
     */
    volatile String lastHtml;
    /**
     * The ringtone, notification and alarm flags, plus shareEnabled below, gate both the
     * context-menu entries and their handlers. The constructor turns on only sharing.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * The refresh action from the options menu. It is null when the menu has not been built or the
     * item was removed, and showRefreshProgress then defers the spinner through progressPending.
     */
    private MenuItem refreshItem;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays. It is saved and restored
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records that a spinner was requested before refreshItem existed. onCreateOptionsMenu shows
     * it once the item is available.
     */
    private boolean progressPending;
    /**
     * Item whose track info is being gathered. It is set before dialog 3 is shown and cleared by
     * postTrackInfo and onDestroy. It is saved as "GettingTrackInfo", and finding it in restored
     * state makes onCreate load the playlist with a maximum age of 0.
     */
    AudioItem gettingTrackItem;
    /**
     * The running info lookup, kept so onDestroy can cancel it.
     */
    MetadataTask trackInfoLoader;
    /**
     * Content view of dialog 2. It is created once in onCreateDialog and then reused by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    boolean pendingScroll;
    /**
     * Added to list positions and menu item ids to turn them into playlist indices.
     */
    private int groupOffset;
    /**
     * While false, onCreateOptionsMenu removes the share action provider item.
     */
    private boolean showShareAction;
    /**
     * Last text passed to setTrackTitle. It is saved as "StatusText" so onCreate can put the title
     * back after recreation.
     */
    String statusText;
    TextView timeView;
    SeekBar seekBar;
    /**
     * onStop and playTrack set this to null on purpose. updateNowPlaying refreshes the title from
     * the service only while this view is null.
     */
    private TextView titleView;
    private ImageView albumArt;
    /**
     * This screen's own playlist. It is built in onCreate from resources, or arrives later from
     * the playlist manager, and it may stay null until then.
     */
    Playlist playlist;
    /**
     * True only when the activity was created without saved state. updateListAdapter uses it once
     * to start the first track automatically.
     */
    boolean firstLoad;
    /**
     * The three receivers are registered in onStart only when null, and onStop unregisters and
     * clears them, so each one is registered at most once per start.
     */
    private Radio131488AudioServiceReceiver audioServiceReceiver;
    private Radio131488SetRingtoneReceiver ringtoneReceiver;
    /**
     * Whether the playlist is built by the playlist manager rather than straight from resources.
     * It controls loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    private Radio131488PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Bound cache service, or null. The download and delete handlers fall back to sending intents
     * to AudioCacheService when this is null.
     */
    AudioCacheService cacheService;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask131488 trackInfoTask;
    TrackInfoTask2 ringtoneTask;
    /**
     * One Toast reused by showToast, so quick repeated mode changes replace the text rather than
     * queue new toasts.
     */
    private Toast toast;

    /**
     * Sets the starting flags. -1 in themeIndex and lastRotation stands for "not read yet", and
     * only the share entry is enabled by default.
     */
    public Radio131488() {
        super();
        playerType = PlayerType.STREAM;
        themeIndex = -1;
        lastRotation = -1;
        toast = null;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        showShareAction = false;
        pendingScroll = false;
        serviceBound = false;
        bindRequested = false;
    }

    /**
     * Builds the share and "listening to" line for one item. With a title, it adds the non-empty
     * parts among year, artist and album in brackets, separated by commas, then the URI after a
     * space when the item shows it. Example: title "Song", year "1999", empty artist, album "Best"
     * gives "Song (1999, Best)". The result always goes through the listening_to format string,
     * even when the description is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String desc = "";
        if (item != null) {
            desc = item.getTitle();
            // An item without a title is described by its URI alone, with no bracketed extras.
            if (desc == null || !(desc.length() > 0)) {
                if (item.getUri() != null && item.getUri().length() > 0) {
                    desc = item.getUri();
                } else {
                    desc = "";
                }
            } else {
                String genre = item.getYear();
                String artistName = item.getArtist();
                String album = item.getAlbum();
                // Presence flags fix the separators: the first part present gets no leading comma,
                // and each later one gets ", ".
                boolean hasGenre = genre != null && genre.length() > 0;
                boolean hasArtistName = artistName != null
                        && artistName.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasExtraInfo = hasGenre || hasArtistName || hasAlbum;
                if (hasExtraInfo) {
                    desc += " (";
                    if (hasGenre) {
                        desc += genre;
                        if (hasArtistName) {
                            desc += ", " + artistName;
                        }
                        if (hasAlbum) {
                            desc += ", " + album;
                        }
                    } else if (hasArtistName) {
                        desc += artistName;
                        if (hasAlbum) {
                            desc += ", " + album;
                        }
                    } else if (hasAlbum) {
                        desc += album;
                    }
                    desc += ")";
                }
                // The URI is appended after the brackets with a single space, and without the
                // space when nothing came before it.
                if (item.showsUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only hands the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles back, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist and refreshed before the play intent, so
                    // the track index in the intent refers to this list. The index is the
                    // playlist's current one, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Radio131488.this, audioService.getClass());
                    intent.putExtra(
                            "com.fenvetor.missouri.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.fenvetor.missouri.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Radio131488.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio131488.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, the service steps back itself.
                // Otherwise only the local selection moves and the list is redrawn to move the
                // highlight, and nothing starts playing.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Radio131488.this, audioService.getClass()));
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
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Radio131488.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        // The MANUAL reason is passed here, unlike the service path.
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
                // Shuffle toggles. Any mode other than SEQUENTIAL counts as on, so the next tap
                // sets SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. The current
                // mode is read from shared preferences, not from the service.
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
                }
            }
        }
    }

    /**
     * Checks in this order: external storage is mounted, a playlist exists, the index is valid,
     * and the item is not a live stream. It then hands the item, folder and type to
     * SetRingtoneService. The outcome comes back as a RINGTONE_SET or ERROR broadcast to
     * ringtoneReceiver. Each failed check shows its own toast.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    boolean isStreamFile = item.getType().isLive();
                    if (isStreamFile) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasCellularPhone()
                            || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(
                                "com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    } else {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for types other than the three RingtoneManager constants.
            // Every caller here passes one of those.
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Action strings the playlist manager service recognises. They pair with ACTION_SAVE_PLAYLIST
     * further down.
     */
    private static final String ACTION_EXPAND_PLAYLIST = "com.fenvetor.missouri.Radio131488.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD_PLAYLIST = "com.fenvetor.missouri.Radio131488.PlaylistManager.action.LOAD";

    /**
     * Asks the playlist manager to read the playlist JSON file, with a maximum age in
     * milliseconds. The method returns at once, and the result arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        final String playlistFilename = "Radio131488_playlist.json";
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, this,
                Radio131488_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                playlistFilename);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps in the current playlist. The
     * scroll position saved by savePreferences is reapplied on every call.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio131488);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Keys written by savePreferences. A fresh install gets position 0 with offset 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autostarts track 0 on a first load when the service is idle, or when it is paused on
            // a different playlist. firstLoad is cleared only when both the playlist and the
            // service exist, so a later call can still autostart if the service was not bound yet.
            if (firstLoad && playlist != null && audioService != null) {
                boolean thisPlaylistLoaded = playlist
                        .matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isPaused() && !thisPlaylistLoaded)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    private static final String ACTION_SAVE_PLAYLIST = "com.fenvetor.missouri.Radio131488.PlaylistManager.action.SAVE";

    /**
     * The intent carries only the filename. The playlist itself is handed to the manager through
     * the static setCurrentPlaylist, which must happen before startService.
     */
    final void savePlaylist() {
        final String playlistFilename = "Radio131488_playlist.json";
        Intent intent = new Intent(ACTION_SAVE_PLAYLIST, null, this,
                Radio131488_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                playlistFilename);
        Radio131488_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Clears the loader and the pending item so another lookup can begin, then moves the result to
     * the handler's thread. The Handler was created with the activity, so that is the main thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoLoader = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Radio131488PlayItemRunnable(this, item, metadata));
        }
    }

    /**
     * Turns stream metadata into the dialog strings. Artist, album and year are always emptied, so
     * those rows stay hidden for these items. The item must not be null.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        // the shared empty instance stands for "no stream metadata"
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the item title, a blank line, then the
            // song title.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate. A status of 0 counts as offline.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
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
     * True only when the cache service is bound, the URI is non-empty, and the cache's path for it
     * exists on disk.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Installs newPlaylist in the service. When the service already holds a playlist that is not
     * this activity's own instance, the handover happens only if that playlist is the same
     * playlist as newPlaylist. In that case the service's current track is carried over to
     * newPlaylist. Player state is copied whenever the service had a playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // isSameAs and matches are separate checks. When the service holds this activity's
                // own instance, the index recovery below is skipped and only player state is
                // copied.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's own index is kept when its item is the same as the
                    // service's current item. Otherwise the current item is searched for in
                    // newPlaylist, first by item and then by URI. Example: the service index is 4
                    // but the current item X sits at 2 in newPlaylist, so newPlaylist gets index
                    // 2.
                    int newCurrentTrackIndex = servicePlaylist.getCurrentIndex();
                    if (newCurrentTrackIndex == -1
                            || !AudioItem.isSame(
                            servicePlaylist.getItem(newCurrentTrackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            newCurrentTrackIndex = newPlaylist.indexOf(item);
                            if (newCurrentTrackIndex == -1) {
                                newCurrentTrackIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            newCurrentTrackIndex = -1;
                        }
                    }
                    // An index of -1, or any index outside newPlaylist, leaves newPlaylist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(newCurrentTrackIndex)) {
                        newPlaylist.setCurrentIndex(newCurrentTrackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // refresh follows setPlaylist so the service works from the new list.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The menu item id holds the list position and the group id selects the action. Ids are
        // shifted by groupOffset to get playlist indices. An id of -1 goes straight to the
        // superclass, as do unknown groups.
        boolean handled = false;
        int index = menuItem.getItemId();
        if (index != -1) {
            handled = true;
            int groupId = menuItem.getGroupId();
            int offsetIndex = index + groupOffset;
            switch (groupId) {
                // Groups 14 and 15 both just play the chosen track.
                case 14:
                    playTrack(offsetIndex);
                    break;
                case 15:
                    playTrack(offsetIndex);
                    break;
                // Pause and stop (groups 16 and 17) act only when the service is playing this
                // playlist and the chosen row is its current track. Autoplay is switched off
                // before the intent is sent.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean playlistPlaying = playlist
                                .matches(audioService.getPlaylist());
                        if (playlistPlaying) {
                            boolean trackPlaying = playlist.isCurrentIndex(offsetIndex);
                            if (trackPlaying) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getPauseAction(), null,
                                        Radio131488.this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playlistPlaying = playlist
                                .matches(audioService.getPlaylist());
                        if (playlistPlaying) {
                            boolean trackPlaying = playlist.isCurrentIndex(offsetIndex);
                            if (trackPlaying) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getStopAction(), null,
                                        Radio131488.this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                // Rewind to the start. For the current track, the service position is reset as
                // well. In both branches the cached playback progress for the URI is set to 0 when
                // the cache service is bound, and the list is redrawn so the row shows it.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean playlistPlaying = playlist
                                .matches(audioService.getPlaylist());
                        boolean trackPlaying = playlistPlaying
                                && playlist.isCurrentIndex(offsetIndex);
                        boolean needRefresh = false;
                        if (trackPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            needRefresh = true;
                            if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getItem(offsetIndex).getUri(), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItem(offsetIndex).getUri(), 0);
                            needRefresh = true;
                        }
                        if (needRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Download (group 11 starts playback when done, group 12 does not). Live streams
                // and items that are not downloadable are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetIndex);
                        if (item != null && item.isDownloadable()) {
                            boolean isStreamFile = item.getType().isLive();
                            if (!isStreamFile) {
                                if (cacheService != null) {
                                    cacheService.download(item.getUri(), false,
                                            true);
                                } else {
                                    // Without a bound cache service, the same request goes to
                                    // AudioCacheService as an intent built on the application
                                    // context.
                                    Intent intent = new Intent(
                                            "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.fenvetor.missouri.extra.FROM_URI",
                                            item.getUri());
                                    intent.putExtra(
                                            "com.fenvetor.missouri.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetIndex);
                        if (item != null && item.isDownloadable()) {
                            boolean isStreamFile;
                            isStreamFile = item.getType().isLive();
                            if (!isStreamFile) {
                                if (cacheService != null) {
                                    cacheService.download(item.getUri(), false,
                                            false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.fenvetor.missouri.extra.FROM_URI",
                                            item.getUri());
                                    intent.putExtra(
                                            "com.fenvetor.missouri.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, either directly or by intent when the cache service is
                // not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetIndex);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.fenvetor.missouri.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.fenvetor.missouri.extra.FROM_URI",
                                        item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service. There is no intent fallback here.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(offsetIndex);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(offsetIndex);
                        if (item != null) {
                            boolean isStreamFile = item.getType()
                                    .isLive();
                            // Only remembers the item and opens progress dialog 3. The lookup
                            // itself starts in onPrepareDialog for that dialog.
                            gettingTrackItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(offsetIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(offsetIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(offsetIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Share builds its text from the chosen item rather than from the playing track.
                case 4:
                    if (shareEnabled) {
                        Intent shareItem = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(offsetIndex);
                            if (item != null) {
                                String text = buildNowPlayingText(item);
                                if (text.length() == 0) {
                                    String appName = ActionBarHelper
                                            .getThemeName(this, themeIndex);
                                    text = getString(R.string.listening_to,
                                            appName);
                                }
                                shareItem = new Intent(Intent.ACTION_SEND);
                                shareItem.setType("text/plain");
                                shareItem.putExtra(Intent.EXTRA_TEXT, text);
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
                        if (shareItem != null) {
                            startActivity(shareItem);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Becomes true when the restored state held an item whose info was being fetched.
        boolean showingMetadata = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // radio_controls is inflated into the stub. NO_ID keeps the ids inside the inflated
        // layout, so the later findViewById calls for play, pause and stop still find their
        // buttons.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) controls
                        .findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // An unparsable colour is ignored and the title keeps its default colour.
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        }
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
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sThemeStyles.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour: alpha 0x7f, about half opacity, over dark grey 0x333333.
            frosting.setBackgroundColor(0x7f333333);
        }
        // Reads back everything onSaveInstanceState wrote. Missing strings come back as null and
        // the booleans default to false.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;
            gettingTrackItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            showingMetadata = gettingTrackItem != null;
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the last now-playing text back into the controls before the service is
                // bound again.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction", false);
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable", false);
        }
        firstLoad = savedInstanceState == null;
        // Only starts playlist work when the manager is neither loading nor expanding. Otherwise a
        // second request would overlap the running one.
        if (!Radio131488_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .isExpandable(this, R.array.Radio131488_track_types,
                            R.array.Radio131488_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours. 0 is passed instead when the track-info dialog was
                // open or a lookup was in progress.
                long diff = 86400000L;
                if (showingTrackInfo || showingMetadata) {
                    diff = 0L;
                }
                loadPlaylist(diff);
            } else {
                // The non-expandable path builds the playlist synchronously from the four resource
                // arrays and fills the list at once.
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio131488/radio_playlist_515082_504518_131488")
                        .setResources(
                                this,
                                R.array.Radio131488_track_files,
                                R.array.Radio131488_track_titles,
                                R.array.Radio131488_track_descriptions,
                                R.array.Radio131488_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // The manager is still busy from an earlier instance. A fresh start only recomputes
            // the flags, and the spinner is shown while expansion runs.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio131488_track_types, R.array.Radio131488_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio131488_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys change the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        // Stores the rotation seen at creation time.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info is cast to AdapterContextMenuInfo, so this menu is registered only for the
        // list view. Each entry's item id is the raw list position, and onContextItemSelected adds
        // groupOffset again.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + groupOffset;
        boolean indexOk = playlist != null && playlist.isValidIndex(index);
        // Entries are added only for valid indices. Track info needs a non-null item, while the
        // other entries depend only on their flags.
        if (indexOk) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasCellularPhone()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Handles three ids: 0 from DialogFactory, 2 for track info and 3 for the lookup progress.
        // Any other id goes to the superclass.
        Dialog dialog = null;
        boolean callSuper = false;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept so onPrepareDialog can refill it each time the dialog is shown.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio131488ClickListener(this))
                        .setOnCancelListener(new Radio131488DismissListener(this))
                        .create();
                break;
            }
            case 3: {
                // Indeterminate because the lookup gives no progress. Cancelling is handed to a
                // separate listener.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new Radio131488CancelListener(this));
                dialog = progressDialog;
                break;
            }
            default:
                callSuper = true;
                break;
        }
        if (callSuper) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The radio menu is inflated first, then the default menu. The refresh item from the
        // default menu is removed unless needRefreshAction is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider
                            .setHistoryFileName("share_history.xml");
                    // The share text is fixed when the menu is built, and only a menu rebuild
                    // updates it.
                    Intent shareItem = buildShareIntent();
                    shareActionProvider.setShareIntent(shareItem);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner that was requested before the menu existed is shown now.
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
        // The tracker is told before the superclass, then the pending lookup is cancelled and the
        // service reference and album-art drawables are dropped.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (albumArt != null) {
            albumArt.setImageDrawable(null);
            albumArt.setBackgroundDrawable(null);
            albumArt = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored. The superclass still sees every click.
        int index = position + groupOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved before expansion replaces the playlist.
                savePreferences();
                expandPlaylist();
                handled = true;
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
            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so they also go on to
                // ActionBarHelper.handleOptionsItem and the superclass.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio131488.this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                Intent shareItem = buildShareIntent();
                startActivity(shareItem);
                handled = true;
                break;
        }
        // Short-circuits: ActionBarHelper is asked only when this switch did not handle the item,
        // and the superclass only when neither did.
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the scroll position and player state each time the screen leaves the foreground.
        savePreferences();
        // Cleared after the super call. onRetainNonConfigurationInstance sets it again during a
        // configuration change.
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists. Each of the
        // five sections is shown with its heading and divider when its text is non-empty and
        // hidden otherwise. An empty title falls back to track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView
                        .findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs on the UI thread after this preparation returns.
                            scrollView.post(new Radio131488ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup that fits the item. For a live stream, metadata is
            // fetched unless its URI equals lastHtml, in which case empty metadata is posted
            // straight away. Assets are opened as a file descriptor, and other items are read by
            // URI.
            AudioItem item = gettingTrackItem;
            if (item != null) {
                String uri = item.getUri();
                boolean isStreamFile = item.getType().isLive();
                if (isStreamFile) {
                    if (isNewHtml(uri)) {
                        gettingTrackItem = item;
                        Radio131488ItemListener listener = new Radio131488ItemListener(this, item);
                        MetadataFetchTask stuff = new MetadataFetchTask(
                                listener);
                        trackInfoLoader = stuff;
                        stuff.execute(uri);
                    } else {
                        StreamMetadata metadata = StreamMetadata.empty();
                        postTrackInfo(item, metadata);
                    }
                } else {
                    gettingTrackItem = item;
                    Radio131488InfoCallback callback = new Radio131488InfoCallback(this, item);
                    boolean isLocalFile = item.isAsset();
                    if (isLocalFile) {
                        AssetInfoTask stuff = new AssetInfoTask(
                                callback);
                        trackInfoLoader = stuff;
                        try {
                            String fileName = uri;
                            // Asset paths are "folder/uri". For example, folder "F" and URI
                            // "a.mp3" give "F/a.mp3". An empty folder leaves the URI unchanged,
                            // and without a playlist the folder used in onCreate applies.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio131488/radio_playlist_515082_504518_131488";
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(fileName);
                            stuff.execute(fd);
                        } catch (IOException e) {
                            // On an open failure, the loader and item are cleared so a later
                            // request can start, and a runnable for the item is posted instead.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Radio131488ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask stuff = new FileInfoTask(
                                callback);
                        trackInfoLoader = stuff;
                        stuff.execute(uri);
                    }
                }
            } else {
                // Without a pending item, an error runnable is posted to the main thread.
                if (handler != null) {
                    handler.post(new Radio131488TrackInfoError(this));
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
        // Only expandable playlists are refreshed on restart. EXPANDED triggers a new expansion,
        // SAVED reloads the file with a one-day maximum age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio131488_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long diff = 86400000L;
                loadPlaylist(diff);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume, when the list view can take it.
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
        // Marks that the activity is being recreated for a configuration change. The superclass's
        // retained object is returned unchanged.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list's own state is saved. The key names below must match the reads in onCreate.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog is open and its scroll view
        // exists.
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
        outState.putBoolean("StartProgressWhenActionReady",
                progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        // Player type is re-read on every start so a changed preference takes effect.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds once per start cycle. The intent carries the START action and player type 3, and
        // BIND_AUTO_CREATE creates the service if needed.
        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            final String ACTION_START_SERVICE = "com.fenvetor.missouri.audio.action.START";
            Intent intent = new Intent(ACTION_START_SERVICE, null,
                    Radio131488.this, AudioService.class);
            intent.putExtra(
                    "com.fenvetor.missouri.extra.PLAYER_TYPE",
                    3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // State, now-playing text, position, track and error broadcasts from the audio
            // service.
            IntentFilter intentFilter = new IntentFilter(
                    "com.fenvetor.missouri.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            intentFilter
                    .addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            intentFilter
                    .addAction("com.fenvetor.missouri.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio131488AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            // Success and error broadcasts from SetRingtoneService.
            IntentFilter intentFilter = new IntentFilter(
                    "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            intentFilter
                    .addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio131488SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Load, not-loaded, saved, expanded and error broadcasts from the playlist manager.
            IntentFilter intentFilter = new IntentFilter(
                    "com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
                    .addAction("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter
                    .addAction("com.fenvetor.missouri.Radio131488.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio131488PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Looked up again because onStop set it to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable
                && !Radio131488_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinding clears both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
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
        // Dropped so the next start looks the views up afresh. hideRefreshProgress also clears
        // progressPending.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Builds an empty playlist for the asset folder and hands it to the manager through the static
     * setter. The resource ids go in the intent, and the manager expands and saves the playlist,
     * then replies by broadcast while the spinner shows. If the build fails, a toast is shown and
     * the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        String audioLinks = "Radio131488/radio_playlist_515082_504518_131488";
        final String playlistFilename = "Radio131488_playlist.json";
        Intent intent = new Intent(ACTION_EXPAND_PLAYLIST, null,
                getApplicationContext(), Radio131488_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setFolder(audioLinks)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio131488_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio131488_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio131488_track_titles);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio131488_track_descriptions);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131488_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                    playlistFilename);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    /**
     * Order of sources: this screen's playlist, then the service's mode, then SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    result = audioService.getPlaylistMode();
                } else {
                    result = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return result;
    }

    /**
     * Read from the shared "AudioActivity" preferences with OFF as the default. valueOf throws
     * IllegalArgumentException for a stored name that is not a RepeatMode constant. setRepeatMode
     * stores only mode.name().
     */
    final RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, which may be the same object.
     * It then stores the name under PLAYLIST_MODE and shows the message when one is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(mode);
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
     * Updates the service, the local playlist and the stored REPEAT_MODE in turn. The menu items
     * pass a null message, so they show no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Stores the first visible row and its top offset in pixels. For example, row 12 scrolled up
     * by 30 px stores 12 and -30, which setSelectionFromTop in updateListAdapter puts back. Player
     * state and current index are added when a playlist exists.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int top = (item == null ? 0 : item.getTop());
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
     * The pause button is shown, and play hidden, only when playing is true and the service is
     * playing this playlist. In every other case play is shown.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean visible = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists, and the service's playlist matches
     * it.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        boolean trackPlaylist = audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
        result = trackPlaylist;
        return result;
    }

    /**
     * Updates only while the service is playing this playlist. The title is re-read from the
     * service only when titleView is null. A position of -1 shows "0:00", and while playing,
     * positionUpdater is posted again after 1000 ms.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                boolean playing = audioService.isPlaying();
                if (playing && timeView != null) {
                    timeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            boolean playing = audioService.isPlaying();
            updatePlayPauseButtons(playing);
        }
    }

    void setTimeText(String text) {
        if (timeView == null) {
            // Looked up lazily because onStop and the stub inflation can leave it unset.
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // Stored first so the text survives in saved state even when the title view is not found.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Zeroes the seek bar and time text, looking the seek bar up first if onStop cleared it.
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

    void stopTimeBlink() {
        if (progressTicker != null && timeView != null) {
            // Both the ticker and the time view are needed. After stopping, the view is made
            // visible again.
            progressTicker.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Moves the playlist's index, gets the row's item from the adapter (so the adapter must be
     * set), hands the playlist to the service with autoplay off, and starts playback at that
     * index. titleView is cleared so the title is reloaded from the service. The same intent binds
     * the service when it is not bound, and otherwise the controls update at once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                final String ACTION_START_SERVICE = audioService.getPlayAction();
                Intent intent = new Intent(ACTION_START_SERVICE, null,
                        Radio131488.this, audioService.getClass());
                intent.putExtra(
                        "com.fenvetor.missouri.extra.TRACK_INDEX", index);
                startService(intent);
                titleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    boolean isNewHtml(String fromUri) {
        // A null URI counts as not new, so it never starts a fetch.
        boolean result = fromUri != null && !fromUri.equals(this.lastHtml);
        return result;
    }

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

    private boolean hasCellularPhone() {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) Radio131488.this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. A missing manager is treated as a
        // phone.
        result = telephonyManager == null
                || telephonyManager.getPhoneType() != 0;
        return result;
    }

    private String getRingtoneTypeName(int type) {
        String result = null;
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

    /**
     * Prefers the service's now-playing text unless it is empty or equals the no_track string, and
     * appends the URI when the item shows it. Without a track it describes the playlist's current
     * item. An empty result falls back to "listening to" plus the theme name.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = buildNowPlayingText(item);
        }
        if (text.length() == 0) {
            String appName = ActionBarHelper.getThemeName(this, themeIndex);
            text = getString(R.string.listening_to, appName);
        }
        Intent shareItem = new Intent(Intent.ACTION_SEND);
        shareItem.setType("text/plain");
        shareItem.putExtra(Intent.EXTRA_TEXT, text);
        return shareItem;
    }

    /**
     * These connections receive the bound services and update the shared fields above.
     */
    private ServiceConnection audioConnection = new Radio131488ServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio131488CacheConnection(this);
    /**
     * Drives startTimeBlink and stopTimeBlink.
     */
    ProgressTicker progressTicker = new ProgressTicker(
            new Radio131488BlinkRunnable(this));
    /**
     * Posted by updateNowPlaying every 1000 ms while playing.
     */
    Runnable positionUpdater = new Radio131488ProgressUpdater(this);
    private final Handler handler = new Handler();

    /**
     * Shows the spinner in the refresh action when it exists. Otherwise it records the request so
     * onCreateOptionsMenu can show it later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Cleared even when the item is missing, so a stopped screen does not show a stale spinner
        // later.
        progressPending = false;
    }
}
