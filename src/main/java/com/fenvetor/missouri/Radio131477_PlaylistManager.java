/*
 * Handles playlist requests sent as intents, one after another on the IntentService worker thread,
 * and reports each result as a broadcast. LOAD reads a file with PlaylistStore and keeps the
 * playlist only when its timestamp is recent enough. EXPAND adds tracks from four string-array
 * resources to the shared playlist through PlaylistExpander and may then save it. SAVE writes the
 * shared playlist to a file. Each status is kept in a field and in a private SharedPreferences
 * file that the static helpers read. A CANCEL intent is handled in onStartCommand on the main
 * thread, where it flags the worker, cancels the active task and stops the service.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio131477_PlaylistManager extends IntentService {

    /**
     * Volatile because the worker thread assigns it during load and save while onStartCommand and
     * onDestroy read it on the main thread to cancel it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Holds the expander from the most recent EXPAND; cancel and destroy stop it through this
     * field, and a later LOAD also checks whether it was cancelled.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Read by broadcastError and by the PLAYLIST_NOT_LOADED branch, so each status must be set
     * before those intents are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL in onStartCommand sets this, and nothing here resets it, so it stays true for
     * the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Static, so every instance and every static caller share one playlist; a successful LOAD or
     * EXPAND replaces it.
     */
    private static Playlist currentPlaylist;


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Radio131477_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio131477_PlaylistManager");
    }

    /**
     * Returns the playlist only if the load completed and the stored timestamp is within
     * maxAgeMillis of now. Otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with the status left unchanged when the store ended cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        // Stored in the field before load() so a CANCEL on the main thread can mark it cancelled
        // while the load runs.
        playlistStore = new PlaylistStore();

        if( playlistStore != null ) {
            // The time is taken before load(), so the duration of the load is not counted in the
            // age.
            try {
                // Get current time in milliseconds.
                long timeNowMillis = System.currentTimeMillis();

                // Load playlist data from file.
                playlistStore.load(this, filename);

                // Skip if the load was cancelled.
                if (! (playlistStore.isCancelled() || playlistStore.isFailed()) ) {
                    // Calculate age of loaded playlist.
                    long ageMillis = timeNowMillis - playlistStore.timestamp;
                    // Zero or a negative maxAgeMillis accepts any age. With the 86,400,000 ms
                    // default, a 3,600,000 ms old file is FRESH and a 90,000,000 ms old one is
                    // STALE; a future timestamp gives a negative age and is STALE.
                    if( (maxAgeMillis <= 0) || (ageMillis >= 0 && ageMillis <= maxAgeMillis) ) {
                        // Build playlist from the loaded data.
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException fnfex) {
                // This handler must come before the IOException one, since FileNotFoundException
                // is its subclass; the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        // If the store is cancelled, status stays LOADING and the
        // result is null.
        return loadedPlaylist;
    }

    /**
     * Returns UNKNOWN until setStatus has stored a value. Otherwise it returns the last stored
     * status, even when no instance is running. A stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus( ContextWrapper context ) {
        PlaylistStatus prevStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = context.getSharedPreferences("com.fenvetor.missouri.Radio131477.PlaylistManager", MODE_PRIVATE);
        if( sharedPrefs != null ) {
            if( sharedPrefs.contains("STATUS") )
                prevStatus = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return prevStatus;
    }

    /**
     * EXPAND and SAVE act on whatever playlist is set here.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an
     * error broadcast, which includes the filename if it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // Placed in the field so a CANCEL can reach it during the save; onDestroy skips it
            // while the status is SAVING.
            playlistStore = new PlaylistStore(playlist);

            if (playlistStore == null)
                return;

            try {
                // Keeps the IOException handler reachable for the compiler.
                if (false)
                    throw (IOException) null;

                playlistStore.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent savedIntent = new Intent();
                savedIntent.setAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                // This return keeps the success path from reaching the ERROR_SAVING lines below.
                return;

            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * The field is set before the preferences, because broadcastError reads the field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Persist current status so it can be read through readStatus().
        SharedPreferences sharedPrefs = getSharedPreferences("com.fenvetor.missouri.Radio131477.PlaylistManager", MODE_PRIVATE);
        if( sharedPrefs != null ) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if( sharedPrefsEditor != null ) {
                sharedPrefsEditor.putString("STATUS", status.name());
                // commit() is synchronous; every call to setStatus comes from onHandleIntent, so
                // the write runs on the worker thread.
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * The status name is always sent; the filename and the playlist id appear only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            errorIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            errorIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(errorIntent);
    }

    /**
     * Each helper reads the persisted status, so any Context can query it without holding this
     * service.
     */
    static boolean isExpanding( ContextWrapper context ) {
        PlaylistStatus prevStatus = readStatus(context);
        return prevStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding( ContextWrapper context ) {
        PlaylistStatus prevStatus = readStatus(context);
        return prevStatus == PlaylistStatus.LOADING ||
               prevStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding( ContextWrapper context ) {
        PlaylistStatus prevStatus = readStatus(context);
        return prevStatus == PlaylistStatus.SAVING ||
               prevStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        // IntentService.onCreate creates the worker thread that onHandleIntent runs on.
        super.onCreate();
    }

    /**
     * Intents are handled one at a time in queue order on the worker thread; a null intent or an
     * unmatched action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        String action = null;
        Playlist playlist = null;

        if (workIntent != null) {
            action = workIntent.getAction();

            if( "com.fenvetor.missouri.Radio131477.PlaylistManager.action.LOAD".equals(action) ) {

                // LOADING is persisted at the start so status queries see it for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = workIntent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms; zero or less
                // disables the check.
                long maxAgeMillis = workIntent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);



                if( filename != null && !"".equals(filename)) {
                    // loadPlaylist puts a new store in playlistStore, so the check below looks at
                    // this load's store.
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Check if cancelled by caller between calls.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                                     (playlistExpander != null && playlistExpander.isCancelled())) {
                        // An expander cancelled during an earlier EXPAND also lands here, since
                        // that field changes only when a new EXPAND runs.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set before broadcasting so receivers can fetch it with
                        // getCurrentPlaylist; the status stays FRESH.
                        currentPlaylist = playlist;

                        loadedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(loadedIntent);

                    } else {
                        // If the store ended failed without a cancel, loadPlaylist set no status,
                        // and LOADING is what this extra carries.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // One of STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    }
                }
                else {
                    // A null or empty filename is rejected without reading anything.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if( "com.fenvetor.missouri.Radio131477.PlaylistManager.action.EXPAND".equals(action) ) {

                setStatus(PlaylistStatus.EXPANDING);

                // Uses the shared playlist; if none is set, ERROR_EXPANDING is broadcast with
                // neither a filename nor an id.
                Playlist loadedPlaylist = currentPlaylist;
                if(loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.getId();

                    // These ids default to 0, which names no resource, so Resources.getStringArray
                    // would throw Resources.NotFoundException if any of them is missing.
                    int fileResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = workIntent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                    // Only an empty filename turns saving off here; a null filename still lets the
                    // save run, and savePlaylist then sets ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename) ? false : workIntent.getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    String[] fileUrls, titleStrs, descriptionStrs, trackTypeStrs;

                    // Check if cancelled by caller between calls.
                    if (cancelled) {
                        // Returns before any expander is created when a CANCEL has already
                        // arrived.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                        return;

                    } else if (loadedPlaylist != null) {

                        // Get local resources.
                        Resources resources = getResources();

                        if (resources != null) {
                            // Use PlaylistExpander to perform heavy lifting behind expand.
                            playlistExpander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getName());

                            if (playlistExpander != null) {
                                // Load arrays (resources).
                                fileUrls = resources.getStringArray(fileResId);
                                titleStrs = resources.getStringArray(titleResId);
                                descriptionStrs = resources.getStringArray(descriptionResId);
                                trackTypeStrs = resources.getStringArray(trackTypeResId);

                                // Expand each track.
                                playlist = playlistExpander.setTracks(loadedPlaylist.getTracks()).
                                        addTracks(fileUrls, titleStrs, descriptionStrs, trackTypeStrs).build();
                            }
                        }
                    }

                    // Check if cancelled by caller between calls.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Checked before the result, so a cancelled expansion never replaces the
                        // shared playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        // With saveAfterExpanding set, the status then goes on to SAVING and SAVED
                        // or ERROR_SAVING, after the expanded broadcast has been sent.
                        setStatus(PlaylistStatus.EXPANDED);

                        if( playlist != null ) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.fenvetor.missouri.Radio131477.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            expandedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        if(saveAfterExpanding)
                            savePlaylist(playlist, filename);

                    } else {
                        // Reached when getResources() or build() returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if( "com.fenvetor.missouri.Radio131477.PlaylistManager.action.SAVE".equals(action) ) {

                // SAVING is stored even if savePlaylist then rejects its arguments and sets
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, workIntent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));

            } else if( "com.fenvetor.missouri.Radio131477.PlaylistManager.action.CANCEL".equals(action) ) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * The system calls this on the main thread before IntentService queues the intent, so a CANCEL
     * acts here even while the worker is still busy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if( intent != null ) {
            action = intent.getAction();

            if( "com.fenvetor.missouri.Radio131477.PlaylistManager.action.CANCEL".equals(action) ) {

                // The worker reads this flag at its checks, while the running store and expander
                // are cancelled directly.
                cancelled = true;

                // Cancel any running load, save or expand task.
                if(playlistStore != null) {
                    // Marks the store cancelled even while it is saving, unlike onDestroy.
                    playlistStore.state = TaskState.CANCELLED;
                }

                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stop self.
                stopSelf();

            }
        }

        // IntentService still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A store that is still pending or running is cancelled unless the status is SAVING, which
        // lets an ongoing save continue.
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning()))
            playlistStore.state = TaskState.CANCELLED;

        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }
}
