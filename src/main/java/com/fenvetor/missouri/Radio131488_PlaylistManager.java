package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared current Playlist. Work runs one Intent at
 * a time on a single worker thread, and each result is reported back through a broadcast.
 */
public class Radio131488_PlaylistManager extends IntentService {

    // Actions that can be performed on this service
    private static final String ACTION_LOAD =
            "com.fenvetor.missouri.Radio131488.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.fenvetor.missouri.Radio131488.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.fenvetor.missouri.Radio131488.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.fenvetor.missouri.Radio131488.PlaylistManager.action.CANCEL";

    // Extras that can be used with this service for incoming Intents
    public static final String EXTRA_FILENAME =
            "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
    /**
     * Extra keys carry no class number, unlike the action names, so the same keys are read and
     * written by every sender and receiver.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE = "com.fenvetor.missouri" +
            ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenvetor.missouri" +
            ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Results broadcast from this service
    public static final String EXTRA_PLAYLIST_ID =
            "com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            "com.fenvetor.missouri.PlaylistManager.extra.STATUS";

    /**
     * Broadcast actions embed this class's name, so receivers must filter on these exact constants
     * to get this service's results.
     */
    public static final String ACTION_PLAYLIST_LOADED =
            "com.fenvetor.missouri" +
            ".Radio131488.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.fenvetor.missouri" + ".Radio131488.PlaylistManager" +
                    ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.fenvetor.missouri" + ".Radio131488.PlaylistManager" +
                    ".broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            "com.fenvetor.missouri" +
                    ".Radio131488.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_MANAGER_ERROR =
            "com.fenvetor.missouri" + ".Radio131488.PlaylistManager" +
                    ".broadcast.ERROR";

    // Currently loaded Playlist
    private static Playlist currentPlaylist = null;
    /**
     * Status is persisted per class under this preferences file, so each manager's status is read
     * independently.
     */
    private static final String PREFS_NAME =
            "com.fenvetor.missouri.Radio131488.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    // Status of this service on the most recent Intent
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Objects that load, save, and expand Playlists
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;

    // Set once a cancellation Intent has been received
    private volatile boolean cancelled;

    /**
     * The name is used for the IntentService worker thread.
     */
    public Radio131488_PlaylistManager() {
        super("Radio131488_PlaylistManager");
    }

