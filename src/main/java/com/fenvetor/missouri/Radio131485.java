/*
 * Runs a list screen for one fixed radio playlist and drives a bound audio service through
 * start-service intents for play, pause, stop, previous and next. The playlist and the service are
 * shared with three receivers, which call back into package-visible methods such as setTrackTitle,
 * updateTrackDisplay and reconcilePlaylist. onCreate does one of three things: it requests the
 * saved playlist from the playlist manager, builds the playlist directly from resource arrays, or
 * waits for a manager that is already busy. onStart binds the service and registers the receivers,
 * and onStop saves, unbinds and unregisters them. Row context menus cover track info dialogs,
 * caching, downloads, sound settings and sharing, while the repeat and playlist modes are stored
 * in shared preferences.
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

public class Radio131485 extends SherlockListActivity implements
        View.OnClickListener
{

    private static boolean enabled = true;
    /**
     * Shared by every instance; onCreate asks it for the "list" style when setting up the action
     * bar.
     */
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();
    /**
     * -1 until onCreate asks ActionBarHelper for the theme. The id then styles the action bar in
     * onStart and supplies the theme name for share text fallbacks.
     */
    int themeId = -1;

    /**
     * Shows the current playlist in the given list view. The adapter is created on first use, and
     * after that the existing one just receives the new playlist. The saved scroll position is
     * then restored. On a fresh start with both playlist and service present, the method may start
     * track 0 and then clears initialLoad, so this happens only once. A null view does nothing.
     * initialLoad stays set while the playlist or the service is still missing, so a later call
     * can still make that decision.
     */
    void updateList( ListView lv )
    {
        if ( lv != null )
        {
            if ( getListAdapter() == null )
            {
                setListAdapter( new PlaylistAdapter( this, playlist,
                        com.fenvetor.missouri.R.layout.audio_list_row_radio131485 ) );
            }
            else
            {
                PlaylistAdapter adapter = ( PlaylistAdapter ) getListAdapter();
                if ( adapter != null )
                {
                    adapter.setPlaylist( playlist );
                }
            }
            // Restore the saved list position
            SharedPreferences prefs = getPreferences( MODE_PRIVATE );
            if ( prefs != null )
            {
                // Reads the row index and pixel offset written by saveListPosition; with nothing
                // stored it selects row 0 at offset 0.
                int index = prefs.getInt( "listIndex", 0 );
                int top = prefs.getInt( "listTop", 0 );
                getListView().setSelectionFromTop( index, top );
            }
            // On a fresh start, let the service decide whether to start playing
            if ( initialLoad && playlist != null && audioService != null )
            {
                // && binds tighter than ||, so the test reads: idle, or paused while on a
                // different playlist. A service paused on this same playlist is left paused.
                boolean samePlaylist = playlist.matches( audioService.getPlaylist() );
                if ( audioService.isIdle()
                        || audioService.isPaused() && !samePlaylist )
                {
                    playTrack( 0 );
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Each receiver field is created and registered in onStart only when null, and unregistered
     * and nulled in onStop, so there is at most one registration per start.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and cleared in onStop when set.
     */
    private Radio131485CacheSyncTask fetchTask;
    private ImageView artView;
    /**
     * Looked up lazily by setTimeText; the receivers also make it visible again when they stop the
     * ticker.
     */
    TextView timeView;
    /**
     * Cached lazily by setTrackTitle and nulled by playTrack and onStop. updateTrackDisplay writes
     * the title only while this is null, so clearing it makes the next display update fetch the
     * now-playing text again.
     */
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Track info dialog state, filled by applyTrackMetadata and drawn by onPrepareDialog, which
     * hides every section whose text is empty. onSaveInstanceState and onCreate carry these fields
     * across recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * isChangedHtml compares a live item's path with this value, and an equal path gets empty
     * metadata instead of a new fetch. It is saved and restored with the instance state.
     */
    volatile String lastHtml;
    /**
     * Item whose info the loading dialog fetches. It is set from the context menu and cleared when
     * the result is posted or the asset cannot be opened. It is also saved, so onCreate can tell
     * that a request was open.
     */
    AudioItem pendingItem;
    /**
     * The running info task; cancelled in onDestroy and nulled when its result is posted.
     */
    MetadataTask metadataTask;

    /**
     * Last text passed to setTrackTitle, kept even without a title view. The receivers compare it
     * with no_track, and it is saved with the instance state and shown again in onCreate.
     */
    String statusText;

    /**
     * True only when onCreate had no saved state; updateList consumes it to decide once whether to
     * start track 0.
     */
    boolean initialLoad;
    /**
     * True when the playlist comes through the playlist manager; it gates the save in onStop and
     * the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Refresh action, set only while the options menu keeps it. showRefreshProgress sets
     * progressPending while this is still null, and onCreateOptionsMenu shows the spinner once the
     * item exists.
     */
    private MenuItem refreshItem;
    private boolean progressPending;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set in onCreate and saved with the
     * instance state.
     */
    private boolean needRefresh;
    /**
     * List view state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;

    private boolean retainingInstance;

    /**
     * Bound audio service. It is null until supplied and again after onDestroy, so the code here
     * tests it, directly or through isCurrentPlaylistActive, before use.
     */
    AudioService audioService;

    boolean serviceBound;
    /**
     * Cache service. While it is null, removing and downloading fall back to intents sent to
     * AudioCacheService, while cancelling a download or resetting cached progress does nothing.
     */
    AudioCacheService audioCacheService;

    /**
     * Reloaded from preferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so repeated messages update the same toast.
     */
    private Toast toast = null;

    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;

    TrackInfoTask2 infoTask;

    /**
     * The activity's playlist, which PlaylistManagerReceiver replaces. Whether it matches the
     * service's playlist decides whether the controls address the service or only this list.
     */
    Playlist playlist;
    /**
     * Added to row positions to get playlist indexes, e.g. row 3 with offset 0 is track 3. The
     * context menu stores the row and adds the offset again on selection.
     */
    private int playlistOffset;

    boolean bound = false;
    /**
     * onStop clears bound after unbinding. bindRequested marks a bind already issued, so onStart
     * and playTrack do not request another one until onStop resets it.
     */
    private boolean bindRequested = false;
    /**
     * Each flag gates both a context menu entry in onCreateContextMenu and its action in
     * onContextItemSelected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    private boolean showShare = false;
    boolean headerVisible = false;

    /**
     * Found in onStart and nulled in onStop, so it exists only between the two; the receivers
     * check it for null.
     */
    SeekBar seekBar;

    /**
     * Created with the activity on its thread, so posted runnables run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 if no display was found.
     */
    private int lastRotation = -1;

    /**
     * Builds the share and status line "Title (year, artist, album)", leaving out empty parts
     * and adding the path when it may be shared. For example, a title "Station" with only artist
     * "Jazz" gives "Station (Jazz)". With no title, the path is used alone. The result is always
     * wrapped in the listening_to string, so a null item still yields that string with an empty
     * argument.
     */
    private String describeItem( AudioItem ai )
    {
        String statusText = "";
        if ( ai != null )
        {
            String stationName = ai.getTitle();
            if ( stationName != null && stationName.length() > 0 )
            {
                String sc = ai.getYear();
                String genre = ai.getArtist();
                String desc = ai.getAlbum();
                // A part counts only when it is non-null and non-empty. The three locals hold
                // year, artist and album and are joined in that order, e.g. "Station (1999, Jazz,
                // Live)".
                boolean hasSc = ( sc != null && sc.length() > 0 );
                boolean hasGenre = ( genre != null && genre.length() > 0 );
                boolean hasDesc = ( desc != null && desc.length() > 0 );
                if ( hasSc || hasGenre || hasDesc )
                {
                    stationName += " (";
                    if ( hasSc )
                    {
                        stationName += sc;
                        if ( hasGenre )
                        {
                            stationName += ", " + genre;
                        }
                        if ( hasDesc )
                        {
                            stationName += ", " + desc;
                        }
                    }
                    else if ( hasGenre )
                    {
                        stationName += genre;
                        if ( hasDesc )
                        {
                            stationName += ", " + desc;
                        }
                    }
                    else if ( hasDesc )
                    {
                        stationName += desc;
                    }
                    stationName += ")";
                }
                if ( ai.showsUri() )
                {
                    // The title is non-empty on this branch, so a space always separates it from
                    // the path.
                    if ( stationName.length() > 0 )
                    {
                        stationName += " ";
                    }
                    stationName += ai.getUri();
                }
                statusText = stationName;
            }
            else
            {
                statusText = ai.getUri();
                // A null path becomes an empty string, since formatting null into listening_to
                // would print the word null.
                if ( statusText == null || statusText.length() <= 0 )
                {
                    statusText = "";
                }
            }
        }
        return getString( com.fenvetor.missouri.R.string.listening_to,
                statusText );
    }

    /**
     * Ends a track info fetch. It clears the task and the pending item first, so a later save or
     * dialog preparation sees no fetch in progress. It then posts a TrackLoadRunnable131485 with
     * the item and metadata to the handler's thread.
     */
    void postTrackInfo( AudioItem selected,
            StreamMetadata sm )
    {
        metadataTask = null;
        pendingItem = null;
        if ( handler != null )
        {
            handler.post( new TrackLoadRunnable131485( this, selected, sm ) );
        }
    }

    /**
     * Fills the track info fields from the item and, when real stream metadata is given, adds the
     * song title and listener figures. The metadata is compared by reference with
     * StreamMetadata.empty(), and a null argument is treated the same way as that instance. The
     * selected item must not be null, because its title is read on both branches.
     */
    void applyTrackMetadata( final AudioItem selected, final StreamMetadata sm )
    {
        if ( sm != null && sm != StreamMetadata.empty() )
        {
            // The platform line separator is used twice after the station title, leaving a blank
            // line before the song title.
            String lineSeparator = System.getProperty( "line.separator" );
            if ( sm.getSongTitle().length() > 0 )
            {
                trackInfoTitle = selected.getTitle() + lineSeparator + lineSeparator
                        + sm.getSongTitle();
            }
            else
            {
                trackInfoTitle = selected.getTitle();
            }
            // The first line reads online for any non-zero status and offline for 0. It is
            // followed by one line each for current and unique listeners, peak listeners, maximum
            // listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append( sm.getStatus() != 0
                            ? getString( com.fenvetor.missouri.R.string.metadata_status_online )
                            : getString( com.fenvetor.missouri.R.string.metadata_status_offline ) )
                    .append( lineSeparator )
                    .append( getString( com.fenvetor.missouri.R.string.metadata_current_listeners,
                            Integer.valueOf( sm.getCurrentListeners() ),
                            Integer.valueOf( sm.getUniqueListeners() ) ) )
                    .append( lineSeparator )
                    .append( getString( com.fenvetor.missouri.R.string.metadata_peak_listeners,
                            Integer.valueOf( sm.getPeakListeners() ) ) )
                    .append( lineSeparator )
                    .append( getString( com.fenvetor.missouri.R.string.metadata_max_listeners,
                            Integer.valueOf( sm.getMaxListeners() ) ) )
                    .append( lineSeparator )
                    .append( getString( com.fenvetor.missouri.R.string.metadata_bitrate,
                            Integer.valueOf( sm.getBitrate() ) ) )
                    .toString();
        }
        else
        {
            trackInfoTitle = selected.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared for every item, so onPrepareDialog hides those three
        // sections after this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = selected.getDescription();
    }

    boolean isCached( final String path )
    {
        // True only when the cache service is bound, the path is non-empty and the cache's file
        // for that path exists; an unbound cache always reports false.
        return audioCacheService != null && path != null && path.length() > 0
                && new File( audioCacheService.getFilePath( path ) ).exists();
    }

    private void showToast( final String msg )
    {
        // Null or empty messages show nothing.
        if ( msg != null && msg.length() > 0 )
        {
            if ( toast == null )
            {
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            }
            if ( toast != null )
            {
                toast.setText( msg );
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label. Any other type throws IllegalArgumentException, so
     * callers pass only the ringtone, notification and alarm types.
     */
    private String getSoundTypeName( final int type )
    {
        String soundType = "";
        switch ( type )
        {
        case RingtoneManager.TYPE_RINGTONE:
            soundType = getString( com.fenvetor.missouri.R.string.ringtone );
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            soundType = getString( com.fenvetor.missouri.R.string.notification_sound );
            break;
        case RingtoneManager.TYPE_ALARM:
            soundType = getString( com.fenvetor.missouri.R.string.alarm_sound );
            break;
        default:
            throw new IllegalArgumentException( "Invalid type: " + type );
        }
        return soundType;
    }

    /**
     * Asks SetRingtoneService to use the track at position as the ringtone, notification or alarm
     * sound. Several checks must pass first: external storage mounted, a playlist, a valid index,
     * a non-live item and, for ringtones, a phone-capable device. Each failed check ends in a long
     * toast, and an invalid type throws from getSoundTypeName. Any result comes back later as a
     * broadcast to SetRingtoneReceiver.
     */
    private void setAsSound( final int position, final int type )
    {
        if ( Environment.MEDIA_MOUNTED.equals( Environment
                .getExternalStorageState() ) )
        {
            if ( playlist != null )
            {
                AudioItem selected = null;
                // An invalid index leaves selected null, which leads to the could-not-get-item
                // toast.
                if ( playlist.isValidIndex( position ) )
                {
                    selected = playlist.getItem( position );
                }
                if ( selected != null )
                {
                    if ( selected.getType().isLive() )
                    {
                        String soundType = getSoundTypeName( type );
                        String msg = getString(
                                com.fenvetor.missouri.R.string.unable_to_set_live_stream,
                                soundType );
                        Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
                    }
                    else if ( !isPhoneDevice()
                            && type == RingtoneManager.TYPE_RINGTONE )
                    {
                        // Reached only for a ringtone on a device whose telephony service reports
                        // no phone type.
                        String msg = getString( com.fenvetor.missouri.R.string.unable_to_set_ringtone_on_wifi );
                        Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
                    }
                    else
                    {
                        // The item, the playlist folder and the sound type travel as extras, so
                        // the service works from the intent alone.
                        Intent intent = new Intent( this,
                                SetRingtoneService.class );
                        intent.putExtra(
                                "com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM",
                                selected );
                        intent.putExtra( "com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder() );
                        intent.putExtra( "com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE",
                                type );
                        startService( intent );
                    }
                }
                else
                {
                    Toast.makeText(
                            this,
                            com.fenvetor.missouri.R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG ).show();
                }
            }
            else
            {
                Toast.makeText( this,
                        com.fenvetor.missouri.R.string.error_no_playlist, Toast.LENGTH_LONG )
                        .show();
            }
        }
        else
        {
            String soundType = getSoundTypeName( type );
            String msg = getString(
                    com.fenvetor.missouri.R.string.unable_to_set_no_external_storage,
                    soundType );
            Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the given age in
     * milliseconds as the maximum age to accept. onCreate passes 0 or one day, and onRestart
     * passes one day. The outcome comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad( final long acceptableSavedPlaylistAge )
    {
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131485.PlaylistManager.action.LOAD",
                null,
                this,
                Radio131485_PlaylistManager.class
                );
        intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                "Radio131485_playlist.json" );
        intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                acceptableSavedPlaylistAge );
        startService( intent );
    }

    /**
     * Shows exactly one of the play and pause buttons. Pause appears only when the caller believes
     * playback is running and the service is on this playlist, so playback of another playlist
     * still shows play here. Buttons are looked up lazily and skipped when the layout lacks them.
     */
    final void updatePlayPause( final boolean isProbablyPlaying )
    {
        boolean isPlaying = false;
        if ( isProbablyPlaying )
        {
            isPlaying = isCurrentPlaylistActive();
        }
        if ( playButton == null )
        {
            playButton = ( ImageButton ) findViewById( com.fenvetor.missouri.R.id.play );
        }
        if ( playButton != null )
        {
            if ( isPlaying )
            {
                playButton.setVisibility( View.GONE );
            }
            else
            {
                playButton.setVisibility( View.VISIBLE );
            }
        }
        if ( pauseButton == null )
        {
            pauseButton = ( ImageButton ) findViewById( com.fenvetor.missouri.R.id.pause );
        }
        if ( pauseButton != null )
        {
            if ( isPlaying )
            {
                pauseButton.setVisibility( View.VISIBLE );
            }
            else
            {
                pauseButton.setVisibility( View.GONE );
            }
        }
    }

    private boolean isChangedHtml( final String url )
    {
        // True for a non-null path that differs from lastHtml; a null path counts as unchanged,
        // and so does a path equal to it.
        boolean changed = false;
        if ( url != null && !url.equals( lastHtml ) )
        {
            changed = true;
        }
        return changed;
    }

    /**
     * The saved repeat mode, which a bound service and every loaded or expanded playlist take;
     * OFF until one is chosen.
     */
    final RepeatMode getRepeatMode()
    {
        // A stored name that is not a RepeatMode constant makes valueOf throw
        // IllegalArgumentException.
        return RepeatMode.valueOf( getSharedPreferences( "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE )
                .getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
    }

    /**
     * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL. Unlike
     * getRepeatMode, it does not read the stored preference.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode shuffle = null;
        if ( shuffle == null )
        {
            if ( playlist != null )
            {
                shuffle = playlist.getPlaylistMode();
            }
            else if ( audioService != null )
            {
                shuffle = audioService.getPlaylistMode();
            }
            else
            {
                shuffle = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which can be
     * different objects. It then stores the mode name under PLAYLIST_MODE and shows the toast
     * text. A null or empty text shows no toast.
     */
    private void setPlaylistMode( final PlaylistMode mode, final String notificationText )
    {
        if ( playlist != null )
        {
            playlist.setPlaylistMode( mode );
        }
        Playlist servicePlaylist;
        if ( audioService != null )
        {
            servicePlaylist = audioService.getPlaylist();
        }
        else
        {
            servicePlaylist = null;
        }
        if ( servicePlaylist != null )
        {
            servicePlaylist.setPlaylistMode( mode );
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE );
        if ( prefs != null )
        {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if ( prefsEd != null )
            {
                prefsEd.putString( "PLAYLIST_MODE", mode.name() );
                prefsEd.commit();
            }
        }
        if ( notificationText != null && notificationText.length() > 0 )
        {
            showToast( notificationText );
        }
    }

    final boolean isCurrentPlaylistActive()
    {
        // True when the service is using this activity's playlist
        if ( audioService != null && playlist != null )
        {
            if ( playlist
                    .matches( audioService.getPlaylist() ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the given track on the service. The track is first made current in the playlist, the
     * service gets the playlist, and the play intent carries the index. The item is read from the
     * list adapter, so the adapter must already be set. Without a service nothing is sent.
     * titleView is cleared so the next display update rewrites the title from the service.
     */
    private void playTrack( final int trackIndex )
    {
        if ( playlist != null )
        {
            playlist.setCurrentIndex( trackIndex );
        }
        AudioItem selected = ( AudioItem ) getListAdapter().getItem(
                trackIndex );
        if ( selected != null )
        {
            if ( audioService != null )
            {
                audioService.setPlaylist( playlist );
                audioService.refresh();
                audioService.setAutoPlay( false );
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService
                                .getClass() );
                intent.putExtra( "com.fenvetor.missouri.extra.TRACK_INDEX",
                        trackIndex );
                startService( intent );
                // No title at first
                titleView = null;
                // When the service is not yet bound, it binds with the same play intent; otherwise
                // the display is refreshed straight away.
                if ( !bound )
                {
                    bindRequested = true;
                    bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
                }
                else
                {
                    updateTrackDisplay();
                }
            }
        }
    }

    /**
     * Connection for the audio service, passed to bindService by onStart and playTrack and
     * released by onStop.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection131485( this );

    private ServiceConnection cacheConnection = new PlayerCacheConnection131485( this );

    /**
     * Saves the first visible row and its pixel offset, plus the playlist's player state and
     * current index, to the activity's private preferences; updateList restores the row and
     * offset. For example, row 12 scrolled 30 pixels above the top saves index 12 and top -30.
     */
    private void saveListPosition()
    {
        // Save list position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt( 0 );
        // An empty list has no child view, so an offset of 0 is saved.
        int top = ( v == null ) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences( MODE_PRIVATE );
        if ( prefs != null )
        {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if ( prefsEd != null )
            {
                // Use index and top to restore display position
                prefsEd.putInt( "listIndex", index );
                prefsEd.putInt( "listTop", top );

                // Save player state
                if ( playlist != null )
                {
                    prefsEd.putString( "playerState", playlist.getPlayerState()
                            .name() );
                    prefsEd.putInt( "currentTrack", playlist.getCurrentIndex() );
                }
                prefsEd.commit();
            }
        }
    }

    /**
     * Refreshes title, time and buttons from the service, but only when the service is on this
     * playlist. The title is written only while titleView is null, so repeated calls keep the
     * current title until playTrack or onStop clears the view. A position of -1 shows 0:00. While
     * the service plays, progressRunnable is posted on the time view one second later.
     */
    final void updateTrackDisplay()
    {
        // Set info on activity's display
        if ( audioService != null && isCurrentPlaylistActive() )
        {
            if ( audioService.hasTrack() )
            {
                if ( titleView == null )
                {
                    setTrackTitle( audioService.getNowPlayingText() );
                }
                int dur = audioService.getPosition();
                if ( dur != -1 )
                {
                    String timeText = TimeFormatter.format( dur );
                    setTimeText( timeText );
                }
                else
                {
                    setTimeText( "0:00" );
                }
                if ( audioService.isPlaying() )
                {
                    if ( timeView != null )
                    {
                        timeView.postDelayed( progressRunnable, 1000L );
                    }
                }
            }
            else
            {
                setTimeText( "0:00" );
            }
            updatePlayPause( audioService.isPlaying() );
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * Records the title in statusText even when the view is missing, so it is saved with the
     * instance state and the receivers can compare it.
     */
    final void setTrackTitle( final String title )
    {
        statusText = title;
        if ( titleView == null )
        {
            titleView = ( TextView ) findViewById( com.fenvetor.missouri.R.id.track_title );
        }
        if ( titleView != null )
        {
            titleView.setText( title );
        }
    }

    void setTimeText( final String text )
    {
        // Looks the time view up lazily and writes nothing while the layout lacks it.
        if ( timeView == null )
        {
            timeView = ( TextView ) findViewById( com.fenvetor.missouri.R.id.time_current );
        }
        if ( timeView != null )
        {
            timeView.setText( text );
        }
    }

    /**
     * Treats a missing telephony service as a phone, and otherwise counts any phone type except
     * NONE. The ringtone menu entry and the ringtone action both depend on this.
     */
    private boolean isPhoneDevice()
    {
        TelephonyManager telephonyManager = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Started by the Paused branches of the receivers and stopped by their other state branches;
     * it wraps a BlinkRunnable131485 bound to this activity.
     */
    ProgressTicker progressTicker = new ProgressTicker( new BlinkRunnable131485( this ) );

    /**
     * Posted by updateTrackDisplay one second ahead while the service plays.
     */
    Runnable progressRunnable = new ProgressRunnable131485( this );

    /**
     * Puts the indeterminate progress view into the refresh item. If the menu is not built yet, it
     * sets progressPending instead, and onCreateOptionsMenu calls this again once refreshItem
     * exists.
     */
    private void showRefreshProgress()
    {
        if ( refreshItem != null )
        {
            refreshItem
                    .setActionView( com.fenvetor.missouri.R.layout.actionbar_indeterminate_progress );
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    /**
     * Clears the progress view and the pending flag, so a menu created later does not show a
     * spinner.
     */
    final void hideRefreshProgress()
    {
        if ( refreshItem != null )
        {
            refreshItem.setActionView( null );
        }
        progressPending = false;
    }

    /**
     * Applies the mode to the service and to the playlist and stores it under REPEAT_MODE.
     * getRepeatMode reads it from there, and PlaylistManagerReceiver gives it to loaded playlists.
     * The toast is shown only for a non-empty text.
     */
    private void setRepeatMode( final RepeatMode mode, final String notificationText )
    {
        if ( audioService != null )
        {
            audioService.setRepeatMode( mode );
        }
        if ( playlist != null )
        {
            playlist.setRepeatMode( mode );
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.fenvetor.missouri.AudioActivity", MODE_PRIVATE );
        if ( prefs != null )
        {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if ( prefsEd != null )
            {
                prefsEd.putString( "REPEAT_MODE", mode.name() );
                prefsEd.commit();
            }
        }
        if ( notificationText != null && notificationText.length() > 0 )
        {
            showToast( notificationText );
        }
    }

    /**
     * Gives the service the newly loaded or expanded playlist while keeping its place in it. If
     * the service is on neither the activity's playlist nor one that matches the new one, it is
     * left untouched. A service with no playlist simply takes the new one.
     */
    void reconcilePlaylist( Playlist potentiallyNewPlaylist )
    {
        if ( audioService != null && potentiallyNewPlaylist != null )
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if ( servicePlaylist != null )
            {
                // When the service already holds the activity's playlist, the index search is
                // skipped and the new playlist only takes the player state.
                if ( !servicePlaylist.isSameAs( playlist ) )
                {
                    // Leave the service alone unless the new playlist is the same one
                    if ( !servicePlaylist.matches( potentiallyNewPlaylist ) )
                    {
                        return;
                    }
                    // Point the new playlist at the track the service is on
                    int newTrack = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept while it still points at the item being
                    // played. Otherwise the item is looked up in the new playlist, first as an
                    // item and then by path. For example, if the service is on index 4 but plays
                    // an item that now sits at index 6, newTrack becomes 6.
                    if ( newTrack == -1
                            || !AudioItem.isSame(
                                    servicePlaylist.getItem( newTrack ),
                                    audioService.getCurrentItem() ) )
                    {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if ( currentTrack != null )
                        {
                            newTrack = potentiallyNewPlaylist
                                    .indexOf( currentTrack );
                            if ( newTrack == -1 )
                            {
                                // Fall back to matching the path
                                newTrack = potentiallyNewPlaylist
                                        .indexOfUri( currentTrack.getUri() );
                            }
                        }
                        else
                        {
                            newTrack = -1;
                        }
                    }
                    // A track that was not found (-1) or an out-of-range index leaves the new
                    // playlist's current index unchanged.
                    if ( potentiallyNewPlaylist.isValidIndex( newTrack ) )
                    {
                        potentiallyNewPlaylist.setCurrentIndex( newTrack );
                    }
                }
                // The service's player state is copied into the new playlist before the service
                // receives it.
                potentiallyNewPlaylist.setPlayerState( audioService.getState() );
            }
            audioService.setPlaylist( potentiallyNewPlaylist );
            audioService.refresh();
        }
    }

    /**
     * Builds a playlist with the folder, the current playlist mode, repeat OFF and this class as
     * owner, and stores it as the manager's current playlist. It then asks the manager to expand
     * it from the track resource arrays and save the result. The intent uses the application
     * context. Repeat OFF is replaced with the saved mode when PlaylistManagerReceiver receives
     * the expanded playlist. If the builder returns null, a toast is shown and the list is redrawn
     * with the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131485.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio131485_PlaylistManager.class
                );
        Playlist p = new PlaylistExpander( this )
                .setFolder( "Radio131485/radio_playlist_515082_504518_131485" )
                .setLoadMode( PlaylistLoadMode.AUTOMATIC )
                .setPlaylistMode( getPlaylistMode() )
                .setRepeatMode(
                RepeatMode.OFF )
                .setOwner( getClass().getName() )
                .build();
        if ( p != null )
        {
            Radio131485_PlaylistManager.setCurrentPlaylist( p );
            intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                    com.fenvetor.missouri.R.array.Radio131485_track_files );
            intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID",
                    com.fenvetor.missouri.R.array.Radio131485_track_titles );
            intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    com.fenvetor.missouri.R.array.Radio131485_track_descriptions );
            intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.fenvetor.missouri.R.array.Radio131485_track_types );
            intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                    "Radio131485_playlist.json" );
            intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true );
            startService( intent );
            showRefreshProgress();
        }
        else
        {
            Toast.makeText( this, com.fenvetor.missouri.R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG )
                    .show();
            updateList( getListView() );
        }
    }

    /**
     * Stores the activity's playlist in the manager's current slot before starting the save, since
     * the save intent carries only the file name; the manager answers with PLAYLIST_SAVED.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(
                "com.fenvetor.missouri.Radio131485.PlaylistManager.action.SAVE",
                null,
                this,
                Radio131485_PlaylistManager.class
                );
        intent.putExtra( "com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                "Radio131485_playlist.json" );
        Radio131485_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent intent )
    {
        super.onActivityResult( requestCode, resultCode, intent );
    }

    @Override
    public void onBackPressed()
    {
        // Reports the back press to ActivityTracker before the default handling finishes the
        // activity.
        ActivityTracker.onBackPressed( this );
        super.onBackPressed();
    }

    @Override
    public void onClick( final View view )
    {
        if ( view != null )
        {
            int id = view.getId();
            if ( id == com.fenvetor.missouri.R.id.play )
            {
                if ( audioService != null )
                {
                    // Play first gives the service this playlist, so pressing play switches the
                    // service over from another playlist. The index is the playlist's current one,
                    // or 0 without a playlist.
                    audioService.setPlaylist( playlist );
                    audioService.refresh();
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            Radio131485.this,
                            audioService
                                    .getClass() );
                    int index = 0;
                    if ( playlist != null )
                    {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra(
                            "com.fenvetor.missouri.extra.TRACK_INDEX",
                            index );
                    intent.putExtra( "com.fenvetor.missouri.extra.PLAYER_TYPE",
                            3 );
                    startService( intent );
                }
            }
            else if ( id == com.fenvetor.missouri.R.id.pause )
            {
                if ( audioService != null )
                {
                    Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            Radio131485.this,
                            audioService
                                    .getClass() );
                    startService(
                            intent );
                }
            }
            else if ( id == com.fenvetor.missouri.R.id.stop )
            {
                if ( audioService != null )
                {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            Radio131485.this,
                            audioService
                                    .getClass() );
                    startService(
                            intent );

                }
            }
            else if ( id == com.fenvetor.missouri.R.id.prev )
            {
                if ( isCurrentPlaylistActive() )
                {
                    startService(
                            new Intent(
                                    audioService.getPreviousAction(),
                                    null,
                                    Radio131485.this,
                                    audioService
                                            .getClass() ) );

                }
                else if ( playlist != null )
                {

                    // Without service control, previous only moves the local current index and
                    // redraws the list; nothing starts playing.
                    playlist.previous();
                    BaseAdapter ba = ( BaseAdapter ) getListAdapter();
                    if ( ba != null )
                    {
                        ba.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText( Radio131485.this,
                            com.fenvetor.missouri.R.string.error_no_playlist, Toast.LENGTH_LONG )
                            .show();
                }
            }
            else if ( id == com.fenvetor.missouri.R.id.next )
            {
                if ( isCurrentPlaylistActive() )
                {
                    startService(
                            new Intent(
                                    audioService.getNextAction(),
                                    null,
                                    Radio131485.this,
                                    audioService
                                            .getClass() ) );

                }
                else if ( playlist != null )
                {

                    // Next does the same with a MANUAL advance reason; nothing starts playing.
                    playlist.next( AdvanceReason.MANUAL );
                    BaseAdapter ba = ( BaseAdapter ) getListAdapter();
                    if ( ba != null )
                    {
                        ba.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText( Radio131485.this,
                            com.fenvetor.missouri.R.string.error_no_playlist, Toast.LENGTH_LONG )
                            .show();
                }
            }
            else if ( id == com.fenvetor.missouri.R.id.indicator_shuffle_box )
            {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
                // between two modes.
                PlaylistMode mode = getPlaylistMode();
                if ( mode == PlaylistMode.SEQUENTIAL )
                {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString( com.fenvetor.missouri.R.string.audio_shuffle_is_on ) );

                }
                else
                {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString( com.fenvetor.missouri.R.string.audio_shuffle_is_off ) );
                }
            }
            else if ( id == com.fenvetor.missouri.R.id.indicator_repeat_box )
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
                // toast.
                RepeatMode mode = getRepeatMode();
                switch ( mode )
                {
                case OFF:
                    setRepeatMode( RepeatMode.ONE_TRACK,
                            getString( com.fenvetor.missouri.R.string.repeating_current_song ) );
                    break;
                case ONE_TRACK:
                    setRepeatMode( RepeatMode.ALL_TRACKS,
                            getString( com.fenvetor.missouri.R.string.repeating_all_songs ) );
                    break;
                case ALL_TRACKS:
                    setRepeatMode( RepeatMode.OFF,
                            getString( com.fenvetor.missouri.R.string.repeat_is_off ) );
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Handles row context menu choices. Each item's id is the row it was created for, and its
     * group selects the action. An id of -1 and unknown groups go to the superclass. Known groups
     * always report the item handled, even when a check stops the action.
     */
    @Override
    public boolean onContextItemSelected( final android.view.MenuItem item )
    {

        boolean result;
        int itemPosition = item.getItemId();
        if ( itemPosition != -1 )
        {
            result = true;
            int trackNumber = playlistOffset + itemPosition;
            switch ( item.getGroupId() )
            {
            case CONTEXT_MENU_RADIO_TRACK_INFO_GROUP:
                if ( playlist != null )
                {
                    AudioItem selected = playlist.getItem( trackNumber );
                    if ( selected != null )
                    {
                        pendingItem = selected;
                        // Showing the loading dialog runs onPrepareDialog, which starts the fetch
                        // for pendingItem.
                        showDialog( TRACK_INFO_LOADING_DIALOG_ID );
                    }
                }
                break;
            // Play and start both go through playTrack.
            case CONTEXT_MENU_RADIO_PLAY_GROUP:
                playTrack( trackNumber );
                break;
            case CONTEXT_MENU_RADIO_START_GROUP:
                playTrack( trackNumber );
                break;
            case CONTEXT_MENU_RADIO_PAUSE_GROUP:
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track; otherwise nothing is sent.
                if ( audioService != null && playlist != null )
                {
                    boolean startSelectedTrack = playlist
                            .matches( audioService.getPlaylist() )
                            && playlist.isCurrentIndex( trackNumber );
                    if ( startSelectedTrack )
                    {
                        audioService.refresh();
                        audioService.setAutoPlay( false );
                        Intent intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass()
                                );
                        startService(
                                intent );
                    }
                }
                break;
            case CONTEXT_MENU_RADIO_STOP_GROUP:
                if ( audioService != null && playlist != null )
                {
                    boolean startSelectedTrack = playlist
                            .matches( audioService.getPlaylist() )
                            && playlist.isCurrentIndex( trackNumber );
                    if ( startSelectedTrack )
                    {
                        audioService.refresh();
                        audioService.setAutoPlay( false );
                        Intent intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                Radio131485.this,
                                audioService.getClass()
                                );
                        startService(
                                intent );
                    }
                }
                break;
            case CONTEXT_MENU_RADIO_RESET_POSITION_GROUP:
                // Reset rewinds the service when the row is the current track of this playlist on
                // the service. It also sets the cache's stored progress for the item's path to 0
                // when the cache is bound. The list is redrawn whenever either happened.
                if ( audioService != null && playlist != null )
                {
                    boolean youShouldUpdateTheList = false;
                    boolean startSelectedTrack = playlist
                            .matches( audioService.getPlaylist() )
                            && playlist.isCurrentIndex( trackNumber );
                    if ( startSelectedTrack )
                    {
                        audioService.refresh();
                        audioService.setAutoPlay( false );
                        youShouldUpdateTheList = true;
                        audioService.resetPosition();
                        if ( audioCacheService != null )
                        {
                            audioCacheService.setProgress(
                                    playlist
                                            .getItem( trackNumber ).getUri(),
                                    0
                                    );
                        }
                    }
                    else
                    {
                        if ( audioCacheService != null )
                        {
                            audioCacheService.setProgress(
                                    playlist
                                            .getItem( trackNumber ).getUri(),
                                    0
                                    );
                            youShouldUpdateTheList = true;
                        }
                    }
                    if ( youShouldUpdateTheList )
                    {
                        BaseAdapter ba = ( BaseAdapter ) getListAdapter();
                        if ( ba != null )
                        {
                            ba.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CONTEXT_MENU_STREAMING_REMOVE_TRACK_GROUP:
                // Removal calls the bound cache service directly, or sends a DELETE intent with
                // the path when it is unbound.
                if ( playlist != null )
                {
                    AudioItem selected = playlist
                            .getItem( trackNumber );
                    if ( selected != null )
                    {
                        if ( audioCacheService != null )
                        {
                            audioCacheService
                                    .deleteItem( selected
                                            .getUri() );
                        }
                        else
                        {
                            Intent ws = new Intent(
                                    "com.fenvetor.missouri.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                    );
                            ws.putExtra( "com.fenvetor.missouri.extra.FROM_URI",
                                    selected
                                            .getUri() );
                            startService( ws );
                        }
                    }
                }
                break;
            case CONTEXT_MENU_RADIO_CANCEL_DOWNLOAD_GROUP:
                // Cancelling needs the bound cache service; when it is unbound, nothing happens.
                if ( playlist != null && audioCacheService != null )
                {
                    AudioItem selected = playlist
                            .getItem( trackNumber );
                    if ( selected != null )
                    {
                        audioCacheService.cancelDownload( selected.getUri() );
                    }
                }
                break;
            case CONTEXT_MENU_RADIO_CACHE_GROUP:
                // Start play on download completion
                if ( playlist != null )
                {
                    AudioItem selected = playlist
                            .getItem( trackNumber );
                    if ( selected != null )
                    {
                        // Only downloadable, non-live items are cached; others are skipped without
                        // a message. The bound service is called directly, otherwise a DOWNLOAD
                        // intent carries the path and the autoplay flag.
                        if ( selected.isDownloadable() )
                        {
                            if ( !selected.getType().isLive() )
                            {
                                if ( audioCacheService != null )
                                {
                                    audioCacheService
                                            .download(
                                                    selected
                                                            .getUri(),
                                                    false, true );
                                }
                                else
                                {
                                    Intent serviceIntent = new Intent(
                                            "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class
                                            );
                                    serviceIntent
                                            .putExtra(
                                                    "com.fenvetor.missouri.extra.FROM_URI",
                                                    selected
                                                            .getUri() );
                                    serviceIntent
                                            .putExtra(
                                                    "com.fenvetor.missouri.extra.AUTOPLAY",
                                                    true );
                                    startService(
                                            serviceIntent );
                                }
                            }
                        }
                    }
                }
                break;
            case CONTEXT_MENU_RADIO_DOWNLOAD_GROUP:
                // Don't start play on completion
                if ( playlist != null )
                {
                    AudioItem selected = playlist
                            .getItem( trackNumber );
                    if ( selected != null )
                    {
                        // Same checks and routes as caching, but with autoplay false in both
                        // routes.
                        if ( selected.isDownloadable() )
                        {
                            if ( !selected.getType().isLive() )
                            {
                                if ( audioCacheService != null )
                                {
                                    audioCacheService
                                            .download(
                                                    selected
                                                            .getUri(),
                                                    false, false );
                                }
                                else
                                {
                                    Intent serviceIntent = new Intent(
                                            "com.fenvetor.missouri.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class
                                            );
                                    serviceIntent
                                            .putExtra(
                                                    "com.fenvetor.missouri.extra.FROM_URI",
                                                    selected
                                                            .getUri() );
                                    serviceIntent
                                            .putExtra(
                                                    "com.fenvetor.missouri.extra.AUTOPLAY",
                                                    false );
                                    startService(
                                            serviceIntent );
                                }
                            }
                        }
                    }
                }
                break;

            case CONTEXT_MENU_RADIO_RINGTONE_GROUP:
                // Each sound group checks its flag again before calling setAsSound.
                if ( canSetRingtone )
                {
                    this.setAsSound(
                            trackNumber,
                            RingtoneManager.TYPE_RINGTONE );
                }
                break;
            case CONTEXT_MENU_RADIO_NOTIFICATION_GROUP:
                if ( canSetNotification )
                {
                    setAsSound(
                            trackNumber,
                            RingtoneManager.TYPE_NOTIFICATION );
                }
                break;
            case CONTEXT_MENU_RADIO_ALARM_GROUP:
                if ( canSetAlarm )
                {
                    setAsSound(
                            trackNumber,
                            RingtoneManager.TYPE_ALARM );
                }
                break;
            case CONTEXT_MENU_RADIO_SHARE_GROUP:
                if ( canShare )
                {
                    Intent i = null;
                    if ( playlist != null )
                    {
                        AudioItem selected = playlist
                                .getItem( trackNumber );
                        if ( selected != null )
                        {
                            String desc = describeItem(
                                    selected );
                            if ( desc.length() == 0 )
                            {
                                desc = getString(
                                        com.fenvetor.missouri.R.string.listening_to,
                                        ActionBarHelper
                                                .getThemeName( this,
                                                        themeId ) );
                            }

                            i = new Intent( Intent.ACTION_SEND );
                            i.setType( "text/plain" );
                            i.putExtra( Intent.EXTRA_TEXT, desc );
                        }
                        else
                        {
                            Toast.makeText( this,
                                    com.fenvetor.missouri.R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG ).show();
                        }
                    }
                    else
                    {
                        Toast.makeText( this,
                                com.fenvetor.missouri.R.string.error_no_playlist, Toast.LENGTH_LONG )
                                .show();
                    }
                    // The share intent stays null after either error toast, so no activity is
                    // started.
                    if ( i != null )
                    {
                        startActivity( i );
                    }
                }
                break;
            default:
                result = super
                        .onContextItemSelected( item );
            }
        }
        else
        {
            result = super
                    .onContextItemSelected( item );
        }
        return result;
    }

    /**
     * Dialog view inflated in onCreateDialog. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoDialogView;
    /**
     * Inflates the controls, wires the buttons, styles the action bar and restores the track info
     * and refresh state. It then requests the saved playlist from the manager for an expandable
     * playlist, or builds the playlist from resources directly. When the manager is already busy,
     * it only restores the spinner and waits for the manager's broadcast.
     */
    @SuppressWarnings( "deprecation" )
    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( com.fenvetor.missouri.R.layout.audio_list );

        ViewStub controlStub = ( ViewStub ) findViewById( com.fenvetor.missouri.R.id.music_controls );
        if ( controlStub != null )
        {
            // The controls layout replaces the stub; NO_ID keeps the inflated view's own id.
            controlStub
                    .setLayoutResource( com.fenvetor.missouri.R.layout.radio_controls );
            controlStub.setInflatedId( View.NO_ID );
            View controlView = controlStub.inflate();
            if ( controlView == null )
            {
                controlStub.setVisibility( View.GONE );
            }
            else
            {
                TextView trackTitleView = ( TextView ) controlView
                        .findViewById( com.fenvetor.missouri.R.id.track_title );
                if ( trackTitleView != null )
                {
                    try
                    {
                        int trackColor = ColorParser
                                .parse( "#bebebe" );
                        trackTitleView.setTextColor( trackColor );
                    }
                    catch ( IllegalArgumentException e )
                    {
                        // Keep the default text color
                    }
                }
            }
        }
        if ( playButton == null )
        {
            playButton = ( ImageButton ) findViewById( com.fenvetor.missouri.R.id.play );
        }
        if ( playButton != null )
        {
            playButton.setOnClickListener( this );
        }

        if ( pauseButton == null )
        {
            pauseButton = ( ImageButton ) findViewById( com.fenvetor.missouri.R.id.pause );
        }
        if ( pauseButton != null )
        {
            pauseButton.setOnClickListener( this );
        }

        if ( stopButton == null )
        {
            stopButton = ( ImageButton ) findViewById( com.fenvetor.missouri.R.id.stop );
        }
        if ( stopButton != null )
        {
            stopButton.setOnClickListener( this );
        }

        if ( themeId == -1 )
        {
            themeId = ActionBarHelper.getThemeId(
                    this );
        }
        ActionBar ab = getSupportActionBar();
        if ( ab != null )
        {
            ActionBarHelper.setupActionBar( ab, false, actionBarStyler
                    .getStyle(
                            this,
                            "list" ) );
            ActionBarHelper.applyTheme(
                    this, ab, themeId );
        }
        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu( lv );
        View layRoot = findViewById( com.fenvetor.missouri.R.id.background_frosting );
        if ( layRoot != null )
        {
            final int frostingColor = 0x7F333333;
            layRoot.setBackgroundColor( frostingColor );
        }

        boolean listenDrunk = false;
        if ( savedInstanceState != null )
        {
            showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            lastHtml = savedInstanceState.getString( "LastBad7Html" );
            pendingItem = ( AudioItem ) savedInstanceState.getParcelable( "GettingTrackInfo" );
            // A pending track info request counts like a shown track info dialog
            listenDrunk = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );
            if ( statusText != null )
            {
                setTrackTitle( statusText );
            }
            progressPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefresh = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }
        // True only on a fresh start, which lets updateList decide once whether to start track 0.
        initialLoad = ( savedInstanceState == null );

        // When the manager is already loading or expanding, no new request is made; its broadcast
        // updates the list later.
        if ( !Radio131485_PlaylistManager.isLoadingOrExpanding( this ) )
        {
            playlistExpandable = Playlist.isExpandable( this, com.fenvetor.missouri.R.array.Radio131485_track_types, com.fenvetor.missouri.R.array.Radio131485_track_files );
            if ( playlistExpandable )
            {
                needRefresh = true;

                // The age is 0 when track info was pending or showing, otherwise
                // DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms.
                requestPlaylistLoad( ( showingTrackInfo || listenDrunk ) ? 0L
                        : DateUtils.DAY_IN_MILLIS );
            }
            else
            {
                // A non-expandable playlist is built synchronously from the resource arrays and
                // shown at once. Its repeat mode stays OFF, since only the manager's broadcasts
                // apply the saved one.
                PlaylistExpander expander = new PlaylistExpander( this );
                playlist = expander
                        .setFolder( "Radio131485/radio_playlist_515082_504518_131485" )
                        .setResources( this, com.fenvetor.missouri.R.array.Radio131485_track_files, com.fenvetor.missouri.R.array.Radio131485_track_titles, com.fenvetor.missouri.R.array.Radio131485_track_descriptions, com.fenvetor.missouri.R.array.Radio131485_track_types )
                        .setLoadMode( PlaylistLoadMode.AUTOMATIC )
                        .setPlaylistMode( getPlaylistMode() )
                        .setRepeatMode( RepeatMode.OFF )
                        .setOwner( getClass().getName() )
                        .build();
                updateList( lv );
            }
        }
        else
        {
            // needRefresh is recomputed only on a fresh start; after recreation the restored value
            // stands.
            if ( savedInstanceState == null )
            {
                playlistExpandable = Playlist.isExpandable( this, com.fenvetor.missouri.R.array.Radio131485_track_types, com.fenvetor.missouri.R.array.Radio131485_track_files );
                needRefresh = playlistExpandable;
            }
            // Show the spinner again while the playlist is still expanding
            if ( Radio131485_PlaylistManager.isExpanding( this ) )
            {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        LinearLayout linMon = ( LinearLayout ) findViewById(
                com.fenvetor.missouri.R.id.contentLayout );
        ActivityTracker.onCreate( this, linMon );

        WindowHelper.apply( this );

        Display display = ( ( WindowManager ) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        if ( display != null )
        {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public
            void
            onCreateContextMenu(
                    ContextMenu menu,
                    View view,
                    ContextMenu.ContextMenuInfo menuInfo )
    {
        // Builds the row menu only for a valid playlist index. It has a header with the item's
        // title, a track info entry, and ringtone, notification, alarm and share entries as their
        // flags allow. Each entry's id is the row position, to which onContextItemSelected adds
        // playlistOffset again.
        super.onCreateContextMenu( menu, view, menuInfo );
        // menuInfo is an AdapterContextMenuInfo because onCreate registers the list view for
        // context menus.
        AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo ) menuInfo;
        int trackNumber = info.position + playlistOffset;
        if ( playlist != null && playlist.isValidIndex( trackNumber ) )
        {
            AudioItem selected = playlist.getItem( trackNumber );
            if ( selected != null )
            {
                menu.setHeaderTitle( selected.getTitle() );
                menu.add(
                        CONTEXT_MENU_RADIO_TRACK_INFO_GROUP,
                        info.position, 0,
                        com.fenvetor.missouri.R.string.audio_context_menu_track_info );
            }
            else
            {
                menu.setHeaderTitle(
                        com.fenvetor.missouri.R.string.audio_context_menu_title );
            }

            // Ringtones can only be set on devices with a phone
            if ( canSetRingtone && isPhoneDevice() )
            {
                menu.add(
                        CONTEXT_MENU_RADIO_RINGTONE_GROUP, info.position,
                        0,
                        com.fenvetor.missouri.R.string.audio_context_menu_ringtone );
            }
            if ( canSetNotification )
            {
                menu.add(
                        CONTEXT_MENU_RADIO_NOTIFICATION_GROUP,
                        info.position,
                        0,
                        com.fenvetor.missouri.R.string.audio_context_menu_notification_sound );
            }
            if ( canSetAlarm )
            {
                menu.add(
                        CONTEXT_MENU_RADIO_ALARM_GROUP,
                        info.position, 0,
                        com.fenvetor.missouri.R.string.audio_context_menu_alarm_sound );
            }
            if ( canShare )
            {
                menu.add(
                        CONTEXT_MENU_RADIO_SHARE_GROUP, info.position, 0,
                        com.fenvetor.missouri.R.string.audio_context_menu_share );
            }
        }
    }

    @Override
    protected
            Dialog
            onCreateDialog( final int id )
    {
        // Creates the three managed dialogs by id. The track info view is kept in
        // trackInfoDialogView for onPrepareDialog to fill, and the loading dialog gets a
        // Radio131485TaskCancelListener bound to this activity.
        Dialog dialog;
        switch ( id )
        {
        case DIALOG_FACTORY_ID:
            dialog = DialogFactory.create( this );
            break;
        case TRACK_INFO_DIALOG_ID:
            trackInfoDialogView = LayoutInflater.from( this ).inflate(
                    com.fenvetor.missouri.R.layout.audio_track_info,
                    null
                    );
            dialog =
                    ( new AlertDialog.Builder( this )
                            .setTitle(
                                    com.fenvetor.missouri.R.string.track_info_dialog_title )
                            .setView( trackInfoDialogView )
                            .setPositiveButton(
                                    android.R.string.ok,
                                    new Radio131485DismissListener(
                                            this ) )
                            .setOnCancelListener(
                                    new Radio131485CancelListener( this ) )
                            .create() );
            break;
        case TRACK_INFO_LOADING_DIALOG_ID:
            ProgressDialog pd = new ProgressDialog( this );
            dialog = pd;
            String loadingMsg = getString( com.fenvetor.missouri.R.string.getting_track_info );
            pd.setMessage( loadingMsg );
            pd.setIndeterminate( true );
            pd.setOnCancelListener( new Radio131485TaskCancelListener( this ) );
            break;
        default:
            dialog = super.onCreateDialog( id );
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu( final Menu menu )
    {
        // Inflates the radio menu and keeps share only when showShare is set, priming it with a
        // share intent. It then appends the default menu and keeps refresh only with needRefresh.
        // A spinner requested before the menu existed is shown here through progressPending.
        MenuInflater inf = getSupportMenuInflater();
        inf.inflate( com.fenvetor.missouri.R.menu.radio_list_options_menu, menu );
        if ( showShare )
        {
            MenuItem shareItem = menu
                    .findItem( com.fenvetor.missouri.R.id.share );
            if ( shareItem != null )
            {
                ShareActionProvider shareActionProvider = ( ShareActionProvider ) shareItem
                        .getActionProvider();
                if ( shareActionProvider != null )
                {
                    // The provider records share history in this file.
                    shareActionProvider
                            .setHistoryFileName( "share_history.xml" );
                    shareActionProvider
                            .setShareIntent( createShareIntent() );
                }
            }
        }
        else
        {
            menu.removeItem( com.fenvetor.missouri.R.id.share );
        }

        inf.inflate( com.fenvetor.missouri.R.menu.default_options_menu, menu );

        // Keep the refresh item only for expandable playlists
        if ( needRefresh )
        {
            refreshItem = menu.findItem( com.fenvetor.missouri.R.id.refresh );
            if ( progressPending )
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem( com.fenvetor.missouri.R.id.refresh );
        }
        return super.onCreateOptionsMenu( menu );
    }

    private Intent createShareIntent()
    {
        // Builds the share text from the service's now-playing text when a track is loaded, adding
        // the path for items that show it, and otherwise from the playlist's current item through
        // describeItem. The no_track text is never shared. For example, now-playing "Song" with a
        // shown path gives listening_to with "Song", then a space and the path. If nothing is
        // left, the theme name is shared inside listening_to.
        String shareMsg = "";
        if ( audioService != null && audioService.hasTrack() )
        {
            String curTrackTitle = audioService.getNowPlayingText();
            if ( curTrackTitle != null && curTrackTitle
                    .length() > 0 &&
                    !curTrackTitle
                            .equals( getString( com.fenvetor.missouri.R.string.no_track ) ) )
            {
                shareMsg = getString( com.fenvetor.missouri.R.string.listening_to,
                        curTrackTitle );
            }
            AudioItem item = audioService.getCurrentItem();
            if ( item != null )
            {
                if ( item.showsUri() )
                {
                    if ( shareMsg.length() > 0 )
                    {
                        shareMsg += " ";
                    }
                    shareMsg += item.getUri();
                }
            }
        }
        else if ( playlist != null )
        {
            if ( playlist.getCurrentIndex() != -1 )
            {
                shareMsg = describeItem( playlist.getCurrentItem() );
            }
        }
        if ( shareMsg.length() == 0 )
        {
            shareMsg = getString( com.fenvetor.missouri.R.string.listening_to, ActionBarHelper
                    .getThemeName(
                            this,
                            themeId ) );
        }
        Intent i = new Intent( Intent.ACTION_SEND );
        i.setType( "text/plain" );
        i.putExtra( Intent.EXTRA_TEXT, shareMsg );
        return i;
    }

    @Override
    protected void onDestroy()
    {
        // Cancels a running info task and drops the service and artwork references; unbinding
        // happens in onStop, not here.
        ActivityTracker.onDestroy( this );

        super.onDestroy();
        AudioService audioService = this.audioService;

        if ( metadataTask != null )
        {
            metadataTask.cancel( true );
            metadataTask = null;
        }
        pendingItem = null;
        this.audioService = null;

        if ( artView != null )
        {
            artView.setImageDrawable( null );
            artView.setBackgroundDrawable( null );
            artView = null;
        }
    }

    @Override
    protected void onListItemClick( final ListView l, final View v, final int position, final long id )
    {
        // Tapping a row plays that track; a negative index is ignored.
        int trackNumber = playlistOffset + position;
        if ( trackNumber >= 0 )
        {
            playTrack( trackNumber );
        }
        super.onListItemClick( l, v, position, id );
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        // Handles stop, refresh, share, the mode items and goto. Shuffle items, repeat items
        // without a playlist and unknown items fall through to ActionBarHelper and then to the
        // superclass, so they report handled only if one of those does.
        boolean synchronousResult = true;
        switch ( item.getItemId() )
        {
        case com.fenvetor.missouri.R.id.stop:
            if ( audioService != null )
            {
                Intent i = new Intent(
                        audioService.getStopAction(),
                        null,
                        Radio131485.this,
                        audioService
                                .getClass() );
                startService( i );
            }
            break;
        case com.fenvetor.missouri.R.id.refresh:
            // The list position is saved before expanding so updateList can restore it when the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            break;
        case com.fenvetor.missouri.R.id.share:
            startActivity( createShareIntent() );
            break;
        case com.fenvetor.missouri.R.id.shuffle_mode_on:
            setPlaylistMode( PlaylistMode.SHUFFLE, null );
            synchronousResult = false;
            break;
        case com.fenvetor.missouri.R.id.shuffle_mode_off:
            setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
            synchronousResult = false;
            break;
        case com.fenvetor.missouri.R.id.repeat_mode_off:
            // Repeat items act only with a playlist; the break inside the if leaves with the item
            // reported handled.
            if ( playlist != null )
            {
                setRepeatMode( RepeatMode.OFF,
                        null );
                break;
            }
            synchronousResult = false;
            break;
        case com.fenvetor.missouri.R.id.repeat_mode_single:
            if ( playlist != null )
            {
                setRepeatMode(
                        RepeatMode.ONE_TRACK,
                        null );
                break;
            }
            synchronousResult = false;
            break;
        case com.fenvetor.missouri.R.id.repeat_mode_all:
            if ( playlist != null )
            {
                setRepeatMode(
                        RepeatMode.ALL_TRACKS,
                        null );
                break;
            }
            synchronousResult = false;
            break;
        case com.fenvetor.missouri.R.id.goto_current_track:
            Toast.makeText( this,
                    com.fenvetor.missouri.R.string.no_current_track, Toast.LENGTH_LONG )
                    .show();
            break;
        default:
            synchronousResult = false;
            break;
        }

        if ( !synchronousResult )
        {
            synchronousResult = ActionBarHelper.handleOptionsItem( this, item );
            if ( !synchronousResult )
            {
                synchronousResult = super.onOptionsItemSelected( item );
            }
        }
        return synchronousResult;
    }

    @Override
    protected void onPause()
    {
        // Saves the list position every time the screen leaves the foreground.
        ActivityTracker.onPause( this );
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog( final int id, final Dialog dialog )
    {
        // For the info dialog, it fills each section from the stored fields and hides the heading,
        // line and text of each empty section, and a missing title shows track_has_no_title. For
        // the loading dialog, it starts fetching info for pendingItem. Live streams go through
        // MetadataFetchTask unless the path equals lastHtml, assets go through AssetInfoTask, and
        // other files go through FileInfoTask.
        super.onPrepareDialog( id, dialog );
        if ( id == TRACK_INFO_DIALOG_ID )
        {
            // Runs only while showingTrackInfo is set and the dialog view has been inflated.
            if ( showingTrackInfo && trackInfoDialogView != null )
            {
                TextView titleText = ( TextView ) trackInfoDialogView
                        .findViewById( com.fenvetor.missouri.R.id.title_text );
                if ( titleText != null )
                {
                    if ( trackInfoTitle != null
                            && trackInfoTitle.length() > 0 )
                    {
                        titleText.setText( trackInfoTitle );
                    }
                    else
                    {
                        titleText
                                .setText( getString( com.fenvetor.missouri.R.string.track_has_no_title ) );
                    }
                }
                View artistTitle = trackInfoDialogView
                        .findViewById( com.fenvetor.missouri.R.id.artist_heading );
                View artistUnderlineFill = trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.artist_line );
                TextView artistText = ( TextView ) trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.artist_text );
                if ( trackInfoArtist != null
                        && trackInfoArtist.length() > 0 )
                {
                    if ( artistTitle != null )
                    {
                        artistTitle.setVisibility( View.VISIBLE );
                    }
                    if ( artistUnderlineFill != null )
                    {
                        artistUnderlineFill.setVisibility( View.VISIBLE );
                    }
                    if ( artistText != null )
                    {
                        artistText.setText( trackInfoArtist );
                        artistText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( artistTitle != null )
                    {
                        artistTitle.setVisibility( View.GONE );
                    }
                    if ( artistUnderlineFill != null )
                    {
                        artistUnderlineFill.setVisibility( View.GONE );
                    }
                    if ( artistText != null )
                    {
                        artistText.setVisibility( View.GONE );
                    }
                }
                View albumTitle = trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.album_heading );
                View albumUnderlineFill = trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.album_line );
                TextView albumText = ( TextView ) trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.album_text );
                if ( trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0 )
                {
                    if ( albumTitle != null )
                    {
                        albumTitle.setVisibility( View.VISIBLE );
                    }
                    if ( albumUnderlineFill != null )
                    {
                        albumUnderlineFill
                                .setVisibility( View.VISIBLE );
                    }
                    if ( albumText != null )
                    {
                        albumText.setText( trackInfoAlbum );
                        albumText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( albumTitle != null )
                    {
                        albumTitle.setVisibility( View.GONE );
                    }
                    if ( albumUnderlineFill != null )
                    {
                        albumUnderlineFill.setVisibility( View.GONE );
                    }
                    if ( albumText != null )
                    {
                        albumText.setVisibility( View.GONE );
                    }
                }
                View yrTitle = trackInfoDialogView
                        .findViewById( com.fenvetor.missouri.R.id.year_heading );
                View yrUndlnFill = trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.year_line );
                TextView yearText = ( TextView ) trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.year_text );
                if ( trackInfoYear != null
                        && trackInfoYear.length() > 0 )
                {
                    if ( yrTitle != null )
                    {
                        yrTitle.setVisibility( View.VISIBLE );
                    }
                    if ( yrUndlnFill != null )
                    {
                        yrUndlnFill.setVisibility( View.VISIBLE );
                    }
                    if ( yearText != null )
                    {
                        yearText.setText( trackInfoYear );
                        yearText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( yrTitle != null )
                    {
                        yrTitle.setVisibility( View.GONE );
                    }
                    if ( yrUndlnFill != null )
                    {
                        yrUndlnFill.setVisibility( View.GONE );
                    }
                    if ( yearText != null )
                    {
                        yearText.setVisibility( View.GONE );
                    }
                }
                View scTitle = trackInfoDialogView
                        .findViewById( com.fenvetor.missouri.R.id.shoutcast_heading );
                View scUndlnFill = trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.shoutcast_line );
                TextView shoutcastText = ( TextView ) trackInfoDialogView
                        .findViewById( com.fenvetor.missouri.R.id.shoutcast_text );
                if ( trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0 )
                {
                    if ( scTitle != null )
                    {
                        scTitle.setVisibility( View.VISIBLE );
                    }
                    if ( scUndlnFill != null )
                    {
                        scUndlnFill.setVisibility( View.VISIBLE );
                    }
                    if ( shoutcastText != null )
                    {
                        shoutcastText.setText( trackInfoShoutcast );
                        shoutcastText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( scTitle != null )
                    {
                        scTitle.setVisibility( View.GONE );
                    }
                    if ( scUndlnFill != null )
                    {
                        scUndlnFill.setVisibility( View.GONE );
                    }
                    if ( shoutcastText != null )
                    {
                        shoutcastText.setVisibility( View.GONE );
                    }
                }
                View descTitle = trackInfoDialogView
                        .findViewById( com.fenvetor.missouri.R.id.description_heading );
                View descUndln = trackInfoDialogView.findViewById( com.fenvetor.missouri.R.id.description_line );
                TextView descText = ( TextView ) trackInfoDialogView
                        .findViewById( com.fenvetor.missouri.R.id.description_text );
                if ( trackInfoDescription != null
                        && trackInfoDescription
                                .length() > 0 )
                {
                    if ( descTitle != null )
                    {
                        descTitle.setVisibility( View.VISIBLE );
                    }
                    if ( descUndln != null )
                    {
                        descUndln.setVisibility( View.VISIBLE );
                    }
                    if ( descText != null )
                    {
                        descText.setText( trackInfoDescription );
                        descText.setVisibility( View.VISIBLE );
                        ScrollView sv = ( ScrollView ) trackInfoDialogView
                                .findViewById( com.fenvetor.missouri.R.id.scrollview );
                        if ( sv != null )
                        {
                            sv.post( new Radio131485ScrollRunnable(
                                    this,
                                    sv ) );
                        }
                    }
                }
                else
                {
                    if ( descTitle != null )
                    {
                        descTitle.setVisibility( View.GONE );
                    }
                    if ( descUndln != null )
                    {
                        descUndln.setVisibility( View.GONE );
                    }
                    if ( descText != null )
                    {
                        descText.setVisibility( View.GONE );
                    }
                }
            }
        }
        else if ( id == TRACK_INFO_LOADING_DIALOG_ID )
        {
            AudioItem selected = pendingItem;
            if ( selected != null )
            {
                if ( selected.getType().isLive() )
                {
                    String href = selected.getUri();
                    if ( isChangedHtml( href ) )
                    {
                        pendingItem = selected;
                        Radio131485TrackLoadCallback listener = new Radio131485TrackLoadCallback(
                                this,
                                selected
                                );
                        MetadataFetchTask fetchMetadataTask = new MetadataFetchTask( listener );
                        metadataTask = fetchMetadataTask;
                        fetchMetadataTask.execute( new String[] { selected.getUri() } );
                    }
                    else
                    {
                        // An unchanged live path skips the fetch task and posts empty metadata,
                        // which applyTrackMetadata treats as none.
                        postTrackInfo( selected, StreamMetadata.empty() );
                    }
                }
                else
                {
                    pendingItem = selected;
                    TrackInfoListener listener = new Radio131485TrackInfoListener(
                            this,
                            selected
                            );
                    if ( selected.isAsset() )
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask( listener );
                        metadataTask = assetInfoTask;
                        try
                        {
                            String fileName = selected.getUri();
                            // Asset paths are relative to the playlist folder, e.g. folder "music"
                            // and path "a.mp3" open "music/a.mp3". Until the playlist is loaded,
                            // the folder it is built with is used.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio131485/radio_playlist_515082_504518_131485";
                            if ( folder != null && !"".equals( folder ) )
                            {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(
                                    fileName );
                            assetInfoTask.execute( new AssetFileDescriptor[] { afd } );
                        }
                        catch ( IOException e )
                        {
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // Radio131485TrackInfoRunnable for the item is posted instead of
                            // waiting for a task.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if ( handler != null )
                            {
                                handler.post( new Radio131485TrackInfoRunnable(
                                        this,
                                        selected
                                        ) );
                            }
                        }
                    }
                    else
                    {
                        FileInfoTask fileInfoTask = new FileInfoTask( listener );
                        metadataTask = fileInfoTask;
                        fileInfoTask.execute( new String[] { selected.getUri() } );
                    }
                }
            }
            else
            {
                // With no pending item, a Radio131485ToastRunnable is posted instead of starting a
                // task.
                if ( handler != null )
                {
                    handler.post( new Radio131485ToastRunnable( this ) );
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu( final Menu menu )
    {
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    protected void onRestart()
    {
        // For expandable playlists, it reacts to the status the manager last recorded: EXPANDED
        // expands again and SAVED reloads with a one-day age. Any other status does nothing.
        super.onRestart();
        if ( playlistExpandable )
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio131485_PlaylistManager.readStatus( this );
            if ( status == PlaylistStatus.EXPANDED )
            {
                expandPlaylist();
            }
            else if ( status == PlaylistStatus.SAVED )
            {
                requestPlaylistLoad( DateUtils.DAY_IN_MILLIS );
            }
        }
    }

    @Override
    protected void onRestoreInstanceState( final Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
        listState = savedInstanceState.getParcelable( "listState" );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // State restored by onRestoreInstanceState is applied here, once the list exists, and then
        // cleared.
        if ( listState != null )
        {
            getListView().onRestoreInstanceState( listState );
            listState = null;
        }
        ActivityTracker.onResume( this );
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState( final Bundle outState )
    {
        // Saves the list state, the pending info item (only when set), the info dialog fields, the
        // refresh flags and the title under the keys onCreate reads back.
        super.onSaveInstanceState( outState );
        listState = getListView().onSaveInstanceState();
        outState.putParcelable( "listState", listState );

        if ( pendingItem != null )
        {
            outState.putParcelable( "GettingTrackInfo",
                    pendingItem );
        }
        outState.putString( "LastBad7Html", lastHtml );
        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        // The scroll offset is written only while the info dialog is showing; otherwise onCreate
        // reads back 0.
        if ( showingTrackInfo && trackInfoDialogView != null )
        {
            View sv = trackInfoDialogView
                    .findViewById( com.fenvetor.missouri.R.id.scrollview );
            if ( sv != null )
            {
                int scrollY = sv.getScrollY();
                trackInfoScrollY = scrollY;
                outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }
        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );
        outState.putBoolean( "StartProgressWhenActionReady", progressPending );
        outState.putBoolean( "NeedRefreshAction", needRefresh );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        outState.putString( "StatusText", statusText );
    }

    @Override
    protected void onStart()
    {
        // Binds the audio service once per start, registers the three receivers, looks up the seek
        // bar again and refreshes the display. Receivers are created only when null, so a second
        // start without a stop does not register them twice.
        super.onStart();
        ActivityTracker.onStart( this );
        ActionBarHelper.updateTheme(
                getSupportActionBar(), themeId );
        playerType = PodcastPreferences.getDefaultPlayMode( this );

        // bindRequested stays set until onStop, so a bind already issued by playTrack is not
        // repeated here; BIND_AUTO_CREATE creates the service if it is not running.
        if ( !bound && !bindRequested )
        {
            bindRequested = true;
            final Intent audio = new Intent(
                    "com.fenvetor.missouri.audio.action.START",
                    null,
                    Radio131485.this,
                    AudioService
                            .class );
            audio.putExtra( "com.fenvetor.missouri.extra.PLAYER_TYPE",
                    3 );
            bindService(
                    audio, audioConnection,
                    Context.BIND_AUTO_CREATE );
        }

        if ( audioServiceReceiver == null )
        {
            IntentFilter filt = new IntentFilter(
                    "com.fenvetor.missouri.broadcast.STATE_CHANGED" );
            filt.addAction( "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filt.addAction( "com.fenvetor.missouri.broadcast.POSITION_CHANGED" );
            filt.addAction( "com.fenvetor.missouri.broadcast.TRACK_CHANGED" );
            filt.addAction( "com.fenvetor.missouri.broadcast.ERROR" );
            filt.addCategory( Intent.CATEGORY_DEFAULT );
            audioServiceReceiver =
                    new AudioServiceReceiver(
                            this );
            if ( audioServiceReceiver != null )
            {
                registerReceiver( audioServiceReceiver, filt );
            }
        }
        if ( setRingtoneReceiver == null )
        {
            IntentFilter filt = new IntentFilter(
                    "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET" );
            filt.addAction( "com.fenvetor.missouri.SetRingtoneService.ERROR" );
            filt.addCategory( Intent.CATEGORY_DEFAULT );
            setRingtoneReceiver = new SetRingtoneReceiver( this );
            if ( setRingtoneReceiver != null )
            {
                registerReceiver( setRingtoneReceiver, filt );
            }
        }
        if ( playlistManagerReceiver == null )
        {
            IntentFilter filt = new IntentFilter(
                    "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            filt.addAction( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            filt.addAction( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            filt.addAction( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            filt.addAction( "com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.ERROR" );
            filt.addCategory( Intent.CATEGORY_DEFAULT );
            playlistManagerReceiver = new PlaylistManagerReceiver( this );
            if ( playlistManagerReceiver != null )
            {
                registerReceiver( playlistManagerReceiver, filt );
            }
        }

        // onStop nulled the seek bar, so it is looked up again before the display refresh uses it.
        seekBar = ( SeekBar ) findViewById( com.fenvetor.missouri.R.id.seekbar );
        updateTrackDisplay();
    }

    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving or expanding. It then
        // cancels the fetch task, unbinds, unregisters all receivers and hides the spinner, which
        // also clears progressPending, so the next menu does not show one.
        super.onStop();
        if ( playlistExpandable && !Radio131485_PlaylistManager.isSavingOrExpanding( this ) )
        {
            savePlaylist();
        }
        if ( fetchTask != null )
        {
            fetchTask.cancel(
                    true );
            fetchTask = null;
        }
        if ( bound )
        {
            // Unbinding also resets bindRequested, so the next onStart binds again.
            unbindService( audioConnection );
            bound = false;
            bindRequested = false;
        }

        if ( audioServiceReceiver != null )
        {
            unregisterReceiver( audioServiceReceiver );
            audioServiceReceiver = null;
        }
        if ( setRingtoneReceiver != null )
        {
            unregisterReceiver( setRingtoneReceiver );
            setRingtoneReceiver = null;
        }
        if ( playlistManagerReceiver != null )
        {
            unregisterReceiver( playlistManagerReceiver );
            playlistManagerReceiver = null;
        }
        // Cached views are dropped and looked up again after the next start; clearing titleView
        // also makes updateTrackDisplay rewrite the title.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop( this );
    }

    /**
     * Managed dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_FACTORY_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_LOADING_DIALOG_ID = 3;

    /**
     * Context menu group ids. An entry's group picks its action in onContextItemSelected, while
     * its item id carries the row position.
     */
    private static final int CONTEXT_MENU_RADIO_RINGTONE_GROUP = 1;
    private static final int CONTEXT_MENU_RADIO_NOTIFICATION_GROUP = 2;
    private static final int CONTEXT_MENU_RADIO_ALARM_GROUP = 3;
    private static final int CONTEXT_MENU_RADIO_SHARE_GROUP = 4;
    private static final int CONTEXT_MENU_RADIO_TRACK_INFO_GROUP = 6;
    private static final int CONTEXT_MENU_RADIO_CACHE_GROUP = 11;
    private static final int CONTEXT_MENU_RADIO_DOWNLOAD_GROUP = 12;
    private static final int CONTEXT_MENU_RADIO_CANCEL_DOWNLOAD_GROUP = 13;
    private static final int CONTEXT_MENU_RADIO_PLAY_GROUP = 14;
    private static final int CONTEXT_MENU_RADIO_START_GROUP = 15;
    private static final int CONTEXT_MENU_RADIO_PAUSE_GROUP = 16;
    private static final int CONTEXT_MENU_RADIO_STOP_GROUP = 17;
    private static final int CONTEXT_MENU_RADIO_RESET_POSITION_GROUP = 18;
    private static final int CONTEXT_MENU_STREAMING_REMOVE_TRACK_GROUP = 19;

}
