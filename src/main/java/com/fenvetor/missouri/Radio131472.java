/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound audio
 * service by sending it action intents, with an optional cache service handling downloads.
 * Playlists either come straight from resource arrays or, when expandable, are loaded, expanded
 * and saved by a playlist manager service whose results arrive as broadcasts. The fields playlist,
 * audioService and cacheService are shared with the connection, receiver and task helpers built
 * with this activity, and most methods null-check them. The lifecycle sets the order: onCreate
 * builds or requests the playlist, onStart binds the player and registers three receivers, and
 * onStop saves, unbinds and unregisters. Track info flows from a context-menu choice through
 * pendingItem, a waiting dialog that starts a fetch task, then postMetadata and applyMetadata into
 * the trackInfo fields that the info dialog renders.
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

public class Radio131472 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Folder name for this playlist, given to every PlaylistExpander build and used as the asset
     * folder when the playlist is null while track info is read.
     */
    final static String PLAYLIST_ID = "Radio131472/radio_playlist_515082_504518_131472";

    /**
     * File name the playlist manager loads from, saves to and expands into; the same value goes
     * with LOAD, SAVE and EXPAND requests.
     */
    private static final String PLAYLIST_FILENAME = "Radio131472_playlist.json";
    /**
     * Bundle key for the list view's scroll state, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String LIST_STATE_KEY = "listState";

    /**
     * Parsed once in onCreate to color the track title; if parsing throws, the layout's own color
     * stays.
     */
    private static final String DEFAULT_AUDIO_COLOR = "#bebebe";

    /**
     * Added to an adapter position to get a playlist index, in clicks, context menus and their
     * selections; with offset 0, row 3 maps to playlist item 3.
     */
    private int listOffset;

    private ImageView albumArtView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * True when the track arrays need expanding by the manager service; it decides between loading
     * and building directly, keeps the refresh item, and makes onRestart and onStop reload or
     * save. It survives recreation through the bundle.
     */
    private boolean playlistExpandable;

    Playlist playlist;

    /**
     * Vertical scroll of the track-info description, saved from the live dialog and restored on
     * recreation for the scroll task posted in onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * Last text shown as the track title, kept by setTrackTitle so onCreate can put it back after
     * recreation.
     */
    String statusText;

    /**
     * List scroll state held between onRestoreInstanceState and onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;

    /**
     * Track-info values filled by applyMetadata and drawn by onPrepareDialog; a null or empty
     * value hides that section of the dialog.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose info is being fetched; the waiting dialog reads it, postMetadata clears it, and
     * it is saved as a parcelable so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingItem;

    /**
     * Running info task, cancelled in onDestroy and dropped by postMetadata once results are
     * handed on.
     */
    MetadataTask pendingTask;

    /**
     * Compared by isNewHtml with a live item's uri; an equal uri skips the network fetch. Being
     * volatile, a write on one thread is seen by reads on any other.
     */
    volatile String lastHtml;

    /**
     * Whether the track-info dialog is up; it gates onPrepareDialog, lets onSaveInstanceState read
     * the dialog's scroll, and after recreation makes the playlist load with max age 0.
     */
    boolean showingTrackInfo;

    /**
     * True only on a fresh create; updateList uses it to start track 0 once, then clears it.
     */
    boolean needsListRefresh;

    SeekBar seekBar;

    TextView timeView;

    private TextView titleView;

    AudioService audioService;

    AudioCacheService cacheService;

    /**
     * Refresh action item, kept only while needRefresh holds; showProgress and hideProgress swap
     * its action view for a spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * Cancelled and dropped in onStop when set.
     */
    private CacheStateRefreshTask131472 loadingTask;

    CacheStateRefreshTask131472 startupTask;

    private View trackInfoView;

    /**
     * Receivers created and registered in onStart and unregistered and nulled in onStop; the null
     * checks keep each from being registered twice.
     */
    private Radio131472SetRingtoneReceiver ringtoneReceiver;
    private Radio131472AudioServiceReceiver audioServiceReceiver;
    private Radio131472PlaylistManagerReceiver playlistReceiver;

    private static boolean enabled = true;
    boolean cacheEnabled = false;

    /**
     * Set when the activity is kept across a configuration change and reset in onPause.
     */
    private boolean configChanging;
    /**
     * Whether the options menu keeps the refresh item; saved across recreation.
     */
    private boolean needRefresh;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * apply it later.
     */
    private boolean progressPending;
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up only then.
     */
    int themeId = -1;

    /**
     * Style cache shared by every instance of this activity because it is static.
     */
    private static ActionBarStyler themeCache = new ActionBarStyler();

    /**
     * Refreshed from preferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused toast, so showToast replaces the text of a visible message instead of queueing a
     * new one.
     */
    private Toast toast = null;

    /**
     * onStart binds only when neither flag is set; onStop resets both after unbinding, so the next
     * start binds again.
     */
    boolean serviceConnected = false;
    private boolean serviceRequested = false;

    /**
     * Gate which context-menu entries are added and which selections are acted on; only sharing is
     * on by default.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean hasShareAction = false;

    boolean autoPlay;
    /**
     * Created when the activity is constructed, so posted tasks run on that thread's looper, the
     * UI thread for an activity.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    private ServiceConnection playerConnection = new AudioServiceConnection131472(
            this);

    private ServiceConnection cacheConnection = new CacheServiceConnection131472(
            this);

    /**
     * Helpers built around this activity; progressUpdater is posted one second later by
     * updateNowPlaying while the service plays.
     */
    ProgressTicker progressHelper = new ProgressTicker(
            new BlinkRunnable131472(this));

    Runnable progressUpdater = new ProgressUpdateRunnable131472(
            this);

    /**
     * Ids for onCreateDialog and onPrepareDialog: the about box, the track-info box and the
     * spinner shown while info is fetched.
     */
    private static final int DIALOG_ABOUT = 0;

    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_WAITING_FOR_METADATA = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes taps on the control views by id. Play, pause and stop go to the audio service as
     * start intents and do nothing while it is unbound. Previous and next go to the service only
     * when it holds this playlist; otherwise they move the local index and redraw the list, or
     * show an error when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        String message;
        Intent intent;
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // The service is given this playlist before the play intent so the track
                        // index in the extra refers to this list; with no playlist the index sent
                        // is 0.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        intent = new Intent(audioService.getPlayAction(), null,
                                this, audioService.getClass());
                        intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex()
                                        : 0);
                        intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        intent = new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // Only the local index moves here, so no sound changes; the redraw lets
                        // the rows show the new current track.
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingPlaylist()) {
                        intent = new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass());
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
                    break;

                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL counts as shuffle on, so a tap from it
                    // switches to SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        message = getString(R.string.audio_shuffle_is_on);
                        setPlaylistMode(PlaylistMode.SHUFFLE, message);
                    } else {
                        message = getString(R.string.audio_shuffle_is_off);
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
                    }
                    break;

                case R.id.indicator_repeat_box:
                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the
                    // stored mode from preferences rather than from the playlist.
                    RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case OFF:
                            message = getString(R.string.repeating_current_song);
                            setRepeatMode(RepeatMode.ONE_TRACK, message);
                            break;
                        case ONE_TRACK:
                            message = getString(R.string.repeating_all_songs);
                            setRepeatMode(RepeatMode.ALL_TRACKS, message);
                            break;
                        case ALL_TRACKS:
                            message = getString(R.string.repeat_is_off);
                            setRepeatMode(RepeatMode.OFF, message);
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem audioItem;
        boolean handled;

        Intent i;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            Intent share;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each
                    // only when its flag allows.
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                        break;
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(index,
                                RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                        break;
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        String message = "";
                        if (playlist != null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                message = describeItem(audioItem);
                                // An empty description falls back to a message naming the current
                                // theme.
                                if (message.length() == 0) {
                                    message = getString(
                                            R.string.listening_to,
                                            ActionBarHelper
                                                    .getThemeName(
                                                            Radio131472.this,
                                                            themeId));
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                share = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            share = null;
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                        break;
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLive();
                            // Storing the item before showing the waiting dialog matters:
                            // onPrepareDialog reads pendingItem to decide what to fetch.
                            pendingItem = audioItem;
                            showDialog(DIALOG_WAITING_FOR_METADATA);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getType().isLive()) {
                            // Groups 11 and 12 differ only in the autoplay flag. A bound cache
                            // service is called directly; otherwise a DOWNLOAD intent starts the
                            // cache service with the uri. Live streams and items not marked
                            // downloadable are skipped.
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(),
                                        false, true);
                            } else {
                                i = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra(
                                        "com.fenvetor.missouri.extra.FROM_URI",
                                        audioItem.getUri());
                                i.putExtra(
                                        "com.fenvetor.missouri.extra.AUTOPLAY",
                                        true);
                                startService(i);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getType().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(),
                                        false, false);
                            } else {
                                i = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra(
                                        "com.fenvetor.missouri.extra.FROM_URI",
                                        audioItem.getUri());
                                i.putExtra(
                                        "com.fenvetor.missouri.extra.AUTOPLAY",
                                        false);
                                startService(i);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service holds this playlist and the row
                        // is its current index, so choosing them on any other row does nothing.
                        boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null &&
                            playlist != null) {
                        boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        boolean invalidate = false;
                        // Resets a track to the start: for the current track the service's
                        // position too, and in both cases the cached progress for its uri when the
                        // cache service is bound. The list is redrawn so rows show the cleared
                        // progress.
                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            }
                            invalidate = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            invalidate = true;
                        }
                        if (invalidate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletes the cached copy, directly through a bound cache service or
                            // by starting it with a DELETE intent.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                i = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra(
                                        "com.fenvetor.missouri.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(i);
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
     * Sets up the layout, controls and theme, restores saved state, then gets the playlist: a load
     * or expand through the manager service when the tracks need expansion, otherwise a direct
     * build from resource arrays. It ends by routing volume keys to music and reading the display
     * rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is replaced by the radio controls; NO_ID lets the inflated root keep the id
        // from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A parse failure throws IllegalArgumentException, which is ignored so the
                        // title keeps its layout color.
                        title.setTextColor(ColorParser.parse(DEFAULT_AUDIO_COLOR));
                    } catch (IllegalArgumentException e) {
                        // Do nothing.
                    }
                }
            }
        }

        // Each button is looked up only when not already held and wired only when found, so
        // layouts without a button still work.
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

        boolean needLoadMarker = false;
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, Radio131472.themeCache.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, bar, this.themeId);
        }

        ListView list = getListView();
        // Long presses on rows now call onCreateContextMenu.
        registerForContextMenu(list);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // These keys must match the ones written in onSaveInstanceState; a missing boolean reads
        // as false and a missing string as null.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + this.lastHtml;
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog both count as needing the playlist now.
            needLoadMarker = this.pendingItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start may auto-play track 0 in updateList.
        needsListRefresh = savedInstanceState == null;

        // When the manager is idle, an expandable list is loaded from its saved file. The max age
        // is 0 when track info is involved, otherwise 1000*60*60*24 = 86,400,000 ms, one day.
        if (!Radio131472_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio131472_track_types, R.array.Radio131472_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                boolean needLoadPlaylist = this.showingTrackInfo || needLoadMarker;
                loadPlaylist(needLoadPlaylist ? 0l :
                        1000 * 60 * 60 * 24);
            } else {
                // Lists that need no expansion are built here from the four resource arrays and
                // shown at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setFolder(PLAYLIST_ID).setResources(this,
                        R.array.Radio131472_track_files,
                        R.array.Radio131472_track_titles,
                        R.array.Radio131472_track_descriptions,
                        R.array.Radio131472_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateList(list);
            }
        } else {
            // While the manager is busy, a fresh start computes expandability itself, whereas a
            // restore keeps the saved value; a running expansion shows the spinner.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio131472_track_types, R.array.Radio131472_track_files);
                this.needRefresh = this.playlistExpandable;
            }
            if (Radio131472_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Volume keys now adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isTelephonyAvailable()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        LayoutInflater inflater;
        ProgressDialog progress;
        switch (id) {
            case DIALOG_ABOUT:
                result = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                result = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClickResetListener131472(this))
                        .setOnCancelListener(new CancelResetListener131472(this))
                        .create();
                break;
            case DIALOG_WAITING_FOR_METADATA:
                // Indeterminate spinner shown while info is fetched; cancelling it runs a listener
                // built with this activity.
                progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTrackTaskListener131472(this));
                result = progress;
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (hasShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (this.needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position,
                                   long id) {
        // Turns the row into a playlist index and plays it; negative indexes are ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        Intent intent;
        switch (id) {
            case R.id.stop:
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll state is saved before expanding so the list can return to the same
                // spot when it is rebuilt.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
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
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Scroll position, player state and current track go to preferences on every pause.
        saveListState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        ScrollView scrollView;
        View album;
        View albumLine;
        View year;
        View yearLine;
        View description;
        View descriptionLine;
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            titleText.setText(this.trackInfoTitle);
                        } else {
                            // A missing title shows a placeholder string rather than an empty
                            // line.
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artist = this.trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (artist != null) {
                            artist.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(this.trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    album = this.trackInfoView.findViewById(R.id.album_heading);
                    albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (album != null) {
                            album.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(this.trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    year = this.trackInfoView.findViewById(R.id.year_heading);
                    yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (year != null) {
                            year.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(this.trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcast = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    description = this.trackInfoView.findViewById(R.id.description_heading);
                    descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (description != null) {
                            description.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(this.trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after layout, when the
                                // description has a height to scroll within.
                                scrollView.post(new ScrollToPositionTask131472(this, scrollView));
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
                break;
            case DIALOG_WAITING_FOR_METADATA:
                AudioItem audioItem = this.pendingItem;
                if (audioItem != null) {
                    // Live streams fetch station metadata only when the uri differs from lastHtml;
                    // an unchanged uri hands on empty metadata at once, leaving title and
                    // description only.
                    if (audioItem.getType().isLive()) {
                        String uri = audioItem.getUri();
                        if (isNewHtml(uri)) {
                            this.pendingItem = audioItem;
                            TrackLoadListener131472 listener = new TrackLoadListener131472(this, audioItem);
                            MetadataFetchTask fetcher = new MetadataFetchTask(listener);
                            this.pendingTask = fetcher;
                            fetcher.execute(new String[]{uri});
                        } else {
                            postMetadata(audioItem, StreamMetadata.empty());
                        }
                    } else {
                        this.pendingItem = audioItem;
                        TrackInfoCallback131472 callback = new TrackInfoCallback131472(this, audioItem);
                        // Files in the app's assets are opened by file descriptor under the
                        // playlist folder, e.g. folder F and uri a.mp3 give F/a.mp3. Other items
                        // are read by path with a file task.
                        if (audioItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            this.pendingTask = task;
                            try {
                                String assetName = audioItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : PLAYLIST_ID;
                                if (folder != null && !"".equals(folder)) {
                                    assetName = folder + "/" + assetName;
                                }
                                task.execute(new AssetFileDescriptor[]{
                                        getAssets().openFd(assetName)
                                });
                            } catch (IOException e) {
                                // When the asset cannot be opened, pending state is cleared and a
                                // task built with the item is posted so the dialog flow carries
                                // on.
                                e.printStackTrace();
                                this.pendingTask = null;
                                this.pendingItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new TrackInfoTask131472(this, audioItem));
                                }
                            }
                        } else {
                            FileInfoTask task = new FileInfoTask(callback);
                            this.pendingTask = task;
                            task.execute(new String[]{
                                    audioItem.getUri()
                            });
                        }
                    }
                } else {
                    if (this.handler != null) {
                        // With no pending item there is nothing to fetch, so an error toast task
                        // is posted instead.
                        this.handler.post(new TrackInfoErrorToast131472(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio131472_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 3600 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        this.listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags that the activity is being kept for a configuration change; onPause clears it.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        View firstChild = null;
        this.listState = listView.onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, this.listState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            firstChild = this.trackInfoView.findViewById(R.id.scrollview);
            if (firstChild != null) {
                this.trackInfoScrollY = firstChild.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar bar = getSupportActionBar();
        ActionBarHelper.updateTheme(bar, this.themeId);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        Intent intent;
        // serviceRequested stops a second bind while the first is still connecting.
        if ((!this.serviceConnected) && (!this.serviceRequested)) {
            this.serviceRequested = true;
            intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE starts the service if it is not running.
            bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio131472AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio131472SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.fenvetor.missouri.Radio131472.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio131472PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio131472_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.loadingTask != null) {
            this.loadingTask.cancel(true);
            this.loadingTask = null;
        }
        if (this.serviceConnected) {
            unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.serviceRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        hideProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Looks up the current-time view on first use and ignores layouts that lack it.
     */
    void setTimeText(String text) {
        if (this.timeView == null) {
            this.timeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(text);
        }
    }

    /**
     * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads the name saved by setRepeatMode; a missing value gives OFF, and a name that no
     * RepeatMode has makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Removes the spinner if shown and drops any request that was waiting for the menu.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem
                    .setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Null is never new; with lastHtml "a", the uri "a" gives false and "b" gives true. This check
     * does not update lastHtml.
     */
    boolean isNewHtml(String mostRecentHTML) {
        return mostRecentHTML != null
                && !mostRecentHTML.equals(this.lastHtml);
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * path the service gives for it.
     */
    boolean isCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Asks the manager to load the saved playlist file, passing the max age; the outcome comes
     * back as a broadcast to the playlist receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131472.PlaylistManager.action.LOAD", null,
                this, Radio131472_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra(
                "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Clears the pending fetch before posting, so a new request can start, then runs the follow-up
     * task with the item and metadata on the handler's thread.
     */
    void postMetadata(AudioItem audioItem, final StreamMetadata metadata) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new PlaybackStartTask131472(this,
                    audioItem, metadata));
        }
    }

    /**
     * Metadata is compared by identity with the shared empty instance. With a song title, the
     * track title becomes the item title, two line breaks, then the song. The shoutcast block has
     * five lines: online or offline by status, current and unique listeners, peak, maximum and
     * bitrate; status 0 reads offline, any other value online. Artist, album and year are cleared
     * so the dialog hides them.
     */
    void applyMetadata(AudioItem audioItem, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineBreak = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = audioItem.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = audioItem.getTitle();
            }
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineBreak)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineBreak)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineBreak)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineBreak)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = audioItem.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Hands a new playlist to the service, keeping its current track where possible. If the
     * service holds some other list that does not match the new one, nothing changes. Otherwise
     * the service's index is kept while it still points at the service's current item, or the item
     * is searched for, first as an object and then by uri; e.g. if it moved from 3 to 5, index 5
     * is set.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameAs(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Look the service's current item up again if the index no longer points at it
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied onto the new playlist before the handover,
                // so the list shows the right playing or paused state.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Stores the first visible row and its top pixel offset, which updateList restores, plus the
     * playlist's player state and current index; commit writes synchronously.
     */
    private void saveListState() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int listTop = firstView == null ? 0 : firstView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Creates the adapter on first use or swaps in the current playlist, then scrolls back to the
     * stored row and offset. The cast expects any existing adapter to be a PlaylistAdapter.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131472);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (this.needsListRefresh &&
                    playlist != null &&
                    audioService != null) {
                // Start the first track when the service is idle or paused on another list.
                boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                // On a fresh start, track 0 is played when the service is idle or paused on
                // another list; this happens only once.
                if (audioService.isIdle() || (audioService.isPaused() && !isPlayingPlaylist)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * A missing telephony service counts as available; only a phone type of NONE reports no
     * telephony.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text share intent. With a track loaded in the service, it uses the
     * now-playing text unless it is empty or the "no track" string, and adds the uri when the item
     * shows it. Otherwise it describes the playlist's current item, and as a last resort names the
     * current theme.
     */
    private Intent createShareIntent() {
        String message = "";
        Intent result;
        String itemInfo;
        if (this.audioService != null && this.audioService.hasTrack()) {
            String trackTitle = this.audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                itemInfo = getString(R.string.listening_to, trackTitle);
            } else {
                itemInfo = "";
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (itemInfo.length() > 0) {
                    itemInfo = itemInfo + " ";
                }
                itemInfo = itemInfo + audioItem.getUri();
            }
            message = itemInfo;
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeItem(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to,
                    ActionBarHelper.getThemeName(Radio131472.this, themeId));
        }
        result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, message);
        return result;
    }

    /**
     * Formats an item as title then artist, album and year in brackets, skipping empty parts;
     * title Song, artist A and year Y give "Song (A, Y)". The uri is appended when the item shows
     * it, an untitled item is described by its uri alone, and the result is always wrapped in the
     * listening-to string.
     */
    private String describeItem(AudioItem audioItem) {
        String title;
        String message = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasYear;

                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    message = title + " (";
                    if (hasArtist) {
                        message = message + artist;
                        if (hasAlbum) {
                            message = message + ", " + album;
                        }
                        if (hasYear) {
                            message = message + ", " + year;
                        }
                    } else if (hasAlbum) {
                        message = message + album;
                        if (hasYear) {
                            message = message + ", " + year;
                        }
                    } else if (hasYear) {
                        message = message + year;
                    }
                    message = message + ")";
                } else {
                    message = title;
                }
                if (audioItem.showsUri()) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }
                    message = message + audioItem.getUri();
                }
            } else {
                title = audioItem.getUri();
                if (title != null && title.length() > 0) {
                    message = audioItem.getUri();
                } else {
                    message = "";
                }
            }
        }
        return getString(R.string.listening_to, message);
    }

    /**
     * Stores the text first so it survives recreation even when the title view is not found.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Acts only when the service holds this playlist. The title is set only when the view
     * reference was cleared, as after playTrack or onStop; a position of -1 shows 0:00. While
     * playing, progressUpdater is posted one second later, and the buttons are updated at the end.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && isPlayingPlaylist()) {
            if (this.audioService.hasTrack()) {
                if (this.titleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying()) {
                    if (this.timeView != null) {
                        this.timeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Needs mounted external storage and a valid item. Live streams are refused, and the ringtone
     * type also needs telephony, while notification and alarm sounds do not. The work goes to
     * SetRingtoneService with the item, folder and type, and its result arrives through
     * ringtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLive()) {
                        String warning = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
                        Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
                    } else if (isTelephonyAvailable() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String warning = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types are named; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be different
     * objects, and stores it in preferences. A toast appears only for a non-empty message, so the
     * menu's null message changes the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioPlaylist = null;
        if (this.audioService != null) {
            audioPlaylist = this.audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * Sets the mode on the service and the local playlist, then stores it under REPEAT_MODE, where
     * getRepeatMode reads it.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * Play and pause are never both visible. Pause shows only when playing and the service holds
     * this playlist; if the service plays another list, play stays visible.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean visiblePlay = isPlaying && isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (visiblePlay) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (visiblePlay) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }


    /**
     * True only with a bound service and a local playlist that matches the one the service holds.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && playlist != null &&
                playlist.matches(this.audioService.getPlaylist());
    }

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

    /**
     * Sets the current index, takes the item from the list adapter, which must already be set, and
     * asks the service to play that index. The title reference is cleared so updateNowPlaying
     * writes the new title. When not yet connected, the same intent is used to bind, and the
     * display refreshes once the connection arrives.
     */
    void playTrack(int position) {
        AudioItem audioItem;
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        ListAdapter adapter = getListAdapter();
        audioItem = (AudioItem) adapter.getItem(position);
        if (audioItem != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(playlist);
                this.audioService.refresh();
                this.audioService.setAutoPlay(false);
                Intent intent = new Intent(this.audioService.getPlayAction(), null,
                        this, this.audioService.getClass());
                intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
                startService(intent);
                this.titleView = null;
                if (!this.serviceConnected) {
                    this.serviceRequested = true;
                    bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Builds a playlist shell with folder and modes, registers it as the manager's current
     * playlist, then asks the manager to expand the four resource arrays into it and save the
     * result to the playlist file. If the build fails, the user is told and the existing list is
     * redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131472.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio131472_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist builtPlaylist = expander.setFolder(PLAYLIST_ID).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (builtPlaylist != null) {
            Radio131472_PlaylistManager.setCurrentPlaylist(builtPlaylist);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131472_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131472_track_titles);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131472_track_descriptions);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131472_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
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
     * With the refresh item present the spinner shows now; otherwise the request is recorded for
     * onCreateOptionsMenu.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * The manager's current playlist is set before the SAVE intent is sent, because the service
     * saves whatever that holds.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131472.PlaylistManager.action.SAVE", null,
                this, Radio131472_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Radio131472_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

}
