package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages the loading, expanding and saving of playlists, and the caching of
 * the current playlist, in a background {@link IntentService}.
 */
public class Radio131487_PlaylistManager extends IntentService
{

    /**
     * The current playlist that has been loaded or expanded, cached for reuse
     * by other classes running in the same process.
     */
    private static Playlist currentPlaylist = null;

    /**
     * A reference to the {@link PlaylistStore} instance of the latest storage
     * or loading operation.
     * 
     * This is volatile because it is read in {@link #onDestroy()} and
     * {@link #onStartCommand(Intent, int, int)}.
     * 
     * @see #onDestroy()
     */
    private volatile PlaylistStore playlistStore;

    /**
     * A reference to the {@link PlaylistExpander} instance of the latest
     * expansion.
     * 
     * This is volatile because it is read in {@link #onDestroy()} and
     * {@link #onStartCommand(Intent, int, int)}.
     * 
     * @see #onDestroy()
     */
    private volatile PlaylistExpander playlistExpander;

    /**
     * A flag that indicates if cancellation of all tasks is requested.
     */
    private volatile boolean cancelRequested;

    /**
     * The status of this service. It is also saved to the shared preferences
     * so that clients can read it.
     * 
     * @see #onDestroy()
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Default constructor.
     */
    public Radio131487_PlaylistManager()
    {
        // The name given here is used for the single worker thread on which onHandleIntent handles
        // requests one at a time, in arrival order.
        super("Radio131487_PlaylistManager");
    }

    /**
     * @return the currentPlaylist
     */
    /* package */static Playlist getCurrentPlaylist()
    {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called. The value is
        // shared by every instance of this service in the process.
        return currentPlaylist;
    }

