/*
 * Shows a radio station's playlist as a list with play, pause and stop controls, and drives
 * playback through a bound AudioService plus an AudioCacheService for downloads. onCreate either
 * builds the playlist straight from resource arrays or, when the arrays need expanding, asks
 * Radio131498_PlaylistManager to load a saved JSON copy. PlaylistManagerReceiver later adopts the
 * manager's playlist, merges it into the service and refreshes the list. onStart binds the audio
 * service and registers three broadcast receivers, and onStop undoes both and saves the playlist.
 * List scroll position and the repeat and shuffle modes live in shared preferences, while
 * track-info dialog state survives recreation through the instance-state bundle.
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

public class Radio131498 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids for showDialog, switched on in onCreateDialog and onPrepareDialog. The
     * downloading id is shown from the track-info context item. Preparing that dialog starts the
     * background fetch, whose result is later shown with the track-info id.
     */
    private static final int DIALOG_PROGRESS_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_TRACK_INFO_DOWNLOADING_ID = 3;

    private static boolean enabled = true;
    /**
     * Shared by every instance of this activity. onCreate asks it for the "list" style before
     * handing that style to ActionBarHelper.setupActionBar.
     */
    private static ActionBarStyler actionBarHelper = new ActionBarStyler();

    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop, so it is registered at most once per start/stop cycle.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Cancelled with interruption and cleared in onStop; nothing else in this class touches it.
     */
    private CacheSyncTask131498 fetchTask;
    /**
     * Inflated by onCreateDialog for the track-info dialog. onPrepareDialog fills its sections
     * from the trackInfo fields, and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Vertical offset of the track-info scroll view. It is written to the bundle only while the
     * dialog is showing and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Filled by setTrackInfo and restored from the bundle in onCreate. onPrepareDialog shows each
     * field's heading, divider and text only when the string is non-null and non-empty, and hides
     * all three otherwise.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched. The share-free track-info context item sets it before
     * showing the downloading dialog. It is saved as "GettingTrackInfo" so that a recreated
     * activity knows a fetch was under way, and cleared by postTrackInfo, by a failed asset open
     * and in onDestroy.
     */
    AudioItem pendingItem;
    /**
     * -1 means the theme has not been resolved yet. onCreate replaces it with
     * ActionBarHelper.getThemeId, and the value is later passed to updateTheme and getThemeName.
     */
    int themeIndex = -1;
    /**
     * The running metadata, asset or file info task started from onPrepareDialog. postTrackInfo
     * clears it once a result is posted, and onDestroy cancels it with interruption.
     */
    MetadataTask pendingTask;
    /**
     * Overwritten from PodcastPreferences on every onStart, so this initial value only holds until
     * the first start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * URI compared by isNewHtml so that stream metadata is not fetched again for that address. It
     * is carried across recreation under "LastBad7Html". Being volatile, a write made on any
     * thread is visible to the next reader.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the manager must expand. It decides
     * whether onCreate loads through the manager, whether onRestart reacts to the manager's
     * status, and whether onStop saves the playlist.
     */
    private boolean playlistExpandable;

    /**
     * One Toast reused by showToast. Repeated shuffle or repeat taps replace its text and show it
     * again instead of building a new toast each time.
     */
    private Toast toast = null;
    /**
     * serviceBound is cleared in onStop after unbinding. bindPending marks a bindService call that
     * is still outstanding, so that onStart and playTrack do not both bind; onStop also resets it.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;

    /**
     * With these defaults, share is the only one of the four per-track context items that
     * onCreateContextMenu adds. onContextItemSelected checks the same flag again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the share action, so sharing goes through the
     * context menu or the R.id.share option branch.
     */
    private boolean shareInActionBar = false;
    boolean ready = false;
    /**
     * Created with the activity, so it posts to the thread that built it. It carries the
     * track-info result runnables back from the fetch paths.
     */
    private final Handler handler = new Handler();
    /**
     * True only when onCreate ran without saved state. restoreListState uses it once to decide
     * whether to auto-start track 0, then clears it.
     */
    boolean initialLoad;
    /**
     * Set when the framework asks for a retained instance across a configuration change, and reset
     * on every onPause.
     */
    private boolean retainingConfig;
    /**
     * List view state saved in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then nulls it, so a later resume does not jump the list back.
     */
    private Parcelable listState;
    /**
     * Set only while the refresh action is kept in the menu. If progress is requested before the
     * menu exists, progressPending records it and onCreateOptionsMenu applies it.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for expandable
     * playlists and carried through the bundle as "NeedRefreshAction".
     */
    private boolean needsRefresh;
    boolean showingTrackInfo;
    /**
     * Added to every list position to form a playlist index. Being private and never assigned in
     * this class, it stays 0, so list positions and playlist indices coincide.
     */
    private int listOffset;
    /**
     * Rotation of the default display read at the end of onCreate. It stays -1 if no display is
     * returned.
     */
    private int displayRotation = -1;

    /**
     * audioService is null until the service connection delivers it and again after onDestroy.
     * Because binding is asynchronous, every use here checks it for null first.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    private ServiceConnection audioConnection = new PlayerServiceConnection131498(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection131498(this);
    boolean playerActive;
    TrackInfoTask2 infoLoader;
    private ImageView albumArtView;
    String statusText;
    SeekBar seekBar;
    TextView timeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Started when the player reports Paused or when a freshly loaded playlist is paused. It is
     * stopped on Preparing, Stopped and Playing, and each of those also forces the time view
     * visible again.
     */
    ProgressTicker uiRefresher = new ProgressTicker(new BlinkRunnable131498(this));
    /**
     * Posted on the time view one second after refreshNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new ProgressRunnable131498(this);

    /**
     * Builds a playlist with no resource arrays and places it in the manager's static slot. It
     * then asks the manager service to expand it from the four track arrays and save it to the
     * JSON file, while the refresh spinner runs. If the builder returns null, a toast is shown and
     * the list is redrawn from the current playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131498.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio131498_PlaylistManager.class);
        // The folder string here must match the one in onCreate and the fallback in
        // onPrepareDialog, because asset paths for track info are formed from it.
        Playlist newPlaylist = new PlaylistExpander(this).
            setFolder("Radio131498/radio_playlist_515082_504518_131498").
            setLoadMode(PlaylistLoadMode.AUTOMATIC).
            setPlaylistMode(getPlaylistMode()).
            setRepeatMode(RepeatMode.OFF).
            setOwner(getClass().getName()).
            build();

        if (newPlaylist != null)
        {
            // The playlist goes into the manager's static slot before the service is started. The
            // EXPAND intent itself carries only resource ids, the file name and the save flag.
            Radio131498_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", R.array.Radio131498_track_files);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio131498_track_titles);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio131498_track_descriptions);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio131498_track_types);
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131498_playlist.json");
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Builds share text from a title plus a parenthesised artist, album and year, each part
     * optional. For title "Song", artist "A", no album and year "1999" it yields "Song (A, 1999)",
     * and the URI is appended after a space when showsUri is true. The result is always wrapped in
     * the listening_to format string, with an empty argument for a null item.
     */
    private String formatNowPlaying(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
            text = item.getTitle();

            if (text != null && text.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // The parenthesis is added only when at least one tag is present. The tags are
                // joined with ", " in artist, album, year order, skipping missing ones.
                if (hasArtist || hasAlbum || hasYear)
                {
                    text += " (";
    
                    if (hasArtist)
                    {
                        text += artist;
                        
                        if (hasAlbum)
                            text += ", " + album;
                        
                        if (hasYear)
                            text += ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        text += album;
                        
                        if (hasYear)
                            text += ", " + year;
                    }
                    else if (hasYear)
                    {
                        text += year;
                    }
    
                    text += ")";
                }

                if (item.showsUri())
                {
                    if (text.length() > 0)
                        text += " ";
                    
                    text += item.getUri();
                }
            }
            else
            {
                // With no title the URI stands alone, whether or not showsUri is set. An empty or
                // null URI gives an empty argument.
                String uri = item.getUri();
                
                if (uri == null || uri.length() <= 0)
                {
                    text = "";
                }
                else
                {
                    text = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String retval = "";
        
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                retval = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                retval = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                retval = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }

        return retval;
    }

    private boolean hasPhoneService()
    {
        boolean retval = true;

        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Counts as having phone service when no TelephonyManager is returned, and otherwise only
        // when the phone type is not PHONE_TYPE_NONE.
        retval = (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return retval;
    }

    private boolean isNewHtml(String html)
    {
        // False for a null URI and for the address stored in lastBadHtml. Only then does
        // onPrepareDialog skip the metadata fetch.
        return (html != null && !html.equals(lastBadHtml));
    }

    boolean isCached(String uri)
    {
        // Needs a bound cache service and a non-empty URI. It then checks that the file at the
        // service's cache path for that URI exists on disk.
        return (audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists());
    }

    /**
     * True only when the service is bound and playing from a playlist that matches ours.
     * Broadcast handling, the prev and next buttons and the pause button all depend on it.
     */
    final boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing a maximum age in milliseconds.
     * Callers pass 0 or 86400000, which is 24 hours.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131498.PlaylistManager.action.LOAD", null, this, Radio131498_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131498_playlist.json");
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    void postTrackInfo(AudioItem item, StreamMetadata meta)
    {
        // Pending state is cleared before the result is posted. A later onSaveInstanceState then
        // no longer stores the item, so a recreated activity does not restart the fetch.
        pendingTask = null;
        pendingItem = null;

        if (handler != null)
            handler.post(new PlayTrackRunnable131498(this, item, meta));
    }

    /**
     * Fills the track-info fields from the item and optional stream metadata. item must be
     * non-null because its title and description are always read. Artist, album and year are
     * always reset to empty, so those three sections of the dialog stay hidden after this call.
     */
    void setTrackInfo(AudioItem item, StreamMetadata meta)
    {
        // StreamMetadata.empty() is compared by identity. Only a different metadata object takes
        // the detailed branch.
        if (meta != null && meta != StreamMetadata.empty())
        {
            String newline = System.getProperty("line.separator");

            // A song title from the stream is placed under the station title after two line
            // separators. An empty song title leaves the station title alone.
            if (meta.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
            else
                trackInfoTitle = item.getTitle();

            // Five lines: online or offline from a nonzero status, then current and unique
            // listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder().
                append(meta.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).
                append(newline).
                append(getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners()))).
                append(newline).
                append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners()))).
                append(newline).
                append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners()))).
                append(newline).
                append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()))).
                toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Moves the service onto the new playlist, carrying over its current track and player state.
    private void mergeServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist activePlaylist = audioService.getPlaylist();

            if (activePlaylist != null)
            {

                // When the service is not already on this very playlist, it may only be
                // switched from a playlist that matches the new one. Any other playlist is left
                // in the service untouched.
                if (!activePlaylist.isSameAs(playlist))
                {
                    if (!activePlaylist.matches(newPlaylist))
                        return;

                    // Works out which track the service is on. The old playlist's index is trusted
                    // only if its item is the same as the service's current item. Otherwise that
                    // item is looked up in the new playlist, first with indexOf and then by URI.
                    int activePosition = activePlaylist.getCurrentIndex();

                    if (activePosition == -1 || !AudioItem.isSame(activePlaylist.getItem(activePosition), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null)
                        {
                            // Example: the service plays a track whose URI sits at index 5 of the
                            // new playlist. If indexOf finds no equal item, indexOfUri returns 5,
                            // and the new playlist's current index becomes 5.
                            activePosition = newPlaylist.indexOf(item);

                            if (activePosition == -1)
                                activePosition = newPlaylist.indexOfUri(item.getUri());
                        }
                        else
                        {
                            activePosition = -1;
                        }
                    }

                    // A trusted old index is applied to the new playlist as is, which assumes both
                    // lists keep the same order. An index of -1 or out of range leaves the new
                    // playlist's current index untouched.
                    if (newPlaylist.isValidIndex(activePosition))
                        newPlaylist.setCurrentIndex(activePosition);
                }

                // The service's player state is copied whenever it held any playlist, including
                // when that playlist was already this activity's own.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // The service switches even when it held no playlist before. refresh is called after
            // every switch.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Attaches the playlist to the list, creating the adapter on the first call and swapping its
     * playlist afterwards. It then restores the scroll saved by savePlaybackState. On the first
     * load with a bound service, track 0 is started if the service is idle, or paused on a
     * non-matching playlist.
     */
    void restoreListState(ListView playlistView)
    {
        if (playlistView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio131498));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // Example: savePlaybackState stored listIndex 7 and listTop -12. The list then
                // shows row 7 with its top 12 pixels above the list's top edge.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (initialLoad && playlist != null && audioService != null)
            {
                boolean shouldPlay = playlist.matches(audioService.getPlaylist());

                // A service paused on a matching playlist is left paused, so returning to the
                // screen does not restart a track the user paused.
                if (audioService.isIdle() || (audioService.isPaused() && !shouldPlay))
                    playTrack(0);

                initialLoad = false;
            }
        }
    }

    /**
     * Updates the title, time text and buttons, but only while the bound service is playing a
     * playlist that matches this one. The title is written only while titleView is null, and
     * playTrack and onStop null it so the service's text is applied next time.
     */
    final void refreshNowPlaying()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasTrack())
            {
                if (titleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();

                // A position of -1 shows "0:00". Any other value goes through
                // TimeFormatter.format.
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    // The progress updater is scheduled only while playing. Each refresh posts one
                    // more delayed run.
                    if (timeView != null)
                        timeView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Stores the playlist in the manager's static slot and then starts the SAVE action for the
     * same JSON file used when loading.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.fenvetor.missouri.Radio131498.PlaylistManager.action.SAVE", null, this, Radio131498_PlaylistManager.class);
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", "Radio131498_playlist.json");
        Radio131498_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void savePlaybackState()
    {
        // The top of the first visible child is recorded, and 0 if the list has no children.
        // restoreListState can then put the same pixel offset back.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null)
            {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);

                // The player state name and current index are stored only when a playlist exists.
                // commit writes synchronously before onPause returns.
                if (playlist != null)
                {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * Applies the mode to this activity's playlist and to the service's playlist, which may be a
     * different object. It stores the name under PLAYLIST_MODE and shows msg only when it is
     * non-empty. The options-menu callers pass null, so they change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg)
    {
        if (playlist != null)
            playlist.setPlaylistMode(mode);

        Playlist activePlaylist = null;

        if (audioService != null)
            activePlaylist = audioService.getPlaylist();

        if (activePlaylist != null)
            activePlaylist.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null)
            {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Finds the time view the first time and keeps it. onStop does not null it, unlike titleView
     * and seekBar. A missing view makes the call do nothing.
     */
    void setTimeText(String text)
    {
        if (timeView == null)
            timeView = (TextView)findViewById(R.id.time_current);

        if (timeView != null)
            timeView.setText(text);
    }

    /**
     * Sets the mode on the service and the playlist and persists it under REPEAT_MODE.
     * getRepeatMode reads that preference back, so the repeat button's cycle follows the stored
     * value.
     */
    private void setRepeatMode(RepeatMode mode, String msg)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null)
            {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    private void showToast(String msg)
    {
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean playing)
    {
        // Exactly one of play and pause is visible. Pause appears only when the service is playing
        // and its playlist matches this one.
        boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null)
        {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    final void setTrackTitle(String title)
    {
        // statusText keeps the last title so it can be saved as "StatusText" and compared with the
        // no_track string by AudioServiceReceiver.
        statusText = title;

        if (titleView == null)
            titleView = (TextView)findViewById(R.id.track_title);

        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index with an
     * item, and not a live stream. A ringtone on a device without phone service is also refused,
     * while notification and alarm sounds are still allowed. Each failure shows a long toast;
     * otherwise SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void setRingtone(int position, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                AudioItem item = null;

                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);

                if (item != null)
                {
                    if (item.getType().isLive())
                    {
                        String toastText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String toastText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }

    private void showRefreshProgress()
    {
        // If the menu item does not exist yet, progressPending records the request, and
        // onCreateOptionsMenu calls back here once the item is found.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        // Also clears progressPending, so a spinner requested before the menu existed is dropped
        // too.
        progressPending = false;
    }

    /**
     * Precedence is this playlist's mode, then the service's mode, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    final RepeatMode getRepeatMode()
    {
        // Defaults to OFF when nothing is stored. valueOf throws IllegalArgumentException if the
        // stored string is not a RepeatMode constant name.
        return RepeatMode.valueOf(getSharedPreferences("com.fenvetor.missouri.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts it at the playlist's current index. Pause
     * and stop act on whatever the service is doing. Prev and next go to the service only while it
     * plays a matching playlist; otherwise they just move the local cursor and redraw the list.
     * Shuffle toggles, and repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // Falls back to index 0 only when there is no playlist. A playlist whose
                    // current index is -1 sends -1.
                    int currentIndex = 0;

                    if (playlist != null)
                        currentIndex = playlist.getCurrentIndex();

                    intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", currentIndex);
                    // Same player type value that onStart puts on its bind intent.
                    intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode mode = getRepeatMode();

                switch (mode)
                {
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
     * The item id is the adapter position that onCreateContextMenu stored, and listOffset turns it
     * back into a playlist index. The group id picks the action. onCreateContextMenu here adds
     * groups 1, 2, 3, 4 and 6, and unknown groups or an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean retval;
        int position = item.getItemId();

        if (position != -1)
        {
            position = listOffset + position;
            retval = true;

            switch (item.getGroupId())
            {
                case 1:
                {
                    if (ringtoneEnabled)
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);

                    break;
                }
                case 2:
                {
                    if (notificationEnabled)
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);

                    break;
                }
                case 3:
                {
                    if (alarmEnabled)
                        setRingtone(position, RingtoneManager.TYPE_ALARM);

                    break;
                }
                case 4:
                {
                    if (shareEnabled)
                    {
                        Intent intent = null;

                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null)
                            {
                                String text = formatNowPlaying(audioItem);

                                // An empty text falls back to the listening_to string built around
                                // the theme name.
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeIndex));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                            startActivity(intent);
                    }

                    break;
                }
                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            // Live and file tracks alike only store the item here. onPrepareDialog
                            // for the downloading dialog chooses the fetch kind.
                            audioItem.getType().isLive();
                            pendingItem = audioItem;
                            showDialog(DIALOG_TRACK_INFO_DOWNLOADING_ID);
                        }
                    }

                    break;
                }
                // Groups 11 and 12 differ only in the autoplay value. They accept only
                // downloadable, non-live items. A bound cache service is called directly;
                // otherwise a DOWNLOAD intent starts the cache service with the URI.
                case 11:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.fenvetor.missouri.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                case 13:
                {
                    // Cancelling needs a bound cache service. Without one the request is dropped.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.getUri());
                    }

                    break;
                }
                case 14:
                {
                    playTrack(position);
                    break;
                }
                case 15:
                {
                    playTrack(position);
                    break;
                }
                case 16:
                {
                    // Pause and stop act only when the chosen row is the current track of a
                    // playlist that matches the service's. Autoplay is turned off first so the
                    // service does not move on by itself.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                    break;
                }
                case 17:
                {
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                    break;
                }
                case 18:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;

                        // Resetting the current track also rewinds the service. Any other track
                        // only gets its saved cache progress set to 0, which needs a bound cache
                        // service. The list redraws only when something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);

                            changed = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }

                        if (changed)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }

                    break;
                }
                case 19:
                {
                    // Deletes the cached copy through the bound cache service, or through a DELETE
                    // intent when that service is not bound.
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.fenvetor.missouri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.fenvetor.missouri.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                default:
                    retval = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            retval = super.onContextItemSelected(item);
        }

        return retval;
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // The list layout is set first because every later findViewById, including the control
        // stub and the list view, depends on it.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null)
        {
            // The stub is replaced by the radio controls layout. An inflated id of -1, View.NO_ID,
            // lets the inflated view keep its own id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = ((ViewStub)stub).inflate();

            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView view = (TextView)inflated.findViewById(R.id.track_title);

                if (view != null)
                {
                    // A parse failure is ignored and the title keeps the layout's own colour.
                    try
                    {
                        view.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);

        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId((Context)this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView playlistView = getListView();
        // Registering the list makes long presses call onCreateContextMenu.
        registerForContextMenu(playlistView);
        View view = findViewById(R.id.background_frosting);

        if (view != null)
            view.setBackgroundColor(0x7f333333);

        boolean restoringTrackInfo = false;

        // Restores the dialog and title state written by onSaveInstanceState. restoringTrackInfo
        // is true when the info dialog was showing or a fetch was still pending.
        if (savedState != null)
        {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedState.getString("LastBad7Html");

            pendingItem = savedState.getParcelable("GettingTrackInfo");

            restoringTrackInfo = showingTrackInfo || (pendingItem != null);

            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");

            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = savedState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        initialLoad = (savedState == null);

        // When the manager is idle, an expandable playlist is loaded through the manager, with max
        // age 0 while track info is being restored and 86400000 ms otherwise. A plain playlist is
        // built from the resource arrays and shown at once.
        if (!Radio131498_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio131498_track_types, R.array.Radio131498_track_files);

            if (playlistExpandable)
            {
                needsRefresh = true;
                long maxAge = 0;

                if (!showingTrackInfo && !restoringTrackInfo)
                    maxAge = 86400000;

                loadPlaylist(maxAge);
            }
            else
            {
                playlist = new PlaylistExpander(this).
                    setFolder("Radio131498/radio_playlist_515082_504518_131498").
                    setResources(this, R.array.Radio131498_track_files, R.array.Radio131498_track_titles, R.array.Radio131498_track_descriptions, R.array.Radio131498_track_types).
                    setLoadMode(PlaylistLoadMode.AUTOMATIC).
                    setPlaylistMode(getPlaylistMode()).
                    setRepeatMode(RepeatMode.OFF).
                    setOwner(getClass().getName()).
                    build();

                restoreListState(playlistView);
            }
        }
        else
        {
            // While the manager is busy, the playlist stays null until its broadcast arrives. A
            // fresh start only recomputes whether the playlist is expandable, and the spinner is
            // requested if an expansion is running.
            if (savedState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio131498_track_types, R.array.Radio131498_track_files);
                needsRefresh = playlistExpandable;
            }

            if (Radio131498_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Items are added with the adapter position as their id, not the playlist index.
        // onContextItemSelected adds listOffset back, so the conversion happens exactly once.
        int position = listOffset + info.position;

        // An invalid index adds nothing. The ringtone item also needs phone service, matching the
        // check in setRingtone.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Through showDialog, each id's dialog is created once and reused, and onPrepareDialog runs
     * before every showing. trackInfoView is therefore kept so that the prepare step can refill
     * it.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_PROGRESS_ID:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO_DOWNLOADING_ID:
                ProgressDialog progressDlg = new ProgressDialog(this);
                dialog = progressDlg;

                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                // Cancelling the progress dialog is handed to CancelTaskOnCancelListener along
                // with this activity.
                progressDlg.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;

            case DIALOG_TRACK_INFO_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoDlg = new AlertDialog.Builder(this);
                dialog = trackInfoDlg.
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this)).
                    setOnCancelListener(new DismissCancelListener131498(this)).
                    create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        // The radio menu is inflated before the default menu. The share item is kept only when
        // shareInActionBar is set, and then gets a share intent and its own history file.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareInActionBar)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

                if (provider != null)
                {
                    provider.setHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item survives only when needsRefresh is set. Then a spinner requested before
        // the menu existed is applied now.
        if (needsRefresh)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Prefers the service's now-playing text, skipped when empty or equal to no_track, followed by
     * the current item's URI when showsUri is set. Without a track on the service, it formats this
     * playlist's current item. Empty text falls back to the theme name.
     */
    private Intent createShareIntent()
    {
        String text = "";

        // This branch runs whenever the service has a track, even if it plays a playlist other
        // than this one.
        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, title);

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.showsUri())
            {
                if (text.length() > 0)
                    text += " ";

                text += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            text = formatNowPlaying(playlist.getCurrentItem());
        }

        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeIndex));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        // The pending fetch is cancelled with interruption. References to the item and the service
        // are dropped.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        audioService = null;

        // The album art drawables are cleared so that the view no longer holds them once the
        // activity is gone.
        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView parent, View v, int position, long id)
    {
        int index = listOffset + position;

        // Negative indices are ignored. Every other click starts that track.
        if (index >= 0)
            playTrack(index);

        super.onListItemClick(parent, v, position, id);
    }

    private void playTrack(int position)
    {
        // The current index is set before the service is handed the playlist, so the service sees
        // the chosen track. The item is read through the adapter at the same position.
        if (playlist != null)
            playlist.setCurrentIndex(position);

        AudioItem item = (AudioItem)getListAdapter().getItem(position);

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling titleView makes refreshNowPlaying, here or after the bind, write the
            // service's now-playing text, because it sets the title only while the view reference
            // is null.
            titleView = null;

            // Before the first bind completes, the play intent doubles as the bind intent.
            // bindPending stops onStart from binding a second time.
            if (!serviceBound)
            {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshNowPlaying();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retval = false;

        // Shuffle cases leave retval false, so ActionBarHelper.handleOptionsItem and then the
        // superclass also see those items. Repeat items count as handled only when a playlist
        // exists.
        switch (item.getItemId())
        {
            case R.id.stop:
                if (this.audioService != null)
                {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }

                retval = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                retval = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so that restoreListState can
                // return to it after the new playlist arrives.
                savePlaybackState();
                expandPlaylist();
                retval = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    retval = true;
                }

                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    retval = true;
                }

                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    retval = true;
                }

                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                retval = true;
                break;

            default:
                break;
        }

        if (!retval)
            retval = ActionBarHelper.handleOptionsItem(this, item);

        if (!retval)
            retval = super.onOptionsItemSelected(item);

        return retval;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();
        // Scroll position, player state and current track are written on every pause.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO_ID)
        {
            // Each of the five sections hides its heading, divider and text when its string is
            // empty. The title instead falls back to track_has_no_title.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleView != null)
                {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
                        titleView.setText(getString(R.string.track_has_no_title));
                    else
                        titleView.setText(trackInfoTitle);
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                {
                    if (header != null)
                        header.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (artistView != null)
                        artistView.setVisibility(View.GONE);
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (artistView != null)
                    {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                {
                    if (header != null)
                        header.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (albumView != null)
                        albumView.setVisibility(View.GONE);
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (albumView != null)
                    {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear == null || trackInfoYear.length() <= 0)
                {
                    if (header != null)
                        header.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (yearView != null)
                        yearView.setVisibility(View.GONE);
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (yearView != null)
                    {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                {
                    if (header != null)
                        header.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (shoutcastView != null)
                        shoutcastView.setVisibility(View.GONE);
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (shoutcastView != null)
                    {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
                {
                    if (header != null)
                        header.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (descriptionView != null)
                        descriptionView.setVisibility(View.GONE);
                }
                else
                {
                    if (header != null)
                        header.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (descriptionView != null)
                    {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        // Restore the saved scroll position once the view is laid out.
                        if (scrollView != null)
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                    }
                }
            }
        }
        else if (id == DIALOG_TRACK_INFO_DOWNLOADING_ID)
        {
            AudioItem item = pendingItem;

            if (item != null)
            {
                if (item.getType().isLive())
                {
                    // Fetch the stream metadata unless this address already failed.
                    String html = item.getUri();
                    
                    // A live stream's metadata is fetched only when its URI differs from
                    // lastBadHtml. PlaybackLoadListener131498 receives the result.
                    if (isNewHtml(html))
                    {
                        pendingItem = item;
                        
                        PlaybackLoadListener131498 listener = new PlaybackLoadListener131498(this, item);
                        MetadataFetchTask metaTask = new MetadataFetchTask(listener);
                        pendingTask = metaTask;
                        metaTask.execute(item.getUri());
                    }
                    else
                    {
                        // A known-bad address gets the empty metadata. setTrackInfo then shows
                        // only the station title with no stream statistics.
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else
                {
                    // Read the tags from the APK assets or from the file.
                    pendingItem = item;

                    TrackInfoCallback131498 callback = new TrackInfoCallback131498(this, item);

                    if (item.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        pendingTask = assetTask;

                        try
                        {
                            // Prepend the playlist's asset folder to the filename.
                            String trackFileName = item.getUri();
                            // Without a playlist, the same folder string used by the builders is
                            // assumed. An empty folder leaves the bare file name.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio131498/radio_playlist_515082_504518_131498";

                            if (folder != null && !"".equals(folder))
                                trackFileName = folder + "/" + trackFileName;

                            AssetFileDescriptor d = getAssets().openFd(trackFileName);
                            assetTask.execute(d);
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            // Pending state is cleared so the fetch is not restarted, and
                            // ShowTrackInfoRunnable131498 is posted instead.
                            pendingTask = null;
                            pendingItem = null;

                            if (handler != null)
                                handler.post(new ShowTrackInfoRunnable131498(this, item));
                        }
                    }
                    else
                    {
                        // A non-asset track's URI is passed straight to FileInfoTask.
                        FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        pendingTask = fileInfoTask;
                        fileInfoTask.execute(item.getUri());
                    }
                }
            }
            else
            {
                // With no pending item, TrackInfoErrorRunnable131498 is posted.
                if (handler != null)
                    handler.post(new TrackInfoErrorRunnable131498(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // For expandable playlists, the manager's stored status decides the action. EXPANDED runs
        // a new expansion and SAVED reloads with a 24 hour max age; other statuses do nothing.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio131498_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playlistStatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list view's own state is saved alongside the dialog fields. The item being fetched
        // is stored only when non-null.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is refreshed from the live view only while the info dialog is showing.
        // Otherwise the key is not written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        // Get the default player type from the preferences.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with a START intent unless a bind already exists or is outstanding. playTrack may
        // already have bound using its play intent.
        if (!serviceBound && !bindPending)
        {
            bindPending = true;

            Intent intent = new Intent("com.fenvetor.missouri.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The filter covers the five audio service broadcasts that AudioServiceReceiver checks.
        if (audioServiceReceiver == null)
        {
            IntentFilter appFilter = new IntentFilter("com.fenvetor.missouri.broadcast.STATE_CHANGED");
            appFilter.addAction("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            appFilter.addAction("com.fenvetor.missouri.broadcast.POSITION_CHANGED");
            appFilter.addAction("com.fenvetor.missouri.broadcast.TRACK_CHANGED");
            appFilter.addAction("com.fenvetor.missouri.broadcast.ERROR");
            appFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, appFilter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter appFilter = new IntentFilter("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET");
            appFilter.addAction("com.fenvetor.missouri.SetRingtoneService.ERROR");
            appFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, appFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter appFilter = new IntentFilter("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_LOADED");
            appFilter.addAction("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            appFilter.addAction("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_SAVED");
            appFilter.addAction("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            appFilter.addAction("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.ERROR");
            appFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, appFilter);
        }

        seekBar = (SeekBar)findViewById(R.id.seekbar);
        // Right after a fresh bind the service is usually not connected yet, so this call does
        // nothing until audioService is set.
        refreshNowPlaying();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            // Save the playlist unless the playlist manager is still busy with it.
            if (!Radio131498_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (fetchTask != null)
        {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        // Unbinding also resets bindPending, so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped so that they are looked up again after the next start.
        // hideRefreshProgress also clears any pending spinner request.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        if (audioService != null)
        {
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio131498 radio;

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Forwards audio service broadcasts to the activity, ignoring all of them unless the service
     * is playing a playlist that matches the activity's. Each state change also redraws the list
     * so row indicators follow the player.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio131498 radio;
        
        public AudioServiceReceiver(Radio131498 radio)
        {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Radio131498 radio = this.radio;

            if (radio.isPlayingPlaylist())
            {
                if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action))
                {
                    String sPlayerState = intent.getStringExtra("com.fenvetor.missouri.extra.STATE");
                    intent.getIntExtra("com.fenvetor.missouri.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlayerState constant. valueOf throws on a null
                    // or unknown string.
                    PlayerState playerState = PlayerState.valueOf(sPlayerState);

                    switch (playerState)
                    {
                        case Preparing:
                            if (radio.audioService != null)
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());

                            radio.updatePlayPauseButtons(true);

                            if (radio.uiRefresher != null && radio.timeView != null)
                            {
                                radio.uiRefresher.stop();
                                radio.timeView.setVisibility(View.VISIBLE);
                            }

                            if (radio.seekBar != null)
                                radio.seekBar.setProgress(0);

                            radio.setTimeText("0:00");
                            break;

                        case Stopped:
                            if (radio.seekBar == null)
                                radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);

                            if (radio.seekBar != null)
                                radio.seekBar.setProgress(0);

                            radio.setTimeText("0:00");
                            radio.updatePlayPauseButtons(false);

                            if (radio.uiRefresher != null && radio.timeView != null)
                            {
                                radio.uiRefresher.stop();
                                radio.timeView.setVisibility(View.VISIBLE);
                            }

                            // On stop, the title is blanked unless it already shows the no_track
                            // text.
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                                radio.setTrackTitle("");

                            break;

                        case Playing:
                            radio.refreshNowPlaying();
                            radio.updatePlayPauseButtons(true);

                            if (radio.uiRefresher != null && radio.timeView != null)
                            {
                                radio.uiRefresher.stop();
                                radio.timeView.setVisibility(View.VISIBLE);
                            }

                            break;

                        case Paused:
                            radio.updatePlayPauseButtons(false);

                            if (radio.uiRefresher != null)
                                radio.uiRefresher.start();

                            break;

                        default:
                            break;
                    }

                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED".equals(action))
                {
                    if (radio.seekBar != null)
                    {
                        // The same seek position drives both the seek bar and the time text.
                        // Without a seek bar only the text changes.
                        int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);

                        radio.seekBar.setProgress(seekPosition);
                        radio.setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else
                    {
                        int seekPosition = intent.getIntExtra("com.fenvetor.missouri.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(seekPosition));
                    }
                }
                else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String text = intent.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");

                    // Empty text becomes no_track. Non-empty text is blanked while the service is
                    // stopped and the current title is not no_track, which keeps the stopped title
                    // empty.
                    if (text == null || text.length() == 0)
                    {
                        text = radio.getString(R.string.no_track);
                    }
                    else if (radio.audioService != null &&
                        radio.audioService.getState() == PlayerState.Stopped &&
                        radio.statusText != null &&
                        !radio.statusText.equals(radio.getString(R.string.no_track)))
                    {
                        text = "";
                    }

                    radio.setTrackTitle(text);
                }
                else if ("com.fenvetor.missouri.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                else if ("com.fenvetor.missouri.broadcast.ERROR".equals(action))
                {
                    String message = intent.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");

                    if (message != null)
                        radio.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reacts to Radio131498_PlaylistManager broadcasts. Loaded and expanded playlists are adopted,
     * merged into the service and shown in the list. A playlist that could not be loaded is
     * expanded instead, and an expansion error stops the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio131498 radio;

        public PlaylistManagerReceiver(Radio131498 radio)
        {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist is replaced. It is true when the service is bound
                // and either has no playlist or has one matching the activity's previous playlist,
                // and only then is the service switched to the new one.
                boolean shouldPlay = !(radio.audioService == null || (radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)));
                
                RepeatMode repeatMode = radio.getRepeatMode();
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio131498_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null)
                {
                    radio.playlist = newPlaylist;
                    // Every adopted playlist gets the activity's repeat and playlist modes,
                    // whatever it held before.
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);

                    radio.mergeServicePlaylist(radio.playlist);
                    radio.restoreListState(radio.getListView());
                    // A loaded playlist is saved back at once through the manager. The expanded
                    // branch below does not save.
                    radio.savePlaylist();

                    if (shouldPlay)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }

                    radio.refreshNowPlaying();

                    // If the service is paused on this playlist, the refresher is started again,
                    // as the Paused broadcast would do.
                    if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
                    {
                        if (radio.uiRefresher != null)
                            radio.uiRefresher.start();
                    }
                }
            }
            else if ("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                this.radio.expandPlaylist();
            }
            else if ("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same adoption as the loaded branch without the save step. The spinner is hidden
                // even when the manager has no playlist to hand over.
                boolean shouldPlay = !(radio.audioService == null || (radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist)));
                
                RepeatMode repeatMode = radio.getRepeatMode();
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio131498_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null)
                {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);

                    radio.mergeServicePlaylist(radio.playlist);
                    radio.restoreListState(radio.getListView());

                    if (shouldPlay)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                }

                radio.hideRefreshProgress();
            }
            else if ("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.fenvetor.missouri.Radio131498.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS");

                if (status != null)
                {
                    // The STATUS extra must name a PlaylistStatus constant, since valueOf throws
                    // otherwise. Only ERROR_EXPANDING hides the spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio131498 radio;
        
        public SetRingtoneReceiver(Radio131498 radio)
        {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
}
