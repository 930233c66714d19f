/*
 * An Android list screen for a radio playlist, with play, pause and stop buttons, a seek bar, a
 * time label and per-track context actions. It binds to AudioService through audioConnection and
 * listens for three groups of broadcasts: playback, ringtone and playlist-manager results. Those
 * receivers call back into this activity to refresh the list and buttons. The playlist is built in
 * two ways: directly from resource arrays when it cannot be expanded, or by
 * Radio131496_PlaylistManager, which loads, expands and saves a JSON file and reports back by
 * broadcast. Track info runs in a fixed chain: a context-menu choice sets pendingTrack and shows
 * the progress dialog, onPrepareDialog starts a loader task, and the callback calls showTrackInfo,
 * which posts loadTrackInfo to the handler before the info dialog is filled. onStart binds and
 * registers receivers; onStop undoes each step, so the two must stay paired.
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
 * Clicks on play, pause and stop, and on the shuffle and repeat indicators, reach onClick through
 * View.OnClickListener. List rows go through onListItemClick and the context menu.
 */
public class Radio131496 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sLogEnabled = true;

    /**
     * Dialog id passed to showDialog, onCreateDialog and onPrepareDialog for the track info
     * dialog. It must differ from 0, which onCreateDialog gives to DialogFactory, and from
     * showProgressDialogId.
     */
    private static final int showTrackInfoDialogId = 2;

    /**
     * Dialog id for the indeterminate progress dialog. Preparing this dialog in onPrepareDialog is
     * what starts the metadata load for pendingTrack.
     */
    private static final int showProgressDialogId = 3;

    // Task this instance is working on, or null
    MetadataTask currentTask;

    // Background task cancelled when the activity stops, or null
    private RadioCacheStateRefreshTask metadataTask;

    // Last bad HTML page, when we were looking for shoutcast info in an m3u or pls file
    volatile String mLastBad7Html;

    /**
     * Static, so one styler is shared by every instance. onCreate asks it for the "list" style of
     * the action bar.
     */
    static private ActionBarStyler actionBarStyler = new ActionBarStyler();

    /**
     * Set in onCreate from the resource arrays and kept across recreation in the saved Bundle.
     * Only when it is true do onStop save the playlist and onRestart reload or re-expand it.
     */
    private boolean playlistExpandable;

    // True until the first track has been started after a fresh launch
    boolean firstLaunch;

    /**
     * The three flags start false. While a flag is false, onCreateContextMenu does not add the
     * matching item and onContextItemSelected ignores its group.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * Starts true, so every valid row's context menu offers group 4, Share.
     */
    private boolean shareAllowed = true;

    /**
     * While false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean hasShareProvider = false;

    // Theme passed (or not) in the Activity's Intent
    int themeId = -1;

    /**
     * Reloaded from PodcastPreferences on every onStart, so a change in preferences takes effect
     * the next time the screen becomes visible.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false on each onPause.
     */
    private boolean retainingConfig;

    // Saved state of ListView of tracks
    private Parcelable listState;

    // True while the track info dialog is showing
    boolean showingTrackInfo;

    // Track I'm getting info for
    AudioItem pendingTrack;

    // Stream metadata returned by last loader task, or null
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Last ScrollView position for track info
    int trackInfoScrollY;

    // View in Track Info dialog I can append text to
    private View trackInfoView;

    /**
     * Cached banner title. onStop and playTrack set it to null, and refreshPlaybackUi writes the
     * now-playing text only while it is null, so the title is refreshed once after each reset.
     */
    private TextView trackTitleView;

    /**
     * Released in onDestroy by clearing both its image and background drawables.
     */
    private ImageView frostingView;

    /**
     * The transport buttons are looked up lazily, both here in onCreate and again in
     * updatePlayPauseButtons. At most one of play and pause is visible at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Last status line we reported
    String statusText;

    // How long to keep a cached playlist before regenerating
    static private final long playlistCacheDurationMillis = 86400000L;  // 24 hours

    /**
     * Remembers a request to show the action-bar spinner that came before the refresh menu item
     * existed. onCreateOptionsMenu applies it, and it is saved across recreation.
     */
    private boolean progressPending;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * Null while the menu has not been built or the refresh item was removed.
     * showProgressIndicator and hideProgressIndicator check it before swapping the item's action
     * view.
     */
    private MenuItem refreshMenuItem;

    // Toast message - reused to cut down on resource contention/lifetime issues
    private Toast toast = null;

    // Currently playing list of tracks
    Playlist playlist;

    RadioCacheStateRefreshTask trackLoader;

    // Remote service to contact, if not null
    AudioService audioService;

    // Cache service, or null
    AudioCacheService audioCacheService;

    boolean pendingRequest;

    // True if service is bound to this activity
    boolean serviceBound = false;

    /**
     * Set as soon as bindService is called, so onStart does not bind a second time before the
     * connection reports back. onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;

    // Display rotation when the activity was created
    private int displayRotation = -1;

    boolean suppressStatus = false;

    // Offset from list positions to playlist indexes
    private int listOffset;

    // Current time label if we're playing, or null
    TextView currentTimeView;

    /**
     * Looked up in onStart and on demand by resetProgress, and dropped in onStop.
     */
    SeekBar progressBar;

    /**
     * Created with the activity, so runnables posted to it run on that thread's looper. Metadata
     * results and errors are delivered through it.
     */
    private final Handler handler = new Handler();

    /**
     * Bound in onStart, and in playTrack when not yet bound, and unbound in onStop when
     * serviceBound is true.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection131496(
            this);

    private ServiceConnection cacheConnection = new CacheServiceConnection131496(
            this);

    /**
     * The three receivers are created and registered in onStart only when null, and unregistered
     * and set to null in onStop. The null check stops a second registration.
     */
    private Radio131496AudioServiceReceiver audioServiceReceiver;

    private Radio131496SetRingtoneReceiver setRingtoneReceiver;

    private Radio131496PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Posted on currentTimeView one second after refreshPlaybackUi sees the service playing, to
     * advance the time label.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable131496(this);

    /**
     * Drives the blinking time label; startTimeBlink and stopTimeBlink switch it on and off.
     */
    ProgressTicker positionTimer = new ProgressTicker(new BlinkRunnable131496(this));

    /**
     * Android creates activities through a public no-argument constructor, so this must stay.
     */
    public Radio131496() {
    }

    // Build descriptive name for currently playing file
    private String buildTrackLabel(AudioItem track) {
        // The label starts empty, and the result is always passed through the listening_to format
        // string. For a title "Song" with artist "A", no album and year "1999", the label is "Song
        // (A, 1999)"; with none of the three it is just "Song".
        String label = "";
        if (track != null) {
            String trackName = track.getTitle();
            if (trackName != null && trackName.length() > 0) {
                // See if we have any initialized metadata strings, and if so append them
                // in parentheses after the track name
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // The metadata goes in parentheses in the order artist, album, year, with ", "
                    // only between values that are present. For example, album "B" alone gives
                    // "Song (B)".
                    label = trackName + " (";
                    if (hasArtist) {
                        label += artist;
                        if (hasAlbum) {
                            label += ", " + album;
                        }
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasAlbum) {
                        label += album;
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                } else {
                    label = trackName;
                }
                if (track.showsUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += track.getUri();
                }
            } else {
                // A track without a title falls back to its URI alone, and artist, album and year
                // are ignored. When both title and URI are empty, the label stays "".
                String filename = track.getUri();
                if (filename != null && filename.length() > 0) {
                    label = track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, label);
    }

    // Ask the ringtone service to use the selected track as ringtone, notification or alarm sound
    private void setAsRingtone(int position, int ringtoneType) {
        // Checks run in a fixed order, and each failure shows its own long toast: external storage
        // must be mounted, a playlist loaded, the index valid, the track not live, and, for
        // TYPE_RINGTONE only, the device must have a cellular radio. On success SetRingtoneService
        // gets the item, the playlist folder and the type. Its RINGTONE_SET or ERROR broadcast is
        // caught by setRingtoneReceiver, which is registered only between onStart and onStop.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem track;
                // An out-of-range position becomes a null track, which reaches the
                // error_could_not_get_selected_item toast instead of throwing.
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                } else {
                    track = null;
                }
                if (track != null) {
                    if (track.getType().isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    private String ringtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        // Maps the three RingtoneManager types to display strings for messages. Any other value
        // throws IllegalArgumentException; every shown caller passes one of the three constants.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return ringtoneTypeName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is notified before super, because the default back handling finishes the
        // activity.
        ActivityTracker.onBackPressed(Radio131496.this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. A null view or an unknown id does nothing.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // The service first takes this screen's playlist and refreshes, then the play
                // intent starts it at the playlist's current index, or 0 when no playlist is
                // loaded. It does nothing while the service is unbound.
                if (audioService != null) {
                    // Get audio service ready for the new list
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Start with the current item in the list
                    startIntent.putExtra(
                            "com.fenvetor.missouri.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE",
                            3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio131496.this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio131496.this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, it is told to skip back itself.
                // Otherwise only the local playlist cursor moves, and the adapter is notified so
                // the highlighted row is redrawn. isPlaybackActive returns true only with
                // audioService non-null, so the intent below cannot hit a null service.
                if (isPlaybackActive() == true) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as previous: the service skips while it is playing this playlist;
                // otherwise the local cursor advances with AdvanceReason.MANUAL and the rows are
                // redrawn.
                if (isPlaybackActive() == true) {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles shuffle. Any mode other than SEQUENTIAL, including SHUFFLE, switches
                // back to SEQUENTIAL, and the toast names the new state.
                if (this.getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. The current mode comes from the
                // saved preference through getRepeatMode, which setRepeatMode writes, so the cycle
                // survives restarts.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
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
        // The item id holds the list position that onCreateContextMenu stored, and -1 means none.
        // The group id picks the action. Every known group reports the event consumed even when
        // its checks block the action; unknown groups go to super.
        boolean consumed;
        int position = item.getItemId();
        boolean isValid = position != -1;
        if (isValid) {
            // The stored id is a list position, so listOffset is added again here to get the
            // playlist index.
            position += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareAllowed) {
                        // Builds a plain-text ACTION_SEND intent from the row's label. If that
                        // label is empty, the theme name is used instead. A missing playlist or
                        // item shows a toast and starts nothing.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                String trackDescription = buildTrackLabel(track);
                                if (trackDescription.length() == 0) {
                                    trackDescription = getString(R.string.listening_to, ActionBarHelper.getThemeName(Radio131496.this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
                            } else {
                                Toast.makeText(
                                        Radio131496.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(
                                    Radio131496.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    // Show track info dialog
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            track.getType().isLive();
                            // Remember the track, then show the progress dialog while its info loads
                            pendingTrack = track;
                            showDialog(showProgressDialogId);
                        }
                    }
                    break;

                case 11:
                    // Download the track and play it when done
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Only downloadable, non-live tracks are queued. The third argument
                            // and the AUTOPLAY extra are true here, so the track plays once the
                            // download finishes. When the cache service is unbound, the same
                            // request is sent as a DOWNLOAD intent instead.
                            if (track.isDownloadable()) {
                                if (track.getType().isLive()) {
                                    // Can't download live stream
                                } else {
                                    // Start download, and start playing automatically once download finishes
                                    if (audioCacheService != null) {
                                        audioCacheService.download(track.getUri(), false, true);
                                    } else {
                                        Intent donwloadIntent = new Intent(
                                                "com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        donwloadIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", track.getUri());
                                        donwloadIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
                                        startService(donwloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    // Download any available file
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Same path as group 11, but with autoplay false, so the file is only
                            // stored.
                            if (track.isDownloadable()) {
                                if (track.getType().isLive()) {
                                    // Can't download live stream
                                } else {
                                    // Start download, but do not start playing automatically if complete
                                    if (audioCacheService != null) {
                                        audioCacheService.download(track.getUri(), false, false);
                                    } else {
                                        Intent donwloadIntent = new Intent(
                                                "com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        donwloadIntent.putExtra("com.fenvetor.missouri.extra.FROM_URI", track.getUri());
                                        donwloadIntent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
                                        startService(donwloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancel an existing download
                    if (playlist != null) {
                        // Cancelling needs a bound cache service; unlike download and delete,
                        // there is no intent to fall back on.
                        if (audioCacheService != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                audioCacheService.cancelDownload(track.getUri());
                            }
                        }
                    }
                    break;

                case 14:
                    // Start playing the selected track
                    playTrack(position);
                    break;

                case 15:
                    // Start playing the selected track
                    playTrack(position);
                    break;

                case 16:
                    // Pause the track if it is the one playing from this playlist
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean matchesPlaylist = playlist.matches(audioService.getPlaylist());
                            if (matchesPlaylist && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                        Radio131496.this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;

                case 17:
                    // Stop the track if it is the one playing from this playlist
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean matchesPlaylist = playlist.matches(audioService.getPlaylist());
                            if (matchesPlaylist && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                        Radio131496.this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;

                case 18:
                    // Clear pause point for selected track, if any
                    if (audioService != null && playlist != null) {
                        boolean refresh;
                        boolean matchesPlaylist = playlist.matches(audioService.getPlaylist());
                        if (matchesPlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            // Also remove pause position from cache
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                            refresh = true;
                        } else {
                            refresh = false;
                        }
                        if (refresh) {
                            // Update button to represent no pause point
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Delete an existing downloaded file
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(track.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.fenvetor.missouri.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra(
                                        "com.fenvetor.missouri.extra.FROM_URI",
                                        track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            consumed = true;
        } else {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout and controls come first, then the action bar and theme,
        // then state restored from the Bundle, and only then the playlist load. This lets the
        // restored flags pick the load's maximum age.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout rather
            // than taking a new one.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackLabel = (TextView) view
                        .findViewById(R.id.track_title);
                if (trackLabel != null) {
                    // Light gray track title text
                    try {
                        // If the color string cannot be parsed, the exception is swallowed and the
                        // title keeps its layout color.
                        trackLabel.setTextColor(ColorParser
                                .parse("#bebebe"));
                    } catch (IllegalArgumentException e0) {

                    }
                }
            }
        }
        // Set up other controls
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
        // -1 means the Intent carried no theme, so the theme is looked up through ActionBarHelper.
        if (themeId == -1) {
            themeId = ActionBarHelper
                    .getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler
                    .getStyle(this, "list"));
            // Style the actionbar based on the current theme
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Register a context menu for the track list
        final ListView listView = getListView();
        registerForContextMenu(listView);

        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            // ARGB color; the alpha byte 0x7f makes the dark gray frosting about half transparent.
            frost.setBackgroundColor(0x7f333333);
        }

        // Becomes true when the activity is rebuilt in the middle of a track info load. Like
        // showingTrackInfo, it makes the playlist load pass a maximum age of 0 instead of a day.
        boolean resetTrackInfo = false;

        // Restore state
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            mLastBad7Html = savedInstanceState
                    .getString("LastBad7Html");

            String msg = "got mLastBad7Html: " + mLastBad7Html;

            pendingTrack = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                resetTrackInfo = true;
            }

            // Restore view contents, if any
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore status
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last status line back in the banner straight away; setTrackTitle also
            // stores it again in statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // True only on a fresh start. refreshList uses it to auto-play track 0 once, and then
        // clears it.
        firstLaunch = savedInstanceState == null;

        // Load the playlist unless the playlist manager is already busy with it
        if (!Radio131496_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio131496_track_types,
                    R.array.Radio131496_track_files);
            if (playlistExpandable) {
                // Update refresh action
                needRefreshAction = true;
                // Load the saved playlist; broadcasts report the result
                long maxAgeMillis;
                if (!showingTrackInfo && !resetTrackInfo) {
                    maxAgeMillis
                            = playlistCacheDurationMillis; // find saved playlist less than 1 day old
                } else {
                    maxAgeMillis
                            = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // The fixed playlist is built synchronously from the four resource arrays, with
                // the current shuffle mode, repeat OFF, and this class's name as owner. It goes to
                // the list at once, so no broadcast is involved.
                playlist = new PlaylistExpander(
                        this)
                        .setFolder("Radio131496/radio_playlist_515082_504518_131496")
                        .setResources(
                                this,
                                R.array.Radio131496_track_files,
                                R.array.Radio131496_track_titles,
                                R.array.Radio131496_track_descriptions,
                                R.array.Radio131496_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(
                                this.getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                // Update list view & maybe send new playlist to service
                refreshList(listView);
            }
        } else {
            // A restored Bundle already holds playlistExpandable and needRefreshAction, so they
            // are recomputed only on a fresh launch.
            if (savedInstanceState == null) {
                // Figure out if we can expand the list so we can update the refresh action correctly
                playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Radio131496_track_types, R.array.Radio131496_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Add a progress bar to the action bar while it runs
            if (Radio131496_PlaylistManager
                    .isExpanding(this)) {
                // Before the options menu exists, this only sets progressPending, and
                // onCreateOptionsMenu shows the spinner later.
                showProgressIndicator();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.apply(this);

        // Records the display's rotation at creation time into displayRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each added item stores the list position (not the playlist index) as its item id, and
        // onContextItemSelected adds listOffset to it again. Nothing is added for an invalid
        // index, so no menu appears. Track info (group 6) is offered only when the item is
        // non-null.
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        int trackSlot = position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackSlot)) {
            AudioItem track = playlist.getItem(trackSlot);
            if (track != null) {
                contextMenu.setHeaderTitle(track.getTitle());
                // Get current track info (if possible)
                contextMenu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtones only make sense on devices with a cellular radio
            if (ringtoneAllowed && hasCellularRadio()) {
                contextMenu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                contextMenu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                contextMenu.add(4, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // The Activity calls this once per id and reuses the dialog afterwards. Content that
        // changes is therefore filled in onPrepareDialog, which runs before each show.
        Dialog dialog;
        switch (dialogId) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case showTrackInfoDialogId:
                // Create view so we can append new data to it
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setTitle(R.string.track_info_dialog_title);
                // Use inflated view from the layout
                builder.setView(trackInfoView);

                // Set buttons
                builder.setPositiveButton(android.R.string.ok,
                        new RadioDialogOkListener(this));
                builder.setOnCancelListener(new RadioDialogCancelListener(this));

                dialog = builder.create();
                break;

            case showProgressDialogId:
                // Indeterminate, since the loaders report no progress. Its cancel listener is the
                // only way to abandon a load from the screen.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioTaskCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menus are inflated in a fixed order: the radio menu, then the default menu. The refresh
        // item comes from the default menu, so it is looked up after the second inflate.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Set up the ShareActionProvider for the share action, or remove the action
        if (hasShareProvider) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider gets a share intent built now; a later change of track does not
                // update it until the menu is rebuilt.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the default actions
        inflater.inflate(R.menu.default_options_menu, menu);

        // Only show refresh when the playlist can be expanded
        if (needRefreshAction) {
            // Now that the refresh item exists, a spinner requested earlier through
            // progressPending is shown.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Any running metadata task is cancelled, and the pending track and service reference are
        // dropped, so a late callback finds nothing to work on.
        ActivityTracker.onDestroy(Radio131496.this);
        super.onDestroy();

        AudioService service = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingTrack = null;
        audioService = null;

        // Clearing both drawables drops the image references held by the frosting view.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(
            ListView listView,
            View clickedView,
            int position,
            long id) {
        // Turns the list position into a playlist index; a negative result is ignored and nothing
        // plays.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, clickedView, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that stay unhandled here go first to ActionBarHelper and then to super. The
        // shuffle items leave handled false, so they are also passed on.
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop media playback
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio131496.this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list's scroll position is saved before expanding, so refreshList can restore
                // it when the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat choices work only while a playlist is loaded; otherwise they fall
                // through to ActionBarHelper and super.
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
                // Shows the no_current_track message and reports the item handled.
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            // handled becomes true if either ActionBarHelper or super consumes the item.
            if (!ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
                handled = false;
            } else {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(Radio131496.this);
        super.onPause();
        // Scroll position, player state and current index are written on every pause, so the
        // stored values are at most one pause old.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        // For the track info dialog, each section's heading, divider line and text are shown
        // together when the value is non-empty and hidden together otherwise. For the progress
        // dialog, this is where the loader for pendingTrack is chosen and started.
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == showTrackInfoDialogId) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView trackTitleView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);

                    if (trackTitleView != null) {

                        // An empty or missing title shows the track_has_no_title string, so the
                        // title row is never blank.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            String trackTitle = trackInfoTitle;
                            trackTitleView.setText(trackTitle);
                        } else {
                            String hasNoTitle = getString(R.string.track_has_no_title);
                            trackTitleView.setText(hasNoTitle);
                        }
                    }

                    // Add artist
                    View heading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView field = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoArtist);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    // Add album
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    field = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoAlbum);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    // Add year
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    field = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoYear);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    // Add shoutcast info if any
                    heading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    field = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoShoutcast);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    // Add description if any
                    heading = trackInfoView
                            .findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    field = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoDescription);
                            field.setVisibility(View.VISIBLE);
                            // Scroll once the text has been laid out
                            ScrollView scroller = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // Posted rather than run, so the scroll happens after the new
                                // description has been laid out and its height is known.
                                scroller.post(new RadioScrollToEndRunnable(this, scroller));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (dialogId == showProgressDialogId) {
            AudioItem track = pendingTrack;
            if (track != null) {
                // Live streams are read over the network with MetadataFetchTask, unless their URI
                // is the one that last returned a bad HTML page. In that case empty metadata is
                // shown without a request.
                if (track.getType().isLive()) {

                    // Skip URLs that last returned a bad HTML page
                    if (isNewHtml(track.getUri())) {

                        // Note track we're getting metadata for
                        pendingTrack = track;

                        // Create listener for the loader to report to after it finishes reading
                        RadioPlaybackResultListener callback = new RadioPlaybackResultListener(
                                this, track);

                        // The callback carries the track, so the result is tied to the track it
                        // was requested for. currentTask keeps the task so onDestroy can cancel
                        // it.
                        MetadataFetchTask fetchTask = new MetadataFetchTask(
                                callback);
                        currentTask = fetchTask;

                        // Start the loader now that everything is set up
                        fetchTask.execute(track.getUri());
                    } else {
                        // Show empty metadata
                        showTrackInfo(track, StreamMetadata.empty());
                    }
                } else {
                    // Note track we're getting metadata for
                    pendingTrack = track;

                    // Create listener for the loader to report to after it finishes reading
                    RadioMetadataLoadCallback callback = new RadioMetadataLoadCallback(
                            this, track);

                    // Read metadata from the asset or from the file
                    if (track.isAsset()) {
                        AssetInfoTask fileInfoTask = new AssetInfoTask(
                                callback);
                        currentTask = fileInfoTask;
                        try {
                            String assetFileName = track.getUri();

                            // Asset paths are relative to the playlist folder, if any
                            String baseDirectory = playlist != null ? playlist.getFolder()
                                    : "Radio131496/radio_playlist_515082_504518_131496";

                            if (baseDirectory != null
                                    && !"".equals(baseDirectory)) {
                                assetFileName = baseDirectory + "/"
                                        + assetFileName;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(
                                    assetFileName);

                            fileInfoTask.execute(afd);

                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and track are cleared and a
                            // runnable posted to the handler shows the track with default info.
                            e.printStackTrace();
                            currentTask = null;
                            pendingTrack = null;
                            // Report error on handler thread
                            if (handler != null) {
                                handler.post(new RadioMetadataDefaultsRunnable(
                                        Radio131496.this, track));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(
                                callback);
                        currentTask = fileInfoTask;

                        fileInfoTask.execute(track.getUri());
                    }
                }
            } else {
                // Report error on handler thread
                if (handler != null) {
                    // No pending track to load, for example after onDestroy cleared it: an error
                    // is posted instead of starting a task.
                    handler.post(new ShowRadioTrackErrorRunnable(Radio131496.this));
                }
            }
        }
    }

    boolean isNewHtml(String urlstr) {
        boolean isNew = urlstr != null && !urlstr.equals(mLastBad7Html);
        return isNew;
    }

    /**
     * Clearing currentTask and pendingTrack first marks the load as finished, so a recreated
     * activity does not restart it. The fields and dialog are then updated in a runnable on the
     * handler.
     */
    void showTrackInfo(AudioItem track, StreamMetadata metadata) {
        // Clear task and track to we know we're not running
        currentTask = null;
        pendingTrack = null;

        // Load track info on the handler thread
        if (handler != null) {
            handler.post(new LoadTrackRunnable131496(this, track, metadata));
        }
    }

    // Fill the track info fields from the track and its stream metadata
    void loadTrackInfo(AudioItem track, StreamMetadata metadata) {
        // The comparison is by reference to the StreamMetadata.empty() value, which is how "no
        // data" from isNewHtml's skip path is recognised. With station "Radio One" and song
        // "Tune", the title becomes "Radio One", a blank line, then "Tune".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            // Builds five lines: online when getStatus() is nonzero and offline when it is 0; then
            // current and unique listeners, peak listeners, maximum listeners and bitrate, joined
            // by the platform line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always set to empty, so onPrepareDialog hides those three
        // sections; only title, stream info and description can appear.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    // True if the cache service has a downloaded file for this URI
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty, and the file path it
        // gives for that URI exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    private void setPlaylistMode(PlaylistMode value, String message) {
        // Share mode with playlists if loaded
        if (playlist != null) {
            playlist.setPlaylistMode(value);
        }
        Playlist svcList;
        if (audioService != null) {
            svcList = audioService.getPlaylist();
        } else {
            svcList = null;
        }
        if (svcList != null) {
            svcList.setPlaylistMode(value);
        }
        // Save playlist mode to disk
        SharedPreferences prefs = Radio131496.this
                .getSharedPreferences(
                        "com.fenvetor.missouri.AudioActivity",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", value.name());
                editor.commit();
            }
        }
        // Show playlist change message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(RepeatMode value, String message) {
        // Share mode with playlists if loaded
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(value);
        }
        if (playlist != null) {
            playlist.setRepeatMode(value);
        }
        // Save repeat mode to disk
        SharedPreferences prefs = Radio131496.this
                .getSharedPreferences(
                        "com.fenvetor.missouri.AudioActivity",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", value.name());
                editor.commit();
            }
        }
        // Show playlist change message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Stores the text in statusText, which is saved in the Bundle and put back in onCreate, even
     * when the title view cannot be found.
     */
    final void setTrackTitle(String message) {
        // Remember latest status text
        this.statusText = message;

        // Update title on transport banner
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    private void showToast(String message) {
        // One Toast is reused, so quick toggles replace its text rather than queueing many
        // messages. Empty or null messages are ignored.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(
                        this,
                        "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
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
        // Only for expandable playlists. The manager's stored status picks the step: EXPANDED runs
        // the expansion again, SAVED reloads the file with a one-day maximum age, and any other
        // status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            // See which command to execute
            PlaylistStatus status = Radio131496_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(playlistCacheDurationMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is only stored here. onResume applies it, after the adapter has been set
        // in onCreate.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore contents of playlist view
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is set to null after use, so each restore is applied only once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(Radio131496.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the configuration-change path; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The keys written here must match the ones onCreate and onRestoreInstanceState read.
        // GettingTrackInfo is written only while a load is pending, and its presence makes
        // onCreate restart the load.
        super.onSaveInstanceState(outState);

        // Save contents of playlist view
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null) {
            outState.putParcelable(
                    "GettingTrackInfo",
                    pendingTrack);
        }
        outState.putString("LastBad7Html",
                mLastBad7Html);
        outState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        // The scroll offset is read from the dialog only while it is showing; otherwise
        // TrackInfoScrollY is not written, and onCreate reads 0.
        if (showingTrackInfo) {
            // Save current scroll position of the track info
            if (trackInfoView != null) {
                View scrollView = trackInfoView
                        .findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY",
                            trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle",
                trackInfoTitle);
        outState.putString("TrackInfoAlbum",
                trackInfoAlbum);
        outState.putString("TrackInfoArtist",
                trackInfoArtist);
        outState.putString("TrackInfoYear",
                trackInfoYear);
        outState.putString(
                "TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                progressPending);
        outState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        outState.putString("StatusText",
                statusText);
    }

    @Override
    protected void onStart() {
        // The service is bound only when neither bound nor already requested. BIND_AUTO_CREATE
        // creates the service if it is not running. Each receiver is registered only while null,
        // matching the unregistering in onStop.
        super.onStart();
        ActivityTracker.onStart(Radio131496.this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindRequested) {
            // Start accepting track change callbacks
            bindRequested = true;
            Intent serviceIntent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for playback changes
        if (audioServiceReceiver == null) {
            // Playback broadcasts: state, now-playing text, position, track changes and errors.
            // Registering with CATEGORY_DEFAULT limits the filter to intents whose categories it
            // contains.
            IntentFilter filter = new IntentFilter(
                    "com.fenvetor.missouri.broadcast.STATE_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            filter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio131496AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio131496SetRingtoneReceiver(
                    this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Results of the LOAD, SAVE and EXPAND requests sent by loadPlaylist, savePlaylist and
            // expandPlaylist arrive here, whether they succeed, fail or report an error.
            IntentFilter filter = new IntentFilter(
                    "com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.fenvetor.missouri.Radio131496.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio131496PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // onStop sets the seek bar to null, so it is found again here before refreshPlaybackUi
        // redraws the screen.
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding one, then
        // cancels the background task and unbinds. Resetting serviceBound and bindRequested lets
        // the next onStart bind again. Every receiver registered in onStart is unregistered here.
        super.onStop();
        // Save playlist if one is active
        if (playlistExpandable) {
            if (!Radio131496_PlaylistManager
                    .isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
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

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        progressBar = null;
        // Removes any spinner and clears progressPending, so a menu rebuilt later does not show a
        // stale one.
        hideProgressIndicator();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Start loader service
        Intent load = new Intent(
                "com.fenvetor.missouri.Radio131496.PlaylistManager.action.LOAD", null,
                this, Radio131496_PlaylistManager.class);
        load.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131496_playlist.json");
        load.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    void refreshList(ListView listView) {
        // The adapter is created on the first call and re-pointed at the new playlist later. The
        // scroll position saved by savePlaybackState is then restored. A null listView makes the
        // whole call do nothing.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio131496));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Set list back to last position we saw
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex",
                        0);
                int top = prefs
                        .getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, top);
            }
            // On first launch, play the first track if the service is stopped,
            // or paused on another playlist
            if (firstLaunch && playlist != null && audioService != null) {
                boolean matchesList = playlist
                        .matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isPaused() && !matchesList)) {
                    playTrack(0);
                }
                firstLaunch = false;
            }
        }
    }

    // Point the service at the new playlist, keeping its current track selected
    void updateServicePlaylist(Playlist newList) {
        // If the service holds a different playlist that does not match newList, nothing changes
        // and the service keeps its list. Otherwise newList's current index is aligned with the
        // service's current track, the service's player state is copied, and newList is handed
        // over. For example, if the service is on X at index 2 and newList has X at index 5, the
        // identity lookup moves the selection to 5.
        if (audioService != null && newList != null) {
            Playlist svcList = audioService.getPlaylist();
            if (svcList != null) {
                if (!svcList.isSameAs(playlist)) {
                    if (!svcList.matches(newList)) {
                        return;
                    }
                    int targetPos = svcList.getCurrentIndex();
                    // The service's index is trusted only while it still points at the item being
                    // played. Otherwise the item is looked up in newList, first by identity and
                    // then by URI. A null current item leaves -1, and then no index is set.
                    if (targetPos == -1
                            || !AudioItem.isSame(svcList.getItem(targetPos), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            targetPos = newList.indexOf(item);
                            // Fall back to matching the track by its URI
                            if (targetPos == -1) {
                                targetPos = newList.indexOfUri(item.getUri());
                            }
                        } else {
                            targetPos = -1;
                        }
                    }
                    if (newList.isValidIndex(targetPos)) {
                        newList.setCurrentIndex(targetPos);
                    }
                }
                newList.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.refresh();
        }
    }

    private void savePlaybackState() {
        // Save current position in the list
        int listIndex = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = (firstView == null) ? 0 : firstView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist
                            .getPlayerState().name());
                    editor.putInt("currentTrack", playlist
                            .getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private boolean hasCellularRadio() {
        // Returns true when TelephonyManager is unavailable, so ringtone items stay allowed then;
        // it returns false only for PHONE_TYPE_NONE.
        TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephoneManager == null
                || telephoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void showProgressIndicator() {
        // Replaces the refresh item with a spinner. If the menu is not built yet, it only sets
        // progressPending for onCreateOptionsMenu to apply.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    private Intent buildShareIntent() {
        // Build the text message
        String trackDescription = "";
        // Takes the service's now-playing text first, unless it equals the no_track string, and
        // adds the URI when the track shows it. Without a service track, the playlist's current
        // item label is used. When all are empty, the theme name is used.
        if (audioService != null && audioService.hasTrack()) {
            String displayText = audioService.getNowPlayingText();
            if (displayText != null && displayText.length() > 0 && !displayText.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to, displayText);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.showsUri()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += track.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            trackDescription = buildTrackLabel(track);
        }
        if (trackDescription.length() == 0) {
            trackDescription = getString(R.string.listening_to, ActionBarHelper.getThemeName(Radio131496.this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
        return intent;
    }

    /**
     * setActionView(null) puts back the item's normal icon. progressPending is cleared in all
     * cases.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void refreshPlaybackUi() {
        // Handle case where we're connected to the service - update screen
        if (audioService != null && isPlaybackActive()) {
            if (audioService.hasTrack()) {
                // The title is set only when trackTitleView was reset to null, so a title set by a
                // broadcast is not overwritten.
                if (trackTitleView == null) {
                    setTrackTitle(
                            audioService
                                    .getNowPlayingText());
                }
                int seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setTimeText(TimeFormatter.format(seekPos));
                } else {
                    setTimeText("0:00");
                }
                // Keep updating the time while playing
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Restart position timer
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void setTimeText(String text) {
        // Get the TextView, if we haven't found it yet
        if (currentTimeView == null) {
            // The label is looked up once and cached; when it is missing, the text is dropped.
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // Stop blinking the time and make sure it is visible
    void stopTimeBlink() {
        // Forces the time visible after stopping, so a blink stopped in its hidden phase does not
        // leave the label hidden. It does nothing until the label has been found.
        if (positionTimer != null && currentTimeView != null) {
            positionTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Blink the time while paused
    void startTimeBlink() {
        if (positionTimer != null) {
            positionTimer.start();
        }
    }

    void resetProgress() {
        if (progressBar == null) {
            // Looks the seek bar up again if onStop set it to null, then moves it to 0 and shows
            // "0:00".
            progressBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Don't update buttons if the audio service is not currently active
        if (isPlaying) {
            if (!isPlaybackActive()) {
                isPlaying = false;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void playTrack(int playlistIndex) {
        // The playlist cursor moves even without a bound service. The track is read through the
        // list adapter; a null item, or a null service, sends nothing.
        if (playlist != null) {
            playlist.setCurrentIndex(playlistIndex);
        }
        // Look up the selected track
        AudioItem selectedTrack = (AudioItem) getListAdapter()
                .getItem(playlistIndex);
        if (selectedTrack != null) {
            if (audioService != null) {
                // Get audio service ready for the new list
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                // Start playback in the service
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX",
                        playlistIndex);
                startService(intent);
                trackTitleView = null;
                // When not yet bound, the same play intent is used to bind, and the UI is
                // refreshed once the connection reports. When bound, the screen is refreshed right
                // away.
                if (serviceBound == false) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Keep screen updated
                    refreshPlaybackUi();
                }
            }
        }
    }

    final void expandPlaylist() {
        // A bare playlist carrying the folder and modes is registered with the manager, and the
        // intent carries the four resource array ids to expand from. SAVE_AFTER_EXPANDING makes
        // the manager write the JSON file afterwards. The result comes back as a PLAYLIST_EXPANDED
        // broadcast, while the spinner shows.
        Intent expand = new Intent("com.fenvetor.missouri.Radio131496.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio131496_PlaylistManager.class);
        Playlist tempList = new PlaylistExpander(this)
                .setFolder("Radio131496/radio_playlist_515082_504518_131496").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(this.getPlaybackMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (tempList != null) {
            Radio131496_PlaylistManager.setCurrentPlaylist(tempList);
            // Pass current list to service for expanding, using resource ids for this class
            expand.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio131496_track_files);
            expand.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio131496_track_titles);
            expand.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio131496_track_descriptions);
            expand.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio131496_track_types);
            // Tell the service to save when it is done
            expand.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131496_playlist.json");
            expand.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);
            // Show progress until the playlist is expanded
            showProgressIndicator();
        } else {
            // If no playlist could be built, a toast is shown and the list is redrawn from the
            // current playlist.
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    // Save playlist
    final void savePlaylist() {
        // The playlist is given to the manager through setCurrentPlaylist before startService, so
        // it is in place when the SAVE intent is delivered.
        Intent save = new Intent(
                "com.fenvetor.missouri.Radio131496.PlaylistManager.action.SAVE",
                null, this, Radio131496_PlaylistManager.class);
        save.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131496_playlist.json");
        Radio131496_PlaylistManager
                .setCurrentPlaylist(playlist);
        startService(save);
    }

    // Shuffle mode for playlists
    final PlaylistMode getPlaybackMode() {
        // Priority order: the local playlist's mode, then the service's, then SEQUENTIAL when
        // neither is available.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    final RepeatMode getRepeatMode() {
        // Reads the REPEAT_MODE preference that setRepeatMode writes, defaulting to OFF. valueOf
        // throws IllegalArgumentException if the stored text is not a RepeatMode constant name.
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    final boolean isPlaybackActive() {
        // True if the service is using this activity's playlist
        boolean active = false;
        AudioService service = audioService;
        if (service != null) {
            if (playlist != null) {
                if (playlist.matches(audioService.getPlaylist())) {
                    active = true;
                }
            }
        }
        return active;
    }
}
