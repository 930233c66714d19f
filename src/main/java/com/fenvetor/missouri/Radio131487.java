/*
 * Drives a radio playlist screen that keeps a track list, play, pause and stop buttons, a seek
 * bar, a time label and a track-info dialog in step with a bound AudioService. The playlist is
 * either built in onCreate from resource arrays or obtained through Radio131487_PlaylistManager,
 * which is asked by intent to load, expand or save it; its LOADED, NOT_LOADED, EXPANDED and ERROR
 * broadcasts are handled by PlaylistManagerReceiver. Playback commands go out as intents to the
 * service. Its state, position and title broadcasts come back through AudioServiceReceiver, which
 * acts only while the service holds the same playlist as the activity. onStart binds and registers
 * the receivers, and onStop saves, unbinds and unregisters them; repeat and shuffle choices are
 * written to shared preferences.
 */
package com.fenvetor.missouri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio131487 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean verboseLogging = true;

    /**
     * Supplies the action bar style that onCreate passes to ActionBarHelper.setupActionBar, looked
     * up under the "list" key.
     */
    private static ActionBarStyler themeFactory = new ActionBarStyler();

    /**
     * Registered in onStart for the service's STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED,
     * POSITION_CHANGED, TRACK_CHANGED and ERROR broadcasts and unregistered in onStop, so it only
     * updates views while the activity is started. It reaches the activity through the radio
     * field, which onStart sets to the same activity.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Radio131487 radio;

        public AudioServiceReceiver(Radio131487 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            // Every service broadcast is ignored unless the service is working on a playlist with
            // the same playlist as this activity's. State, position and title updates from another
            // playlist therefore never reach this screen.
            if (radio.isServicePlayingPlaylist()) {
                if ("com.fenvetor.missouri.broadcast.STATE_CHANGED"
                        .equals(intentAction)) {
                    String enumHack = intent
                            .getStringExtra("com.fenvetor.missouri.extra.STATE");
                    intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0); // not
                                                                                             // used
                    PlayerState state = PlayerState.valueOf(enumHack);

                    switch (state) {
                    // A new track is being prepared. The title is read straight from the service,
                    // the transport buttons are asked to show pause (still subject to the
                    // shared-playlist test), and the seek bar and time label are reset to 0:00
                    // before any position arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService
                                    .getNowPlayingText());
                        }
                        radio.updateTransportButtons(true);

                        // The ticker is stopped on Preparing, Playing and Stopped and started only
                        // on Paused; each time it is stopped the time label is set visible again.
                        if (radio.progressTicker != null
                                && radio.timeCurrentView != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        // refreshNowPlaying writes the current service position into the time
                        // label and schedules progressUpdater one second later while the service
                        // is playing.
                        radio.refreshNowPlaying();
                        radio.updateTransportButtons(true);

                        if (radio.progressTicker != null
                                && radio.timeCurrentView != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Passing false always shows play and hides pause, whatever playlist the
                        // service holds.
                        radio.updateTransportButtons(false);

                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                        break;
                    case Stopped:
                        // seekBar is nulled in onStop and looked up again in onStart and here.
                        // While it is missing, the other branches skip the seek bar.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio
                                    .findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updateTransportButtons(false);

                        if (radio.progressTicker != null
                                && radio.timeCurrentView != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }
                        // Blanks the title unless it already reads the no_track text, so a stopped
                        // player shows an empty line but keeps an existing no-track message.
                        if (radio.statusText != null
                                && !radio.statusText
                                        .equals(radio
                                                .getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }

                    // in any state, refresh the list display
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED"
                        .equals(intentAction)) {
                    // With the seek bar present, the same SEEK_POSITION value drives both the
                    // bar's progress and the time label; without it only the label changes. A
                    // missing extra reads as 0.
                    if (radio.seekBar != null) {
                        int percentComplete = intent
                                .getIntExtra(
                                        "com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(percentComplete);
                        radio.setTimeText(TimeFormatter
                                .format(percentComplete));
                    } else {
                        int newPositionMillis = intent.getIntExtra(
                                "com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter
                                .format(newPositionMillis));
                    }
                } else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(intentAction)) {
                    String newText = intent
                            .getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");

                    // An empty or missing text becomes the no_track string. A real text that
                    // arrives while the service reports Stopped is replaced by "" unless the title
                    // currently reads no_track; for example, with the service stopped and the
                    // title "Song A", a new text "Song B" leaves the title blank, while with the
                    // title showing no_track it shows "Song B".
                    if (newText == null || newText.length() == 0) {
                        newText = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null
                            && radio.audioService.getState() == PlayerState.Stopped) {
                        if (radio.statusText != null
                                && !radio.statusText
                                        .equals(radio
                                                .getString(R.string.no_track))) {
                            newText = "";
                        }
                    }

                    radio.setTrackTitle(newText);
                } else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED"
                        .equals(intentAction)) {
                    // nothing to do here
                } else if ("com.fenvetor.missouri.broadcast.ERROR"
                        .equals(intentAction)) {
                    String errorMessage = intent
                            .getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");
                    // A null message leaves the title as it is; otherwise the error text replaces
                    // the title and becomes statusText, so it is also written to the saved
                    // instance state.
                    if (errorMessage != null) {
                        radio.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop for the playlist manager's broadcasts.
     * LOADED and EXPANDED both take the result from Radio131487_PlaylistManager.getCurrentPlaylist
     * rather than from the intent, apply the stored repeat mode and the current playlist order,
     * and hand the list to the service and the adapter. NOT_LOADED falls back to expandPlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio131487 radio;

        public PlaylistManagerReceiver(Radio131487 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();
            if ("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(intentAction)) {

                // This must be computed before radio.playlist is replaced, because it compares the
                // service's playlist with the old list. It is true when the service exists and
                // either has no playlist or holds the same playlist. It is false when the service is
                // not bound.
                final boolean wasPlaying = radio.audioService != null
                        && (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist()
                                .matches(radio.playlist));

                // Repeat is taken from the REPEAT_MODE value saved by setRepeatMode.
                RepeatMode repeatMode = radio.getRepeatMode();
                // Read while radio.playlist is still the old list, so the old list's shuffle mode
                // carries over to the new one.
                PlaylistMode playlistMode = radio.getPlaylistOrder();
                Playlist loaded = Radio131487_PlaylistManager.getCurrentPlaylist();
                // A null result leaves the current playlist, the service and the screen untouched.
                if (loaded != null) {
                    radio.playlist = loaded;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    // Called after radio.playlist has been replaced, so the isSameAs(playlist)
                    // test inside syncServicePlaylist compares the service list with this new
                    // list.
                    radio.syncServicePlaylist(radio.playlist);
                    radio.refreshListAdapter(radio.getListView());
                    // savePlaylist hands this list to the manager and sends SAVE with the same
                    // file name that loadPlaylist uses.
                    radio.savePlaylist();
                    if (wasPlaying) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                    radio.refreshNowPlaying();
                    // If the service is paused on this list, the ticker is started again, as a
                    // Paused state broadcast would do.
                    if (radio.audioService != null
                            && radio.isServicePlayingPlaylist()
                            && radio.audioService.getState() == PlayerState.Paused) {
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                    }
                }
            } else if ("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(intentAction)) {
                // No usable saved list, so the list is rebuilt from the resource arrays. The
                // spinner shown by expandPlaylist is cleared by the EXPANDED branch or by an ERROR
                // carrying ERROR_EXPANDING.
                radio.expandPlaylist();
            } else if ("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(intentAction)) {

                // Same capture as in the LOADED branch, taken before radio.playlist is replaced.
                final boolean wasPlaying = radio.audioService != null
                        && (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist()
                                .matches(radio.playlist));

                RepeatMode repeatMode = radio.getRepeatMode();
                PlaylistMode playlistMode = radio.getPlaylistOrder();
                Playlist expanded = Radio131487_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    radio.playlist = expanded;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.refreshListAdapter(radio.getListView());
                    // Unlike LOADED, this branch does not call savePlaylist; the EXPAND request
                    // was sent with SAVE_AFTER_EXPANDING set.
                    if (wasPlaying) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                }

                // Hidden even when getCurrentPlaylist returned null, so the spinner does not stay
                // up after an expansion broadcast.
                radio.hideLoadingIndicator();
            } else if ("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(intentAction)) {

            } else if ("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.ERROR"
                    .equals(intentAction)) {
                String enumHack = intent
                        .getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");

                if (enumHack != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; a missing extra is skipped by the null check above.
                    // Only ERROR_EXPANDING has a visible effect, clearing the spinner that
                    // expandPlaylist showed.
                    PlaylistStatus status = PlaylistStatus.valueOf(enumHack);

                    switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideLoadingIndicator();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio131487 radio;

        public SetRingtoneReceiver(Radio131487 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
            } else if ("com.fenvetor.missouri.SetRingtoneService.ERROR"
                    .equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio131487 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Content view of the track-info dialog (id 2), inflated once in onCreateDialog and filled on
     * each showing by onPrepareDialog; onSaveInstanceState also reads its scroll view's offset.
     */
    private View trackInfoView;

    /**
     * Looked up in onStart and set to null in onStop; the Stopped branch of AudioServiceReceiver
     * looks it up again while it is null. Code that uses it checks for null first.
     */
    SeekBar seekBar;

    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers it only when null, and onStop unregisters it and sets it back to null, so
     * repeated onStart calls never register twice.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Started when the service reports Paused, or when a loaded playlist finds the service paused
     * on it, and stopped on Preparing, Playing and Stopped.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable131487(this));

    /**
     * The bound service, null before a connection is made and after onDestroy. It is checked,
     * directly or through isServicePlayingPlaylist, before it is used.
     */
    AudioService audioService;

    /**
     * When set, download, cancel, progress and delete requests go to it directly; when null,
     * context-menu downloads and deletes fall back to intents sent to AudioCacheService, and
     * isCached returns false.
     */
    AudioCacheService cacheService;

    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * Text shown by the track-info dialog. applyTrackInfo fills these strings, onPrepareDialog
     * hides each section whose string is null or empty, and onSaveInstanceState and onCreate carry
     * them across recreation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * The task working on the current track-info request: MetadataFetchTask for live items,
     * otherwise AssetInfoTask or FileInfoTask. showTrackInfo clears it when a result arrives, and
     * onDestroy cancels it.
     */
    MetadataTask metadataTask;

    /**
     * Compared with a live item's URI by isNewMetadataHtml; a metadata fetch starts only when the
     * URI differs from this value. It is saved and restored with the instance state.
     */
    volatile String lastMetadataHtml;

    /**
     * Item whose track info is being fetched. The context menu sets it before showDialog(3), it is
     * saved as GettingTrackInfo so a recreated activity knows a request was open, and it is
     * cleared when the result is shown, on an asset error and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;

    Playlist playlist;

    /**
     * -1 until onCreate resolves it through ActionBarHelper.getThemeId; it then selects the action
     * bar theme and supplies the theme name used as fallback share text.
     */
    int themeId = -1;

    /**
     * Whether the track-info dialog is up. onPrepareDialog fills dialog 2 only when it is set, and
     * onCreate combines it with a pending request to choose the playlist cache age.
     */
    boolean showingTrackInfo;

    /**
     * True only for a create without saved state; refreshListAdapter clears it once auto-play has
     * been considered.
     */
    boolean initialLoad;

    /**
     * Scroll offset of the track-info dialog's scroll view, taken in onSaveInstanceState while the
     * dialog shows and restored in onCreate.
     */
    int trackInfoScrollY;

    TrackInfoTask2 trackInfoTask;

    private Radio131487CacheRefreshTask loadTask;

    private Parcelable listState;

    boolean serviceReady;

    /**
     * Created on the activity's construction thread, the UI thread, so runnables posted through it
     * from showTrackInfo and onPrepareDialog run there.
     */
    private final Handler mainHandler = new Handler();

    private int displayRotation = -1;

    /**
     * serviceBound is cleared together with bindRequested in onStop after unbinding. bindRequested
     * is set whenever bindService is called here, so onStart binds only when neither a binding nor
     * a request is outstanding.
     */
    boolean serviceBound = false;

    private boolean bindRequested = false;

    private boolean configChanging;

    /**
     * True when the playlist comes from the manager rather than being built in place; it selects
     * the load path in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Keeps the refresh menu item; set when the playlist is expandable. Without it
     * onCreateOptionsMenu removes the item.
     */
    private boolean refreshActionPending;

    /**
     * The refresh item found in onCreateOptionsMenu; null before the menu exists or when the item
     * was removed. showLoadingIndicator swaps its action view for a progress layout.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set when showLoadingIndicator runs before the menu exists, so onCreateOptionsMenu shows the
     * spinner once it finds the refresh item. Saved across recreation.
     */
    private boolean progressPending;

    /**
     * Feature switches: shareEnabled adds Share to the row menu, shareActionEnabled keeps the
     * action-bar share provider, and the three sound flags gate the ringtone, notification and
     * alarm entries and their handling.
     */
    private boolean shareEnabled = true;

    private boolean shareActionEnabled = false;

    private boolean ringtoneEnabled = false;

    private boolean notificationSoundEnabled = false;

    private boolean alarmSoundEnabled = false;

    boolean autoResume = false;

    /**
     * Added to adapter positions to get playlist indexes in row clicks and context menus; it keeps
     * its default of 0 in this class, so the two numberings coincide.
     */
    private int listOffset;

    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop set it to null, and
     * refreshNowPlaying calls setTrackTitle only while it is null, so after those points the title
     * is reloaded from the service.
     */
    private TextView trackTitleView;

    private ImageView albumArtView;

    /**
     * Only one of play and pause is visible at a time; updateTransportButtons flips them.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Looked up lazily by setTimeText; refreshNowPlaying posts progressUpdater on it.
     */
    TextView timeCurrentView;

    /**
     * Created on first use by showToast and reused, so each message updates the same Toast
     * instance.
     */
    private Toast toast = null;

    /**
     * The connection used for every bindService and unbindService call here, in onStart, playTrack
     * and onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection131487(
            this);

    private ServiceConnection secondaryConnection = new RadioCacheConnection(
            this);

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * StatusText and compared with the no_track string by AudioServiceReceiver.
     */
    String statusText;

    /**
     * Posted on timeCurrentView one second after refreshNowPlaying sees the service playing.
     */
    Runnable progressUpdater = new ProgressUpdater131487(this);

    /**
     * Builds the "listening to" text for sharing. With a title, the non-empty artist, album and
     * year follow in parentheses in that order, comma separated, and the URI follows after a space
     * when the item shows it; title "Song", artist "Band", no album and year "1999" give "Song
     * (Band, 1999)". Without a title only the URI is used, and a null item or empty URI gives "".
     * The result is passed through the listening_to string.
     */
    private String buildTrackDescription(AudioItem trackItem) {

        String trackName;
        if (trackItem != null) {
            String text = trackItem.getTitle();

            if (text != null && text.length() > 0) {
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getYear();

                boolean useArtist = artist != null && artist.length() > 0;
                boolean useAlbum = album != null && album.length() > 0;
                boolean useYear = year != null && year.length() > 0;

                if (useArtist || useAlbum || useYear) {
                    text += " (";
                    if (useArtist) {
                        text += artist;
                        if (useAlbum) {
                            text += ", " + album;
                        }
                        if (useYear) {
                            text += ", " + year;
                        }
                    } else if (useAlbum) {
                        text += album;
                        if (useYear) {
                            text += ", " + year;
                        }
                    } else if (useYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (trackItem.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += trackItem.getUri();
                }
            } else {
                text = trackItem.getUri();
                if (text == null || text.length() == 0) {
                    text = "";
                } else {
                    text = trackItem.getUri();
                }
            }
            trackName = text;
        } else {
            trackName = "";
        }

        String desc = getString(R.string.listening_to, trackName);

        return desc;
    }

    /**
     * Result entry point for a track-info request: it clears the task and the pending item so a
     * later request can start, then posts the display work with item and metadata to mainHandler
     * so it runs on the UI thread whichever thread calls this.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        metadataTask = null;

        pendingTrackInfoItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Radio131487PlaybackRunnable(this,
                    item,
                    metadata));
        }
    }

    /**
     * Only metadata that is neither null nor the StreamMetadata.empty() instance, compared by
     * identity, adds the song title below the item title after a blank line and builds the
     * five-line stream block of status, listeners, peak, maximum and bitrate. Artist, album and
     * year are always reset to "", which hides those rows in the dialog.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, then stores its name under PLAYLIST_MODE. getPlaylistOrder reads the
     * activity's playlist first, so the next toggle sees the new mode at once. A null or empty
     * toast text, as the menu handlers pass, shows nothing.
     */
    private void setPlaylistOrder(PlaylistMode shuffleMode, String toastString) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
        }

        Playlist p = null;

        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(shuffleMode);
        }

        SharedPreferences sp = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity",
                Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffleMode.name());
                e.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Applies the mode to the service, to the activity's playlist and to REPEAT_MODE in the
     * AudioActivity preferences. getRepeatMode reads that stored value, so the repeat button
     * cycles from it and loaded playlists take it on. showToast skips null or empty text, so the
     * menu handlers pass null.
     */
    private void setRepeatMode(RepeatMode mode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sp = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity",
                Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", mode.name());
                e.commit();
            }
        }
        showToast(toastString);
    }

    /**
     * Shows pause and hides play only when visible is true and the service holds this activity's
     * playlist; any other case shows play. Each button is looked up again while its field is null.
     */
    private void updateTransportButtons(boolean visible) {
        boolean showPause = visible && isServicePlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for that URI.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null value that differs from lastMetadataHtml; onPrepareDialog passes a live
     * item's URI here and starts a fetch only on true.
     */
    private boolean isNewMetadataHtml(String html) {
        return html != null && !html.equals(lastMetadataHtml);
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service, turns auto-play off and sends
     * the play action with TRACK_INDEX. If the service is not bound yet, the same intent is used
     * to bind; otherwise the screen refreshes at once. Clearing trackTitleView makes the next
     * refreshNowPlaying fetch the title from the service. When the adapter has no item at that
     * position or the service is null nothing is sent, though the cursor has already moved.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(
                position);

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    // takes over a newly loaded playlist into the service, keeping its current track
    private void syncServicePlaylist(Playlist newPlaylist) {
        // A service without a playlist simply receives the new one. When the service list isSameAs
        // the activity's playlist, which both callers have already set to newPlaylist, only the
        // player state is copied. A service list that neither is the same nor matches the new list
        // is left alone. Otherwise its current index is kept if it still points at the service's
        // current item; if not, the item is found with indexOf and then by URI, so an index of -1
        // with the current item at position 5 of the new list yields 5. An invalid result leaves
        // the new list's index as it was.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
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
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void showToast(String text) {
        // Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for messages; any other value throws
     * IllegalArgumentException. Its only caller, setTrackAsSound, receives one of the three from
     * onContextItemSelected.
     */
    private String getSoundTypeName(int soundType) {
        String name;
        switch (soundType) {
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
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not live and, for ringtones, that the device has a phone radio. Each failed check
     * shows a long toast; when all pass, SetRingtoneService is started with the item, the playlist
     * folder and the sound type.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {

            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }

                if (selectedItem != null) {
                    if (selectedItem.getType().isLive()) {
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType));

                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService()
                            && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM",
                                selectedItem);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType));

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Radio131487_playlist.json, passing the maximum age it may
     * accept. PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts, and NOT_LOADED
     * leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131487.PlaylistManager.action.LOAD", null, this,
                Radio131487_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                "Radio131487_playlist.json");
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);

        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first use and later only swaps its playlist, then restores
     * the scroll position that saveListPosition wrote to the activity's own preferences, a
     * different store from the AudioActivity file used for modes. With nothing saved it scrolls to
     * index 0, offset 0.
     */
    void refreshListAdapter(ListView listView) {
        /* in some scenarios, the list view doesn't exist yet */
        if (listView != null) {

            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_radio131487);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                int listIndex = sp.getInt("listIndex", 0);
                int listTop = sp.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-play runs at most once per fresh create and waits until both playlist and
            // service exist. Track 0 is played when the service is idle, or
            // when it is paused on different tracks.
            if (initialLoad && playlist != null && audioService != null) {
                boolean sameTracks = playlist
                        .matches(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isPaused() && !sameTracks)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Builds a fresh playlist model, makes it the manager's current playlist, then sends EXPAND
     * with the resource array ids, file name and SAVE_AFTER_EXPANDING, and shows the refresh
     * spinner. The model starts with repeat OFF; PlaylistManagerReceiver applies the stored repeat
     * mode when the expanded list arrives. If the builder returns null, a toast is shown and the
     * adapter is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131487.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio131487_PlaylistManager.class);

        Playlist expanderModel = new PlaylistExpander(this)
                .setFolder("Radio131487/radio_playlist_515082_504518_131487")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

        if (expanderModel != null) {
            Radio131487_PlaylistManager.setCurrentPlaylist(expanderModel);

            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio131487_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio131487_track_titles);
            intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio131487_track_descriptions);
            intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131487_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                    "Radio131487_playlist.json");
            intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            showLoadingIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            refreshListAdapter(getListView());
        }
    }

    /**
     * Returns the playlist's mode, else the service's, else SEQUENTIAL. Newly built, loaded and
     * expanded playlists all take their mode from this method.
     */
    final PlaylistMode getPlaylistOrder() {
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
     * Reads REPEAT_MODE from the AudioActivity preferences, defaulting to OFF. setRepeatMode is
     * the only writer here and stores mode.name(), so valueOf finds a constant; any other stored
     * string would throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Records the first visible row and its top edge in pixels, which is negative when the row is
     * partly scrolled off; refreshListAdapter passes both to setSelectionFromTop, so index 12 with
     * top -30 comes back at the same scroll. The playlist's player state name and current index
     * are stored too, and commit writes the values synchronously.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();

        int v;

        View firstView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        if (firstView == null) {
            v = 0;
        } else {
            v = firstView.getTop();
        }
        int listTop = v;

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putInt("listIndex", listIndex);
                e.putInt("listTop", listTop);
                if (playlist != null) {
                    e.putString("playerState", playlist.getPlayerState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }

                e.commit();
            }
        }
    }

    /**
     * Looks the time label up while the field is null and does nothing if the layout has no such
     * view.
     */
    void setTimeText(String formattedTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(formattedTime);
        }
    }

    final void setTrackTitle(String trackTitle) {
        // statusText is updated even when the title view cannot be found, so the text still
        // reaches the saved instance state.
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * True whenever the activity's playlist is the same playlist as the service's, whether
     * or not anything is playing. Every receiver callback and transport decision uses this as the
     * "this list is the one the service owns" test.
     */
    final boolean isServicePlayingPlaylist() {
        boolean matches = audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
        return matches;
    }

    /**
     * Reports true when TelephonyManager is unavailable, otherwise true unless the phone type is
     * PHONE_TYPE_NONE. It blocks ringtone requests and hides the ringtone menu entry on devices
     * without telephony.
     */
    private boolean hasPhoneService() {

        boolean has = true;

        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            has = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return has;
    }

    /**
     * Picks the text in order: the service's now-playing text, unless it is the no_track string,
     * followed by the item URI when the item shows it; else, with no track in the service, the
     * playlist's current item through buildTrackDescription; finally the listening_to string with
     * the theme name when nothing produced text. Returns a text/plain ACTION_SEND intent carrying
     * it.
     */
    private Intent createShareIntent() {
        String track = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                track = getString(R.string.listening_to, trackName);
            }

            AudioItem loadedTrackInfo = audioService.getCurrentItem();

            if (loadedTrackInfo != null && loadedTrackInfo.showsUri()) {
                if (track.length() > 0) {
                    track += " ";
                }
                track += loadedTrackInfo.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            track = buildTrackDescription(playlist.getCurrentItem());
        }

        // default value
        if (track.length() == 0) {
            track = getString(R.string.listening_to,
                    ActionBarHelper.getThemeName(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, track);

        return shareIntent;
    }

    /**
     * Replaces the refresh item's action view with an indeterminate progress layout. Before
     * onCreateOptionsMenu has found the item, it only sets progressPending so the menu can show
     * the spinner later.
     */
    private void showLoadingIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the progress view when the item exists and also cancels a deferred request recorded
     * in progressPending.
     */
    final void hideLoadingIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Does nothing unless the service holds this playlist. With a track loaded, the position, or
     * 0:00 when it is -1, goes to the time label and progressUpdater is scheduled one second later
     * while playing; without a track the label shows 0:00. The transport buttons then follow the
     * service's isPlaying.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int songTime = audioService.getPosition();

                String formattedTime;
                if (songTime != -1) {
                    formattedTime = TimeFormatter
                            .format(songTime);
                } else {
                    formattedTime = "0:00";
                }
                setTimeText(formattedTime);

                if (audioService.isPlaying()
                        && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updateTransportButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the list itself is handed to the manager through the
     * static setCurrentPlaylist just before the service is started.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent(
                "com.fenvetor.missouri.Radio131487.PlaylistManager.action.SAVE", null, this,
                Radio131487_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                "Radio131487_playlist.json");

        Radio131487_PlaylistManager.setCurrentPlaylist(playlist);

        startService(savePlaylistIntent);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker sees the back press before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service and plays its current index, or 0 without
     * a playlist. Pause and stop send the service's actions whatever playlist it holds. Prev and
     * next go to the service only when it holds this playlist; otherwise they just move this
     * list's cursor and redraw the rows, without starting playback.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", playlist != null ?
                        playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {

                if (isServicePlayingPlaylist()) {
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
            } else if (viewId == R.id.next) {

                if (isServicePlayingPlaylist()) {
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
            }

            else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                // switches to SEQUENTIAL.
                PlaylistMode shuffleMode = getPlaylistOrder();

                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored REPEAT_MODE rather than the playlist's own value.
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

    /**
     * onCreateContextMenu adds items with the raw adapter position as item id and the action as
     * group id, so listOffset is added here to reach the playlist index. The ringtone,
     * notification and alarm groups check their feature flags again before acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;

        // the item id is the list position, the group id selects the action
        int position = item.getItemId();

        // INVALID_POSITION is not a row of this list, so such items go to the default handler.
        if (position == AdapterView.INVALID_POSITION) {
            result = super.onContextItemSelected(item);
        } else {
            position += listOffset;

            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Share builds its text from the selected row's item, not the playing track, and
            // starts the ACTION_SEND activity directly without a chooser.
            case 4: // share
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem trackItem = playlist
                                .getItem(position);

                        if (trackItem != null) {
                            String desc = buildTrackDescription(trackItem);

                            // default value
                            if (desc.length() == 0) {
                                desc = getString(R.string.listening_to,
                                        ActionBarHelper.getThemeName(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    desc);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Stores the item for onPrepareDialog and opens the progress dialog, whose preparation
            // starts the fetch.
            case 6: // track info
                if (playlist != null) {

                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        trackItem.getType().isLive();

                        pendingTrackInfoItem = trackItem;

                        showDialog(3);
                    }
                }
                break;
            // With the cache service bound the download goes straight to it; otherwise an
            // AudioCache DOWNLOAD intent carries the URI with AUTOPLAY true. Live or
            // non-downloadable items are skipped.
            case 11: // download and play
                if (playlist != null) {

                    AudioItem trackItem = playlist.getItem(position);

                    if (trackItem != null && trackItem.isDownloadable()
                            && !trackItem.getType().isLive()) {

                        if (cacheService != null) {
                            cacheService.download(trackItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                    null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.fenvetor.missouri.extra.FROM_URI",
                                    trackItem.getUri());
                            intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                break;
            // Same as download and play, with auto-play off in both paths.
            case 12: // download
                if (playlist != null) {

                    AudioItem trackItem = playlist.getItem(position);

                    if (trackItem != null && trackItem.isDownloadable()
                            && !trackItem.getType().isLive()) {

                        if (cacheService != null) {
                            cacheService.download(trackItem.getUri(), false,
                                    false);
                        } else {
                            Intent intent = new Intent(
                                    "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                    null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.fenvetor.missouri.extra.FROM_URI",
                                    trackItem.getUri());
                            intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // cancel
                if (playlist != null && cacheService != null) {
                    AudioItem trackItem = playlist.getItem(position);

                    if (trackItem != null) {
                        cacheService.cancelDownload(trackItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both play the row.
            case 14: // play
                playTrack(position);
                break;
            case 15: // play
                playTrack(position);
                break;
            // Pause and stop go to the service only when it holds this playlist and its current
            // index is the selected row; refresh and auto-play off come first, as in playTrack.
            case 16: // pause
                if (audioService != null
                        && playlist != null) {
                    boolean currentTrack = playlist
                            .matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                    if (currentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // stop
                if (audioService != null
                        && playlist != null) {
                    boolean currentTrack = playlist
                            .matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                    if (currentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // For the service's current row both the service position and the cached progress go
            // back to 0; for any other row only the cached progress, and only when the cache
            // service is bound. Rows are redrawn only when something changed.
            case 18: // reset playback position
                if (audioService != null
                        && playlist != null) {
                    boolean currentTrackMatch = playlist
                            .matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                    boolean changed;
                    if (currentTrackMatch) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();

                        if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItem(position).getUri(), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(
                                playlist.getItem(position).getUri(), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }

                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes through cacheService.deleteItem when bound, else through an AudioCache
            // DELETE intent carrying the URI.
            case 19: // delete
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);

                    if (trackItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(trackItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.fenvetor.missouri.AudioCache.action.DELETE",
                                    null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.fenvetor.missouri.extra.FROM_URI",
                                    trackItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        return result;
    }

    /**
     * Inflates the radio controls into the music_controls stub, wires the buttons to onClick,
     * applies the theme and restores saved state. It then picks a playlist source: while the
     * manager is already loading or expanding it waits for its broadcasts, for an expandable
     * playlist it asks the manager to load the saved file, and otherwise it builds the list from
     * the resource arrays and binds the adapter at once. Binding to the service is left to
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {

            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps whatever id the inflated layout declares instead of overriding it.
            stub.setInflatedId(View.NO_ID);

            View stubInflated = stub.inflate();
            if (stubInflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView radioTextView = (TextView) stubInflated
                        .findViewById(R.id.track_title);
                if (radioTextView != null) {
                    // A color string that ColorParser rejects leaves the text color as the layout
                    // set it.
                    try {
                        int clr = ColorParser.parse("#bebebe");
                        radioTextView.setTextColor(clr);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Each button is looked up and its clicks routed to onClick; missing views are skipped.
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

        // update theme
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false,
                    themeFactory.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = getListView();

        // make list context-sensitive
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean resumeTrackInfo = false;

        // restore state if possible
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");

            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String statusMessage = "got mLastBad7Html: " + lastMetadataHtml;

            pendingTrackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                resumeTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Auto-play in refreshListAdapter is allowed only for a create without saved state, so
        // recreation after a configuration change does not restart playback.
        initialLoad = savedInstanceState == null;

        // While the manager is still working, the result arrives through PlaylistManagerReceiver.
        // The expandability check runs here only on a fresh create, because a recreated activity
        // already has the flags from its saved state.
        if (Radio131487_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio131487_track_types,
                        R.array.Radio131487_track_files);
                refreshActionPending = playlistExpandable;
            }

            if (Radio131487_PlaylistManager.isExpanding(this)) {
                showLoadingIndicator();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio131487_track_types,
                    R.array.Radio131487_track_files);
            if (playlistExpandable) {
                refreshActionPending = true;
                // With no track-info dialog showing or pending, a saved playlist up to 86400000 ms
                // old is accepted; otherwise a max age of 0 is passed.
                boolean suppressTrackInfoFlood = !showingTrackInfo
                        && !resumeTrackInfo;
                long cacheLoadMillis = suppressTrackInfoFlood ? 86400000 : 0;

                loadPlaylist(cacheLoadMillis);
            } else {
                // Not expandable: the list is built synchronously from the resource arrays with
                // repeat OFF. getPlaylistOrder yields SEQUENTIAL here, since no playlist exists
                // yet and the service is only bound later in onStart.
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio131487/radio_playlist_515082_504518_131487")
                        .setResources(this,
                                R.array.Radio131487_track_files,
                                R.array.Radio131487_track_titles,
                                R.array.Radio131487_track_descriptions,
                                R.array.Radio131487_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                refreshListAdapter(listView);
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Each entry gets the action as group id
     * and the raw adapter position as item id, which onContextItemSelected turns back into a
     * playlist index. Track info is offered only when the item exists, and ringtone also needs a
     * phone radio.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu contextMenu,
            View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);

        // The list view registered in onCreate supplies AdapterContextMenuInfo, which carries the
        // tapped row's position.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int adapterPosition = adapterMenuInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(adapterPosition)) {
            AudioItem trackItem = playlist
                    .getItem(adapterPosition);
            if (trackItem != null) {
                contextMenu.setHeaderTitle(trackItem.getTitle());
                contextMenu.add(6,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService()) {
                contextMenu.add(1,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                contextMenu.add(2,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                contextMenu.add(3,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(4, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The framework calls this once per id and reuses the dialog, so per-showing content is set in
     * onPrepareDialog. Id 3 is the indeterminate "getting track info" progress dialog, id 2 the
     * track-info view whose content is kept in trackInfoView, and id 0 comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        Dialog progressDialog;

        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 3:
            progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            ((ProgressDialog) progressDialog)
                    .setMessage(getString(R.string.getting_track_info));

            ((ProgressDialog) progressDialog).setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio131487CancelListener(this));
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new Radio131487ClickListener(this))
                    .setOnCancelListener(new Radio131487DismissListener(this))
                    .create();

            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The radio menu is inflated first, then the default menu. Share stays as an action provider
     * with a fresh intent only when shareActionEnabled is set; refresh stays only when
     * refreshActionPending is set, and a spinner requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider share = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                if (share != null) {
                    share.setHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    share.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshActionPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) { // it was requested before the menu was found
                showLoadingIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task and drops the references to the service and the album-art
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService tempService = audioService;

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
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
     * Tapping a row plays it; a negative playlist index after adding listOffset is ignored.
     */
    @Override
    protected void onListItemClick(
            ListView listView,
            View view,
            int position,
            long id) {
        int activityOffset = listOffset + position;

        if (activityOffset >= 0) {
            playTrack(activityOffset);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handled items set result to true and stop there. Items left with false, including the
     * shuffle entries after they have been applied and repeat entries without a playlist, go on to
     * ActionBarHelper.handleOptionsItem and then the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;
        case R.id.refresh:

            // The list position is saved first so refreshListAdapter restores it when the expanded
            // list arrives.
            saveListPosition();
            expandPlaylist();

            break;
        case R.id.share:

            startActivity(createShareIntent());

            break;
        case R.id.shuffle_mode_on:
            setPlaylistOrder(PlaylistMode.SHUFFLE, null);
            result = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                result = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
            break;
        case R.id.goto_current_track:

            if (playlist != null) {
                AudioService service = audioService;
            }

            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            break;
        default:
            result = false;
            break;
        }

        return result || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // Saves the scroll position and playlist cursor each time the activity leaves the
        // foreground.
        saveListPosition();

        configChanging = false;
    }

    /**
     * Runs on each showing. For id 2 it copies the stored strings into the dialog, showing the
     * heading, divider and text of a section only when its string is non-empty and using
     * track_has_no_title for an empty title. For id 3 it starts the info fetch for
     * pendingTrackInfoItem, or posts an error runnable when there is none.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleTextView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);

                if (titleTextView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        titleTextView.setText(getString(
                                R.string.track_has_no_title));
                    } else {
                        titleTextView.setText(trackInfoTitle);
                    }
                }

                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);

                boolean artistFound = trackInfoArtist != null
                        && trackInfoArtist.length() > 0;

                if (artistFound) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);

                boolean albumFound = trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0;

                if (albumFound) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);

                boolean yearFound = trackInfoYear != null
                        && trackInfoYear.length() > 0;

                if (yearFound) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);

                boolean shoutcastFound = trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0;

                if (shoutcastFound) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

                boolean descriptionFound = trackInfoDescription != null
                        && trackInfoDescription.length() > 0;

                if (descriptionFound) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // Queued on the scroll view so it runs after this method returns, once the
                        // new description text is in place.
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio131487ScrollRunnable(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live items use MetadataFetchTask on their URI, but only when the URI differs from
            // lastMetadataHtml; otherwise they are shown at once with empty metadata. Other items
            // share one callback and use AssetInfoTask on a file descriptor from the app's assets
            // or FileInfoTask on the URI.
            final AudioItem selected = pendingTrackInfoItem;
            if (selected != null) {
                if (selected.getType().isLive()) {
                    if (isNewMetadataHtml(selected.getUri())) {
                        pendingTrackInfoItem = selected;

                        MetadataFetchTask fetchTask = new MetadataFetchTask(
                                new Radio131487ItemListener(this, selected));
                        metadataTask = fetchTask;

                        fetchTask.execute(selected.getUri());
                    } else {
                        showTrackInfo(selected,
                                StreamMetadata.empty());
                    }
                } else {

                    pendingTrackInfoItem = selected;

                    Radio131487InfoCallback callback = new Radio131487InfoCallback(this, selected);

                    if (selected.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        metadataTask = assetTask;
                        try {
                            String path = selected.getUri();

                            String audioFolder = playlist != null ? playlist.getFolder()
                                    : "Radio131487/radio_playlist_515082_504518_131487";
                            // Asset paths are prefixed with the playlist's audio folder when one
                            // is set. For example, "audio" and "a.mp3" give "audio/a.mp3". Until
                            // the playlist is loaded, the folder it is built with is used.
                            String assetPath = audioFolder != null
                                    && !"".equals(audioFolder) ? audioFolder
                                    + "/" + path : path;

                            assetTask.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();

                            metadataTask = null;
                            pendingTrackInfoItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new Radio131487ShowTrackRunnable(this,
                                        selected));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        metadataTask = fileTask;
                        fileTask.execute(selected.getUri());
                    }
                }
            } else if (mainHandler != null) {
                mainHandler.post(new Radio131487TrackInfoError(this));
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a manager-backed playlist, picks up the manager's last status: EXPANDED triggers a new
     * expansion and SAVED a reload of the file with a max age of 86400000 ms; other statuses
     * change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio131487_PlaylistManager
                    .loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list's scroll state is only stored here and applied later in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared. onSaveInstanceState also fills listState, so resuming the same
        // instance after a save reapplies that scroll state.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
        }
        listState = null;

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back. The dialog's scroll offset is taken only while
     * the track-info dialog shows, and pendingTrackInfoItem only while a request is open.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastMetadataHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless a binding exists or one was already requested, registers the
     * three receivers, looks the seek bar up again and refreshes the now-playing display when the
     * service is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateTheme(ab, themeId);

        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        // bindRequested blocks a second bindService while the first connection is still pending;
        // playTrack sets it as well.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.fenvetor.missouri.broadcast.STATE_CHANGED");
            audioServiceFilter
                    .addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter
                    .addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            audioServiceFilter
                    .addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter;
            ringtoneFilter = new IntentFilter(
                    "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter
                    .addAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter
                    .addAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // seekBar was set to null in onStop; it is looked up here before refreshNowPlaying and the
        // receivers use it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        refreshNowPlaying();
    }

    /**
     * Saves a manager-backed playlist unless the manager is already saving or expanding, unbinds
     * from the service and resets both binding flags so the next onStart binds again, unregisters
     * the receivers so no broadcasts arrive while stopped, and drops view references that onStart
     * looks up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Radio131487_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing trackTitleView makes the first refreshNowPlaying after the next onStart reload
        // the title from the service.
        trackTitleView = null;
        seekBar = null;

        hideLoadingIndicator();

        ActivityTracker.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {

        AudioService service = audioService;
    }

}
