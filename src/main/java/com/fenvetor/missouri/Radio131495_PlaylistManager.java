/*
 * Runs playlist load, expand and save requests in sequence on an IntentService worker thread,
 * reporting each result by broadcast. It behaves like Radio131494_PlaylistManager but has its own
 * action strings, preferences file and static playlist, so the two classes keep separate state
 * while sharing the same extra keys. LOAD accepts a stored playlist only within a maximum age,
 * EXPAND appends resource-array tracks to the current playlist and may save it, and SAVE writes
 * it. Every setStatus call persists the status for readStatus, and CANCEL is handled on the main
 * thread in onStartCommand.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio131495_PlaylistManager extends IntentService {
    /**
     * Matched in onHandleIntent, except CANCEL, which onStartCommand handles before queuing. The
     * class-specific prefix keeps these apart from other managers' actions.
     */
    public final static String ACTION_LOAD = "com.fenvetor.missouri.Radio131495.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.fenvetor.missouri.Radio131495.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.fenvetor.missouri.Radio131495.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.fenvetor.missouri.Radio131495.PlaylistManager.action.CANCEL";

    /**
     * Sent with CATEGORY_DEFAULT; LOADED and SAVED include EXTRA_FILENAME, EXPANDED includes
     * EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR include EXTRA_STATUS as the status name when
     * sent.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.fenvetor.missouri.Radio131495.PlaylistManager.broadcast.ERROR";

    /**
     * Private preferences file and the one key holding the status enum name, written by setStatus
     * and read by readStatus.
     */
    private static final String SHARED_PREFS_ID = "com.fenvetor.missouri.Radio131495.PlaylistManager";
    private static final String SHARED_PREFS_STUB = "STATUS";

    /**
     * These keys have no per-class part, unlike the action strings and preferences name.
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
     * Static, so it survives service instances and is shared with every caller of
     * getCurrentPlaylist; only a successful load or expand, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Changed only in setStatus; the starting UNKNOWN is never persisted, so readStatus keeps
     * returning the previous run's value until setStatus is first called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The main thread writes these in onStartCommand and onDestroy while the worker thread reads
     * them in onHandleIntent, hence volatile. cancelled is never cleared, so every LOAD or EXPAND
     * after a CANCEL on this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Each load and save assigns a new store here, so it is always the latest one, which the
     * cancel paths act on.
     */
    private volatile PlaylistStore storage;
    /**
     * Remains set after an expand, so a later LOAD on this instance counts a cancelled expander as
     * a cancelled load.
     */
    private volatile PlaylistExpander expander;

    public Radio131495_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Radio131495_PlaylistManager");
    }

    /**
     * Getters
     */
    static Playlist getCurrentPlaylist() {
        // Null until a load or expand succeeds, or setCurrentPlaylist is called, in this process.
        return currentPlaylist;
    }

    /**
     * Any ContextWrapper works because the preferences file is app-wide. With the key absent the
     * result is UNKNOWN; a stored name matching no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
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
        // Installs a playlist for a later EXPAND or SAVE without a LOAD.
        currentPlaylist = playlist;
    }

    /*
    This function takes a filename and builds a PlaylistStore instance, from which it loads files into a Playlist instance.
    The Playlist instance is returned from the function.
     */
    private Playlist loadPlaylist(String file, long maxAgeMillisecs) {
        // The result is non-null only when the status becomes FRESH. A store that ends cancelled
        // leaves the status as LOADING.
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Taken before the blocking load, so age counts from the request start. Example:
                // maximum 86,400,000 ms, timestamp two hours old, so the age is 7,200,000 ms and
                // the result is FRESH; a future timestamp gives a negative age and STALE.
                long now = System.currentTimeMillis();
                storage.load(this, file);        // This blocks the entire intent service
                // A failed store that did not throw skips both branches too, returning null and
                // keeping the current status.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long ageInMillisecs = now - storage.timestamp;
                    // Zero or a negative maximum disables the age test, accepting any loaded
                    // playlist.
                    if (maxAgeMillisecs <= 0 || (ageInMillisecs >= 0 && ageInMillisecs <= maxAgeMillisecs)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else { // too stale to use
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file reports NOT_FOUND, kept apart from ERROR_LOADING for other read
                // errors; this catch has to precede the IOException one since
                // FileNotFoundException extends it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist, as with SAVE before any load, or a null or empty filename gives
     * ERROR_SAVING at once. SAVING is set before the new store is assigned, because onDestroy
     * skips cancelling while the status is SAVING, leaving a running write alone.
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
            // A null filename is left out of the error broadcast, since broadcastError adds only
            // non-null extras.
            broadcastError(file, null);
        }

    }

    /**
     * The field is set first because broadcastError reads it. commit() writes synchronously on the
     * worker thread, so other readers see the value once this returns; its boolean result is
     * ignored.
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
     * EXTRA_STATUS comes from the status field, so callers set the failure status before calling;
     * file and playlist id are included only when non-null.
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
     * These read the persisted value, so they show the last status written rather than whether
     * work is running now.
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
        // A store is left running while the status is SAVING so its write can complete; a pending
        // or running load is stopped by setting its state directly.
        if (status != PlaylistStatus.SAVING
                && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;

        }

        // Only a pending or running expander is cancelled; a finished one is left untouched.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch sets an in-progress status visible to the static helpers, then ends with an
        // outcome broadcast, plus a second one when an EXPAND also saves. Other actions, including
        // CANCEL passed on by onStartCommand, match nothing and are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String file = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
                // Without a usable filename nothing is loaded and the result is ERROR_LOADING.
                if (file != null && !"".equals(file)) {
                    Playlist oldPlaylist = loadPlaylist(file, maxAgeInMillisecs);
                    // Cancellation is taken from the CANCEL flag, this load's store, or an
                    // expander left by an earlier EXPAND on this instance.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (oldPlaylist != null) {
                            if (oldPlaylist != null) {

                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before broadcasting so a receiver calling
                                // getCurrentPlaylist sees this playlist.
                                currentPlaylist = oldPlaylist;
                                loadedIntent.putExtra(EXTRA_FILENAME, file);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is STALE, NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, file);
                            sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        // This replaces any status loadPlaylist set, FRESH included, and the
                        // loaded playlist is not kept.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(file, null);

                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(file, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Uses the static playlist, so a LOAD or setCurrentPlaylist must precede it;
                // otherwise the result is ERROR_EXPANDING and the broadcast has neither file nor
                // id.
                Playlist oldPlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                if (oldPlaylist != null) {
                    final String playlistId = oldPlaylist.getId();
                    // Missing ids default to 0; Resources.getStringArray throws
                    // Resources.NotFoundException for any id that is not a string array, including
                    // 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String file = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so with no filename and the save flag set
                    // saveAfter is true and savePlaylist reports ERROR_SAVING.
                    final boolean saveAfter = !"".equals(file) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before an expander is created, so an earlier cancel stops the
                    // request here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else if (oldPlaylist != null) { // already checked above
                        // Tracks are copied from the old playlist.
                        // The resource tracks are added after them.
                        Resources resources = getResources();
                        if (resources != null) {

                            // Stored in the field before building so onStartCommand or onDestroy
                            // can cancel it during the build.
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
                    // A cancelled expander wins over a built result: newPlaylist is dropped and
                    // currentPlaylist is unchanged.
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
                            // Set before broadcasting so receivers get the expanded playlist from
                            // getCurrentPlaylist.
                            currentPlaylist = newPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // If the Intent requests that the expanded playlist be saved, save it!
                        if (saveAfter) {
                            // Runs on the worker thread after the EXPANDED broadcast, so the
                            // persisted status then becomes SAVING, then SAVED or ERROR_SAVING.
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
                // savePlaylist sets SAVING once more; with no currentPlaylist it ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so CANCEL takes effect while onHandleIntent is still blocked in
        // its work.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf stops the service and leads to onDestroy; the cancel intent still goes to
            // super.onStartCommand, which queues it for onHandleIntent, where nothing handles it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
