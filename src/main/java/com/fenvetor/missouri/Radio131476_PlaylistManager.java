/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome with a broadcast. A load reads a file
 * through PlaylistStore and keeps the result only if it is younger than a maximum age. An expand
 * adds tracks from four string-array resources to the current playlist through PlaylistExpander
 * and can then start a save. The resulting playlist is held in a static field shared by all
 * instances. Every status change goes into a field and into a private SharedPreferences file,
 * which the static is* helpers read back through any context. A CANCEL intent is handled in
 * onStartCommand on the main thread: it sets a flag for the worker, cancels the active store or
 * expander and stops the service.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio131476_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread by load and save and read from onStartCommand and onDestroy on
     * the main thread, hence volatile; it holds the latest store so a cancel can reach it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Holds the expander from the latest EXPAND, so a CANCEL or onDestroy can stop it, and a later
     * LOAD's cancellation check still sees its cancelled state.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * broadcastError and the PLAYLIST_NOT_LOADED extra read this field, so setStatus must run
     * before those broadcasts are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand; nothing in this class clears it, so it stays set for
     * the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Shared by every instance and by static callers; LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Radio131476_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio131476_PlaylistManager");
    }

    /**
     * Returns the stored playlist only when the load finished and its timestamp is within
     * maxAgeMillis of now. Otherwise it returns null, and the status is STALE, NOT_FOUND or
     * ERROR_LOADING, or is left unchanged when the store ended cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        // Assigned to the field before loading so a CANCEL on the main thread can mark this store
        // cancelled in the middle of the load.
        playlistStore = new PlaylistStore();

        if( playlistStore != null ) {
            // The clock is read before load(), so time spent loading does not count toward the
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
                    // A maxAgeMillis of zero or less turns the age check off. With the default of
                    // 86,400,000 ms, a file stamped 3,600,000 ms ago is FRESH and one stamped
                    // 90,000,000 ms ago is STALE. A timestamp later than now gives a negative age,
                    // which is also STALE.
                    if( (maxAgeMillis <= 0) || (ageMillis >= 0 && ageMillis <= maxAgeMillis) ) {
                        // Build playlist from the loaded data.
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException fnfex) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught
                // first; swapping the two handlers would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        // When the store reports cancelled, no status is set here,
        // LOADING remains, and null is returned.
        return loadedPlaylist;
    }

    /**
     * Reads the status last written by setStatus, or UNKNOWN if none was ever stored. Because the
     * value comes from storage, it is the last one written even when no instance is running. A
     * stored name that is not a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus( ContextWrapper context ) {
        PlaylistStatus prevStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = context.getSharedPreferences("com.fenvetor.missouri.Radio131476.PlaylistManager", MODE_PRIVATE);
        if( sharedPrefs != null ) {
            if( sharedPrefs.contains("STATUS") )
                prevStatus = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return prevStatus;
    }

    /**
     * A later EXPAND or SAVE works on whatever playlist is set here.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException leads to ERROR_SAVING and an
     * error broadcast, which carries the filename when it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so a CANCEL can reach the store during the save; onDestroy leaves
            // it alone while the status is SAVING.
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
                savedIntent.setAction("com.fenvetor.missouri.Radio131476.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                // Returning here skips the error path below, which every other way out of the if
                // reaches.
                return;

            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * The field is updated first, because broadcastError copies it into its intent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Persist current status so it can be read through readStatus().
        SharedPreferences sharedPrefs = getSharedPreferences("com.fenvetor.missouri.Radio131476.PlaylistManager", MODE_PRIVATE);
        if( sharedPrefs != null ) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if( sharedPrefsEditor != null ) {
                sharedPrefsEditor.putString("STATUS", status.name());
                // commit() writes synchronously before returning. Every caller of setStatus runs
                // inside onHandleIntent, so the write happens on the worker thread.
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * The current status name is always included; the filename and the playlist id are added only
     * when they are non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.fenvetor.missouri.Radio131476.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            errorIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            errorIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(errorIntent);
    }

    /**
     * These three helpers compare against the persisted status rather than the field, so any
     * Context can use them without an instance.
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
        // IntentService.onCreate starts the worker thread that runs onHandleIntent, so this call
        // must stay.
        super.onCreate();
    }

    /**
     * Runs on the worker thread, one queued intent at a time. A null intent, or an action that
     * matches no branch, does nothing.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        String action = null;
        Playlist playlist = null;

        if (workIntent != null) {
            action = workIntent.getAction();

            if( "com.fenvetor.missouri.Radio131476.PlaylistManager.action.LOAD".equals(action) ) {

                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                String filename = workIntent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                // The default age is 24 * 60 * 60 * 1000 = 86,400,000 ms; a value of zero or less
                // accepts any age.
                long maxAgeMillis = workIntent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);



                if( filename != null && !"".equals(filename)) {
                    // loadPlaylist replaces playlistStore, so the store checked below belongs to
                    // this load.
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Check if cancelled by caller between calls.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                                     (playlistExpander != null && playlistExpander.isCancelled())) {
                        // The expander test also catches an expander cancelled during an earlier
                        // EXPAND, because that field is only replaced by a new EXPAND.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.fenvetor.missouri.Radio131476.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The shared playlist is set before the broadcast, so a receiver calling
                        // getCurrentPlaylist sees the new one; the status stays FRESH.
                        currentPlaylist = playlist;

                        loadedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(loadedIntent);

                    } else {
                        // A null result with no cancel ends here. If the store ended failed,
                        // loadPlaylist set no status, so the extra then carries LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.fenvetor.missouri.Radio131476.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    }
                }
                else {
                    // A null or empty filename fails at once, and no file is opened.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if( "com.fenvetor.missouri.Radio131476.PlaylistManager.action.EXPAND".equals(action) ) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the shared playlist; with none set, it ends in
                // ERROR_EXPANDING, and the error broadcast has no filename or id.
                Playlist loadedPlaylist = currentPlaylist;
                if(loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.getId();

                    // All four array ids must be supplied: the default 0 names no resource, and
                    // Resources.getStringArray throws Resources.NotFoundException for an id it
                    // cannot find.
                    int fileResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeResId = workIntent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = workIntent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                    // A missing filename is null and passes the empty-string test, so the save can
                    // still be requested; savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename) ? false : workIntent.getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    String[] fileUrls, titleStrs, descriptionStrs, trackTypeStrs;

                    // Check if cancelled by caller between calls.
                    if (cancelled) {
                        // A CANCEL seen before expanding stops the request before any expander is
                        // built, and the method returns at once.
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
                        // Cancellation is checked before the result, so a playlist built while
                        // cancel() was in flight is not used, and the shared playlist is left as
                        // it was.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        // When saveAfterExpanding is set, the status then moves to SAVING and then
                        // SAVED or ERROR_SAVING, after PLAYLIST_EXPANDED has already been sent.
                        setStatus(PlaylistStatus.EXPANDED);

                        if( playlist != null ) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.fenvetor.missouri.Radio131476.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            expandedIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        if(saveAfterExpanding)
                            savePlaylist(playlist, filename);

                    } else {
                        // Reached when getResources() returned null or build() returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if( "com.fenvetor.missouri.Radio131476.PlaylistManager.action.SAVE".equals(action) ) {

                // SAVING is persisted even when savePlaylist then rejects a null playlist or
                // filename and moves the status straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, workIntent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));

            } else if( "com.fenvetor.missouri.Radio131476.PlaylistManager.action.CANCEL".equals(action) ) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Called on the main thread for each start request, before IntentService queues the intent. A
     * CANCEL therefore takes effect here while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if( intent != null ) {
            action = intent.getAction();

            if( "com.fenvetor.missouri.Radio131476.PlaylistManager.action.CANCEL".equals(action) ) {

                // The worker reads this flag at its cancellation checks. The store and the
                // expander are also told directly, so a task that is already running can stop.
                cancelled = true;

                // Cancel any running load, save or expand task.
                if(playlistStore != null) {
                    // This marks the store cancelled even while it is saving, unlike onDestroy.
                    playlistStore.state = TaskState.CANCELLED;
                }

                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stop self.
                stopSelf();

            }
        }

        // The CANCEL intent is still queued by IntentService; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A store that is pending or running is cancelled here unless the status is SAVING, so a
        // save in progress is allowed to go on.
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