    /**
     * Static, so this returns whatever the last successful LOAD or EXPAND (or setCurrentPlaylist)
     * stored, even after the service is destroyed.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a Playlist from storage
     *
     * @param filename the filename of the Playlist to load
     * @param maxAgeMillisecs the maximum age of the Playlist in milliseconds
     * @return a reference to the loaded Playlist, or null if it failed to load
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Attempt to load a Playlist from storage
        playlistStore = new PlaylistStore();
        if (null != playlistStore) {
            try {
                // The time is taken before the load, so a slow read does not add to the measured
                // age.
                long now = System.currentTimeMillis();
                playlistStore.load(Radio131488_PlaylistManager.this, filename);
                // A cancel leaves the status untouched, as LOADING, and returns null; the caller
                // then reports CANCELLED_LOADING.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    return null;
                }
                // Check the age of the Playlist to ensure it's still fresh
                long age = now - playlistStore.timestamp;
                // A maxAge of 0 or less disables the check. A timestamp in the future (negative
                // age) counts as stale. With the default 86,400,000 ms, a file stamped 90,000,000
                // ms ago is STALE and no Playlist is returned.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only a fresh file is turned into a Playlist; stale and missing files return
                    // null.
                    playlist = playlistStore.getPlaylist(Radio131488_PlaylistManager.this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the PlaylistStatus loaded from storage
     *
     * @return the PlaylistStatus from storage
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Static and driven by preferences, so any component can query status without a bound
        // service. Returns UNKNOWN when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if ((null != preferences) && preferences.contains(STATUS_KEY)) {
            // Only names written by setStatus are expected here; valueOf throws
            // IllegalArgumentException for any other stored string.
            status = PlaylistStatus.valueOf(preferences.getString
                    (STATUS_KEY, PlaylistStatus.UNKNOWN
                            .name()));
        }
        return status;
    }

    /**
     * Changes the Playlist that's currently loaded
     *
     * @param playlist the Playlist to activate as the current one
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the shared static playlist; EXPAND and SAVE read whatever is set here.
        Radio131488_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves a Playlist to storage
     *
     * @param toSave the Playlist to save to storage
     * @param filename the filename to use when saving
     */
    private void savePlaylist(Playlist toSave, String filename) {
        // Null or empty input is rejected before any store is created. The error broadcast carries
        // ERROR_SAVING and the filename if one was given.
        if ((null == toSave) || (null == filename) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again here because the EXPAND path reaches this method with the status still
        // EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Overwrites playlistStore, so onDestroy and cancel now act on this save rather than on
        // any earlier load.
        playlistStore = new PlaylistStore(toSave);
        if (null != playlistStore) {
            try {
                playlistStore.save(Radio131488_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);
                // SAVED is stored before the broadcast so receivers calling readStatus see the
                // final state.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Sets the current status of the service
     *
     * @param status the current status of the service
     */
    private void setStatus(PlaylistStatus status) {
        // Keeps the in-memory field for broadcasts and the persisted copy for readStatus in step.
        // commit() writes synchronously, blocking the worker thread until done.
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString(STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends a Broadcast to notify the caller of the status of the last Intent
     *
     * @param filename the filename of a Playlist that was saved or loaded
     * @param playlistId the ID of a Playlist that was expanded
     */
    private void broadcastError(String filename, String playlistId) {
        // Reads the status field, so setStatus must be called before this to report the right
        // reason.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_MANAGER_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Determines whether the service is currently expanding a Playlist
     *
     * @return true if this is current expanding a Playlist
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads persisted status, not the instance field, so it reflects the last value written by
        // any instance of this service.
        return (PlaylistStatus.EXPANDING == readStatus(context));
    }

    /**
     * Determines whether the service is currently loading or expanding a Playlist
     *
     * @return true if this is currently loading or expanding a Playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((PlaylistStatus.LOADING == status) || (PlaylistStatus
                .EXPANDING == status));
    }

    /**
     * Determines whether the service is currently saving or expanding a Playlist
     *
     * @return true if this is currently expanding or saving a Playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((PlaylistStatus.SAVING == status) || (PlaylistStatus
                .EXPANDING == status));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel the ongoing Intent if possible prior to destroying the service
        if (PlaylistStatus.SAVING != status) {
            // Reached only when the status is not SAVING, so a save in progress is never flagged
            // cancelled here.
            if ((null != playlistStore) &&
                    (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled regardless of status.
        if ((null != playlistExpander) &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before validation so isLoadingOrExpanding reports true as soon as the Intent
                // is picked up.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms (one day); this fits
                // in an int.
                final long maxAgeMilliSecs = intent.getLongExtra
                        (EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);
                // A missing or empty filename fails at once with ERROR_LOADING and no store is
                // created.
                if ((null == filename) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Cancellation is checked after the load, so a cancel arriving mid-load wins
                    // over any result.
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Return as fast as possible if the load was cancelled
                    if (cancelled || ((null != playlistStore) && playlistStore
                            .isCancelled()) || ((null != playlistExpander) &&
                            playlistExpander.isCancelled())) {
                        // This overrides FRESH or STALE if the cancel came in after the load had
                        // finished.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (null != playlist) {
                            // We loaded a Playlist, so broadcast a message indicating success
                            if (null != playlist) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        ACTION_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before sending, so receivers
                                // calling getCurrentPlaylist see the new one.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME,
                                        filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // We could not load a Playlist, so broadcast a message indicating failure
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS,
                                    status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The current playlist is read only after EXPANDING is stored. A null playlist
                // ends the request with ERROR_EXPANDING and no ids.
                setStatus(PlaylistStatus.EXPANDING);
                // Intent contains the resource IDs of arrays for files to load the
                // playlist with, as well as their corresponding titles and descriptions
                final Playlist source = currentPlaylist;
                Playlist playlist = null;
                String playlistId = null;
                if (null == source) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = source.getId();
                    // Missing resource-id extras default to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four ids are required.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving. An absent one still passes here, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !("".equals(filename)) &&
                                    intent.getBooleanExtra
                                            (EXTRA_SAVE_AFTER_EXPANDING,
                                                    false);

                    // First, check if we have received any cancellation Intents
                    if (cancelled) {
                        // The flag is checked before any resources are read, so a pending cancel
                        // skips the build entirely.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else {
                        if ((null != source)) {
                            final Resources resources = getResources();
                            if (null != resources) {
                                // Replaces any earlier expander so onStartCommand and onDestroy
                                // cancel the one now running.
                                playlistExpander =
                                        new PlaylistExpander(source
                                                .getId(), source.getName());
                                if (null != playlistExpander) {
                                    // The four arrays are handed to addTracks together and are
                                    // read as parallel lists, one entry per track.
                                    String[] files = resources.getStringArray
                                            (filesResId);
                                    String[] titles = resources
                                            .getStringArray(titlesResId);
                                    String[] descriptions = resources
                                            .getStringArray(descriptionsResId);
                                    String[] trackTypes =
                                            resources.getStringArray
                                                    (trackTypesResId);
                                    // Create an expanded Playlist
                                    playlist = playlistExpander.setTracks
                                            (source.getTracks())
                                            .addTracks(files, titles, descriptions,
                                                    trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Return as fast as possible if the expansion was cancelled
                    if ((null != playlistExpander) && playlistExpander.isCancelled
                            ()) {
                        // Even a fully built playlist is discarded if the expander reports
                        // cancellation.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (null != playlist) {
                            // EXPANDED is stored before the broadcast; a following save then moves
                            // the status to SAVING and then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            // Broadcast a message indicating success
                            if (null != playlist) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        ACTION_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(
                                        Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the source as the shared current
                                // playlist before receivers are notified.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(
                                        EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Saving runs on the same worker thread right after the broadcast, so
                            // EXPANDED is always sent before any save result.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Persisted first so isSavingOrExpanding is true while this Intent waits on the
                // save.
                setStatus(PlaylistStatus.SAVING);
                // Intent contains the filename to use when saving the current Playlist
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current when this Intent runs, not when it was sent.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Ignore this action, it was handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle cancellation Intents immediately instead of queueing them
        if ((null != intent) && ACTION_CANCEL.equals(intent.getAction())) {
            // Runs on the main thread while the worker may be busy. This flag is set only here and
            // never cleared, so every later LOAD or EXPAND on this instance reports cancellation.
            cancelled = true;
            if (null != playlistStore) {
                // The store is flagged directly; a save in progress is also marked, unlike in
                // onDestroy.
                playlistStore.state = TaskState.CANCELLED;
            }
            if (null != playlistExpander) {
                playlistExpander.cancel();
            }
            // Stops the service; the onDestroy cancel logic then runs as well.
            stopSelf();
        }
        // The cancel Intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