    /**
     * Loads a {@link Playlist} from the given playlist file and checks if the
     * file is stale.
     * 
     * @param filename A {@link String} containing name of the playlist data
     *        file to be loaded.
     * 
     * @param maxAgeMillis The maximum age in milliseconds that the stored
     *        playlist may have. If zero or a negative value is given, the age
     *        check is skipped.
     * 
     * @return The {@link Playlist} object that has been loaded, or null, if the
     *         object could not be loaded from file or is stale.
     */
    private Playlist loadPlaylist(final java.lang.String filename, final long maxAgeMillis)
    {
        Playlist  playlist  = null;

        // The store is put in the field before loading starts. A CANCEL arriving in onStartCommand
        // on the main thread can then mark this same store cancelled while the worker thread is
        // still inside load.
        playlistStore = new PlaylistStore();
        if (null != playlistStore)
        {
            // A missing file is reported as NOT_FOUND and any other IOException as ERROR_LOADING.
            // The FileNotFoundException handler has to come first because that class is a subclass
            // of IOException.
            try
            {
                // The clock is read before loading, so the time spent reading the file does not
                // count towards the age.
                long currentMillis = System.currentTimeMillis();

                playlistStore.load(this, filename);

                // No status is saved on this path, so the LOADING status set by the caller stays
                // in place. The caller detects cancellation by asking the store again.
                if (playlistStore.isCancelled() || playlistStore.isFailed())
                {
                    // the load was cancelled
                    return null;
                }
                else
                {
                    // For example, a stored timestamp of 1,000,000 read at 87,400,001 gives an age
                    // of 86,400,001 ms. That is one more than the default limit, so the file
                    // counts as stale.
                    long ageMillis = currentMillis -
                            playlistStore.timestamp;
                    // With a positive limit, a negative age (a timestamp later than the clock) is
                    // also treated as stale. A limit of zero or below accepts any age.
                    if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis))
                    {
                        // The result stays null
                        saveStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // Get the playlist read from the file
                        playlist = playlistStore.getPlaylist(this);

                        saveStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fne)
            {
                // The result stays null
                saveStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();

                // The result stays null
                saveStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Non-null only when the file was read, was neither cancelled nor failed, and passed the
        // age check.
        return playlist;
    }

    /**
     * Reads the status of this service from the shared preferences.
     * 
     * @param context The {@link ContextWrapper} used to obtain the
     *        {@link SharedPreferences}.
     * 
     * @return The {@link PlaylistStatus} of this service as loaded from the
     *         shared preferences file, or {@link PlaylistStatus#UNKNOWN} if
     *         the shared preferences file or the status value in it are not
     *         available.
     */
    static PlaylistStatus loadStatus(
            ContextWrapper context)
    {
        // saveStatus writes status names with name(), and they are read back here with valueOf.
        // Renaming a PlaylistStatus constant therefore breaks reading a value saved under the old
        // name.
        PlaylistStatus status   = PlaylistStatus.UNKNOWN;
        // This preferences file name and the "STATUS" key must match the ones in saveStatus, or
        // clients will only ever see UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.fenvetor.missouri.Radio131487.PlaylistManager",
                                        Context.MODE_PRIVATE);
        if (null != prefs)
        {
            if (prefs.contains("STATUS"))
            {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Sets the current playlist, cached for reuse by other classes running in
     * the same process.
     * 
     * @param uncachedPlaylist The {@link Playlist} instance to be cached.
     * 
     */
    static void setCurrentPlaylist(
            final Playlist uncachedPlaylist)
    {
        currentPlaylist = uncachedPlaylist;
    }

    /**
     * Saves the playlist to the given file and broadcasts the result.
     * 
     * @param unexpandedPlaylist A {@link Playlist} to be saved.
     * 
     * @param filename The name of the file to save to.
     */
    private void savePlaylist(final Playlist unexpandedPlaylist,
            final String filename)
    {
        // A null playlist, or a null or empty file name, is rejected before any store is created.
        // The error broadcast carries the file name only when it is not null.
        if (null == unexpandedPlaylist ||
                filename == null || "".equals(filename))
        {
            saveStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
        else
        {
            // SAVING must be stored before the store starts, so that onDestroy leaves a running
            // save alone.
            saveStatus(PlaylistStatus.SAVING);

            // Put in the field before saving, so a CANCEL reaching onStartCommand can still mark
            // it cancelled. Unlike onDestroy, that path does not check for SAVING.
            playlistStore =
                new PlaylistStore(unexpandedPlaylist);
            if (null != playlistStore)
            {
                try
                {
                    playlistStore.save(this, filename);

                    // SAVED and the PLAYLIST_SAVED broadcast happen only when save returned
                    // without throwing.
                    saveStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                                                        filename);
                    sendBroadcast(intent);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();

                    saveStatus(PlaylistStatus.ERROR_SAVING);

                    broadcastError(filename, null);

                }
            }
        }
    }

    /**
     * Save the given status to SharedPreferences as a String so that the status
     * is shared with clients.
     * 
     * @param newStatus A {@link PlaylistStatus} instance of the new status, to
     *        be encoded to a {@link String} and saved to shared preferences.
     */
    private void saveStatus(PlaylistStatus newStatus)
    {
        // Set the new status
        status = newStatus;

        // Save the new status
        SharedPreferences prefs =
                getSharedPreferences("com.fenvetor.missouri.Radio131487.PlaylistManager", MODE_PRIVATE);
        if (null != prefs)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (null != prefsEditor)
            {
                prefsEditor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows. A client calling loadStatus on receipt therefore reads the current
                // value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcast the current status and, where given, the file and the
     * playlist id that the error concerns.
     * 
     * @param playlistFile
     * 
     * @param playlistId
     */
    private void broadcastError(
            String playlistFile,
            String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers must call saveStatus before this. Every
        // caller here does.
        intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
        if (playlistFile != null)
        {
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", playlistFile);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // While a save is running the store is not cancelled, so the service stopping after its
        // last request does not interrupt a write. The expander below is cancelled whatever the
        // status.
        if (status != PlaylistStatus.SAVING)
        {
            if (playlistStore
                != null)
            {
                if (playlistStore.isPending() || playlistStore.isRunning())
                {
                    // Cancel the playlist storer
                    playlistStore.state =
                            TaskState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null)
        {
            if (playlistExpander.isPending() || playlistExpander.isRunning())
            {
                // Cancel the playlist expander
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.fenvetor.missouri.Radio131487.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is saved before the extras are checked, so isLoadingOrExpanding reports
                // true from the moment this request is picked up.
                saveStatus(PlaylistStatus.LOADING);

                // The default age limit of 86,400,000 ms is 24 × 60 × 60 × 1000. An extra of zero
                // or below turns the age check off.
                final String filename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAgeMillis = intent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename))
                {
                    saveStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                }
                else
                {
                    final Playlist newPlaylist =
                        loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after the load returns, because CANCEL is flagged
                    // from the main thread while the load runs. cancelRequested is never reset in
                    // this instance, and an expander cancelled during an earlier EXPAND also leads
                    // here.
                    if (cancelRequested ||
                        (playlistStore != null &&
                                                playlistStore.isCancelled())
                                || (playlistExpander != null &&
                                                    playlistExpander.isCancelled()))
                    {
                        saveStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                    else if (newPlaylist != null)
                    {
                        if (newPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                            .setAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);

                            // The cache is set before sending, so a receiver calling
                            // getCurrentPlaylist sees the new playlist. The saved status stays
                            // FRESH from loadPlaylist.
                            currentPlaylist = newPlaylist;

                            broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                                    filename);

                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Reached when nothing was loaded and nothing was cancelled. The status
                        // extra is STALE, NOT_FOUND or ERROR_LOADING.
                        Intent intentObj = new Intent();
                        intentObj.setAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentObj.addCategory(Intent.CATEGORY_DEFAULT);

                        intentObj.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
                        intentObj.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(intentObj);
                    }
                }
            }
            else if ("com.fenvetor.missouri.Radio131487.PlaylistManager.action.EXPAND"
                                    .equals(action))
            {
                saveStatus(PlaylistStatus.EXPANDING);

                // New (unexpanded) playlist to be taken from the current
                // playlist
                final Playlist unexpandedPlaylist = currentPlaylist;

                // Expansion always starts from the cached playlist, so a LOAD or
                // setCurrentPlaylist must come first. Without one, the request ends as
                // ERROR_EXPANDING with neither a file name nor an id.
                if (null == unexpandedPlaylist)
                {
                    saveStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
                else
                {
                    final String newPlaylistId =
                            unexpandedPlaylist.getId();
                    // Each resource id defaults to 0 when its extra is missing. getStringArray
                    // then throws Resources.NotFoundException, which nothing here catches.
                    final int descriptionsResId =
                        intent.getIntExtra(
                            "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int titlesResId =
                        intent.getIntExtra(
                            "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int trackTypesResId =
                        intent.getIntExtra(
                            "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final int filesResId =
                        intent.getIntExtra(
                            "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    final String filename =
                        intent.getStringExtra(
                            "com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so an absent file name still allows saving, and
                    // savePlaylist then fails it as ERROR_SAVING. Only an empty name turns saving
                    // off.
                    final boolean saveAfterExpanding =
                        !"".equals(filename) && intent.
                        getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    final Playlist newExpandedPlaylist;

                    // A CANCEL received before this point skips building the expander entirely.
                    if (cancelRequested)
                    {
                        saveStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null,
                                unexpandedPlaylist.getId());

                        return;
                    }
                    else
                    {
                        if (unexpandedPlaylist != null)
                        {
                            Resources resources =
                                    getResources();
                            if (resources != null)
                            {
                                // Put in the field before expand runs, so a CANCEL from
                                // onStartCommand or onDestroy can reach the expander
                                // mid-expansion.
                                playlistExpander =
                                    new PlaylistExpander(
                                            unexpandedPlaylist.getId(),
                                            unexpandedPlaylist.getName());

                                if (playlistExpander != null)
                                {
                                    // The arrays are read in this order but passed to addTracks as
                                    // files, titles, descriptions, track types. That order must
                                    // match the addTracks parameters.
                                    String[] descriptions =
                                        resources
                                                .getStringArray(
                                                        descriptionsResId);
                                    String[] titles =
                                        resources
                                            .getStringArray(
                                                    titlesResId);
                                    String[] trackTypes =
                                        resources
                                            .getStringArray(
                                                    trackTypesResId);
                                    String[] sourceFiles =
                                        resources
                                            .getStringArray(
                                                    filesResId);

                                    newExpandedPlaylist =
                                        playlistExpander
                                        .setTracks(unexpandedPlaylist
                                                .getTracks())
                                        .addTracks(sourceFiles,
                                            titles,
                                            descriptions,
                                            trackTypes)
                                        .build();
                                }
                                else
                                {
                                    newExpandedPlaylist = null;
                                }
                            }
                            else
                            {
                                newExpandedPlaylist = null;
                            }
                        }
                        else
                        {
                            newExpandedPlaylist = null;
                        }
                    }
                    // A cancelled expander takes priority over a non-null result: the cache is not
                    // replaced and no EXPANDED status or broadcast is sent.
                    if (playlistExpander != null &&
                            playlistExpander.isCancelled())
                    {
                        saveStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, newPlaylistId);
                    }
                    else if (newExpandedPlaylist != null)
                    {
                        saveStatus(PlaylistStatus.EXPANDED);
                
                        if (newExpandedPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.fenvetor.missouri.Radio131487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = newExpandedPlaylist;

                            broadcastIntent
                                    .putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID",
                                            newExpandedPlaylist
                                            .getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs on this same worker thread after the EXPANDED broadcast.
                        // The status moves on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(newExpandedPlaylist,
                                filename);
                        }
                    }
                    else
                    {
                        saveStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, newPlaylistId);
                    }
                }
            }
            else if ("com.fenvetor.missouri.Radio131487.PlaylistManager.action.SAVE".equals(action))
            {
                // The playlist saved is whatever is cached when this request runs, including the
                // result of any LOAD or EXPAND queued before it.
                saveStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent
                        .getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.fenvetor.missouri.Radio131487.PlaylistManager.action.CANCEL"
                                    .equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // the worker thread is still busy. The fields it touches are volatile for that reason.
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.fenvetor.missouri.Radio131487.PlaylistManager.action.CANCEL"
                    .equals(action))
            {
                // Cancel all current tasks
                cancelRequested = true;

                // Cancel the playlist storer
                if (playlistStore != null)
                {
                    // The store is cancelled by setting its state directly, even while a save is
                    // running.
                    playlistStore.state =
                            TaskState.CANCELLED;
                }

                // Cancel the playlist expander
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                // Stop the service
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on and queued. When CANCEL reaches
        // onHandleIntent, nothing further happens.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Checks if the saved status of this service is expanding.
     * 
     * @param context
     * 
     * @return <code>true</code> if the status is
     *         {@link PlaylistStatus#EXPANDING}, <code>false</code> otherwise.
     */
    static boolean isExpanding(
            ContextWrapper context)
    {
        // The status comes from the preferences file, so it can be read without the service
        // running. A status saved before the process ended is still reported.
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the saved status of this service is loading or expanding.
     * 
     * @param context
     * 
     * @return <code>true</code> if the status is
     *         {@link PlaylistStatus#LOADING} or
     *         {@link PlaylistStatus#EXPANDING}, <code>false</code> otherwise.
     */
    static boolean isLoadingOrExpanding(
            ContextWrapper context)
    {
        // The file is read once, so both comparisons use the same value.
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the saved status of this service is saving or expanding.
     * 
     * @param context
     * 
     * @return <code>true</code> if the status is
     *         {@link PlaylistStatus#SAVING} or
     *         {@link PlaylistStatus#EXPANDING}, <code>false</code> otherwise.
     */
    static boolean isSavingOrExpanding(
            ContextWrapper context)
    {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }
}
