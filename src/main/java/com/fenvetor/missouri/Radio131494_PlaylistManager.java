/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by broadcast. LOAD reads a file through PlaylistStore and accepts it only
 * if its timestamp is within the requested age. EXPAND appends tracks from four string-array
 * resources to the current playlist through PlaylistExpander and can then save it, while SAVE
 * writes the current playlist. The result is kept in a static field shared across the process, and
 * each setStatus call also persists the status so other components can query it. CANCEL is handled
 * on the main thread in onStartCommand.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p/>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio131494_PlaylistManager extends IntentService {

    /**
     * Actions matched by onHandleIntent; CANCEL is instead acted on in onStartCommand before it
     * reaches the worker queue. Each string carries this class's own prefix, so only intents built
     * with these constants match.
     */
    public final static String ACTION_LOAD = "com.fenvetor.missouri.Radio131494.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.fenvetor.missouri.Radio131494.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.fenvetor.missouri.Radio131494.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.fenvetor.missouri.Radio131494.PlaylistManager.action.CANCEL";

    /**
     * All are sent with CATEGORY_DEFAULT; LOADED and SAVED carry EXTRA_FILENAME, EXPANDED carries
     * EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR carry EXTRA_STATUS with the status name at send
     * time.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.fenvetor.missouri.Radio131494.PlaylistManager.broadcast.ERROR";

    /**
     * The private preferences file and the single key under which setStatus stores the status enum
     * name and readStatus reads it back.
     */
    private static final String SHARED_PREFS_ID = "com.fenvetor.missouri.Radio131494.PlaylistManager";
    private static final String SHARED_PREFS_STUB = "STATUS";

    /**
     * Unlike the actions and preferences name, these extra keys have no per-class part.
     */
    public static final String EXTRA_FILENAME = "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.fenvetor.missouri.PlaylistManager.extra.STATUS";

    /**
     * Static, so it outlives each service instance and is shared with any caller of
     * getCurrentPlaylist; it changes only after a successful load or expand, or through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned only through setStatus; the initial UNKNOWN is not persisted, so readStatus returns
     * the value from an earlier run until the first setStatus call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These volatile fields are written on the main thread by onStartCommand and onDestroy and
     * read on the worker thread by onHandleIntent. cancelled is only ever set to true, so after a
     * CANCEL every later LOAD or EXPAND on this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and each save, so it always refers to the most recent store, which the
     * cancel paths act on.
     */
    private volatile PlaylistStore storage;
    /**
     * Kept after an expand finishes, so a later LOAD on the same instance also treats a cancelled
     * expander as a cancelled load.
     */
    private volatile PlaylistExpander expander;

    public Radio131494_PlaylistManager() {
        // The name labels the worker thread that runs onHandleIntent.
        super("Radio131494_PlaylistManager");
    }

    /**
     * Getters
     */
    static Playlist getCurrentPlaylist() {
        // Null until a load or expand succeeds, or setCurrentPlaylist is called, in this process.
        return currentPlaylist;
    }

    /**
     * Works from any ContextWrapper because the preferences file belongs to the app, not to a
     * service instance. Returns UNKNOWN when the key was never written; a stored name matching no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // The status is read back from shared preferences.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFS_ID, MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(SHARED_PREFS_STUB)) {
                String statusName = sharedPreferences.getString(SHARED_PREFS_STUB, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * Setters
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets callers install a playlist that a later EXPAND or SAVE will use, without a LOAD.
        currentPlaylist = playlist;
    }

    /*
    This function takes a filename and builds a PlaylistStore instance, from which it loads files into a Playlist instance.
    The Playlist instance is returned from the function.
     */
    private Playlist loadPlaylist(String file, long maxAgeMillisecs) {
        // Returns null unless the status ends up FRESH. If the store reports cancelled, the status
        // stays at whatever the caller set, which is LOADING from onHandleIntent.
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The time is taken before the blocking load, so age is measured from the request
                // start. Example: with the default maximum of 86,400,000 ms and a timestamp two
                // hours old, the age is 7,200,000 ms, giving FRESH; a timestamp later than now
                // gives a negative age and STALE.
                long now = System.currentTimeMillis();
                storage.load(this, file);        // This blocks the entire intent service
                // A store that reports failed without throwing also skips both branches, returning
                // null with the status unchanged.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long ageInMillisecs = now - storage.timestamp;
                    // A maximum of zero or less turns the age test off, so any loaded playlist is
                    // accepted.
                    if (maxAgeMillisecs <= 0 || (ageInMillisecs >= 0 && ageInMillisecs <= maxAgeMillisecs)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else { // too stale to use
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from ERROR_LOADING for other read
                // errors; this catch must stay ahead of the IOException one because
                // FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist, as with SAVE before any load, or a null or empty filename goes straight to
     * ERROR_SAVING. SAVING is set before the store is replaced because onDestroy leaves the store
     * alone while the status is SAVING, so a write in progress is not marked cancelled.
     */
    private void savePlaylist(Playlist playlist, String file) {
        if (playlist != null && file != null && !"".equals(file)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);

            if (storage != null) {
                try {
                    storage.save(this, file);    // This blocks the entire intent service
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast "saved" intent
                    Intent saved = new Intent();
                    saved.setAction(BROADCAST_PLAYLIST_SAVED);
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra(EXTRA_FILENAME, file);
                    sendBroadcast(saved);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // Broadcast
                    broadcastError(file, null);

                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcastError adds only non-null extras, so a null filename leaves EXTRA_FILENAME
            // out.
            broadcastError(file, null);
        }

    }

    /**
     * The field is updated first because broadcastError reads it. commit() writes synchronously on
     * the worker thread, so readStatus elsewhere sees the new value once this returns; its boolean
     * result is not checked.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Also persist the status in shared preferences.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_ID, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(SHARED_PREFS_STUB, status.name());
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is taken from the status field, so each caller sets the failure status before
     * calling this; file and playlist id are added only when non-null.
     */
    private void broadcastError(String file, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (file != null) {
            errorIntent.putExtra(EXTRA_FILENAME, file);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * These helpers read the persisted status, so they report the last value written, not whether
     * a worker is running right now.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store whose status is SAVING is left to finish its write; a pending or running load is
        // stopped by setting its state directly.
        if (status != PlaylistStatus.SAVING
                && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;

        }

        // A finished expander is left as it is; only a pending or running one is cancelled.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch first sets an in-progress status that the static helpers can see, then ends
        // in a broadcast of the outcome; an EXPAND that saves sends a second one for the save. Any
        // other action, including a CANCEL passed through by onStartCommand, matches no branch and
        // does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String file = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if (file != null && !"".equals(file)) {
                    Playlist oldPlaylist = loadPlaylist(file, maxAgeInMillisecs);
                    // Three cancellation sources are checked: the CANCEL flag, the store used by
                    // this load, and an expander left from an earlier EXPAND on this instance.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (oldPlaylist != null) {
                            if (oldPlaylist != null) {

                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so a receiver calling
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = oldPlaylist;
                                loadedIntent.putExtra(EXTRA_FILENAME, file);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, file);
                            sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        // A cancel overrides whatever loadPlaylist set, even FRESH, and the loaded
                        // playlist is dropped.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(file, null);

                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(file, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on the playlist in the static field, so a LOAD or setCurrentPlaylist must
                // come first; without one the result is ERROR_EXPANDING with neither file nor id
                // in the broadcast.
                Playlist oldPlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                if (oldPlaylist != null) {
                    final String playlistId = oldPlaylist.getId();
                    // Missing extras default to 0; Resources.getStringArray throws
                    // Resources.NotFoundException for an id that names no string array, 0
                    // included.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String file = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename with the save flag set still
                    // gives saveAfter true, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfter = !"".equals(file) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This check runs before any expander exists, so a cancel received earlier
                    // ends the request here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else if (oldPlaylist != null) { // already checked above
                        // Existing tracks are copied over first.
                        // The tracks from the resource arrays are added after them.
                        Resources resources = getResources();
                        if (resources != null) {

                            // The field is assigned before building so onStartCommand or onDestroy
                            // can cancel it while the build runs.
                            expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
                            if (expander != null) {
                                // Populate tracks from resource arrays
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Expand!
                                newPlaylist = expander
                                        .setTracks(oldPlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();   // Create Playlist instance

                            }
                        }
                    }

                    // Cancellation takes priority over a built playlist: newPlaylist is discarded
                    // and currentPlaylist stays as it was.
                    if (expander != null && expander.isCancelled()) { // it was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast that playlist has been expanded
                        if (newPlaylist != null) {

                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers reading getCurrentPlaylist see
                            // the expanded playlist.
                            currentPlaylist = newPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // If the Intent requests that the expanded playlist be saved, save it!
                        if (saveAfter) {
                            // The save runs on the same worker thread after EXPANDED is broadcast,
                            // so the persisted status moves on to SAVING and then SAVED or
                            // ERROR_SAVING.
                            savePlaylist(newPlaylist, file);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; a null currentPlaylist ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so a CANCEL is acted on while onHandleIntent is still blocked
        // in a load, expand or save.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf ends the service, which leads to onDestroy; the cancel intent is still
            // handed to super.onStartCommand, which queues it for onHandleIntent, where no branch
            // handles it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
