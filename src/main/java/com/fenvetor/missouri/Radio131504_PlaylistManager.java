/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and announces each outcome by broadcast. A LOAD reads a stored playlist and makes it the
 * shared static current playlist. An EXPAND builds a new playlist from that one plus four
 * string-array resources, replaces it, and can then save it. A SAVE writes the current playlist to
 * a file. Each step records a PlaylistStatus both in a field and in private shared preferences, so
 * the static query methods can report progress. CANCEL is caught in onStartCommand on the main
 * thread, where it can flag the task that is running.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio131504_PlaylistManager extends IntentService {

    /**
     * Preferences file that holds the last status; getStatus and setStatus must use the same name
     * and key.
     */
    private static final String PLAYLIST_MANAGER_PREF_FILENAME
            = "com.fenvetor.missouri.Radio131504.PlaylistManager";
    private static final String PLAYLIST_MANAGER_PREF_STATUS
            = "STATUS";
    /**
     * Shared by every caller: LOAD and EXPAND replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy read and change them on the
     * main thread while onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistExpander expander;
    private volatile boolean cancelRequested;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;

    public Radio131504_PlaylistManager() {
        super("Radio131504_PlaylistManager");
    }

    /**
     * Reads the persisted status rather than an instance field, so it answers even when the
     * service is not running; it returns UNKNOWN when nothing has been stored yet. A stored name
     * that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs
                = context.getSharedPreferences(
                PLAYLIST_MANAGER_PREF_FILENAME,
                Context.MODE_PRIVATE);
        if (prefs != null
                && prefs.contains(PLAYLIST_MANAGER_PREF_STATUS)) {
            String name = prefs.getString(
                    PLAYLIST_MANAGER_PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and isSaving below treats it the same way.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns null when the load is cancelled, is stale, is missing or is unreadable.
     * Status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING; a cancelled store leaves
     * the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // The store is kept in the field before loading starts, so a CANCEL handled on the main
        // thread can mark it cancelled in the middle of the load.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before the load, so the time spent reading the file does not
                // add to the playlist's age.
                long now = System.currentTimeMillis();

                playlistStore.load(this, filename);
                // Cancelled loading?
                if (playlistStore.isCancelled()
                        || playlistStore.isFailed()) {
                    playlist = null;
                } else {
                    // Playlist too old?
                    long age = now - playlistStore.timestamp;
                    // A zero or negative maxAgeMillis turns the age check off, and a timestamp in
                    // the future (negative age) counts as stale. For example, with the default
                    // 86400000 ms, a playlist saved 90000000 ms ago is STALE and one saved 3600000
                    // ms ago is FRESH.
                    if (maxAgeMillis > 0
                            && (age < 0 || age > maxAgeMillis)) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file is reported as NOT_FOUND rather than ERROR_LOADING.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone; only a pending or running store outside SAVING is
        // marked cancelled, and any pending or running expansion is cancelled.
        if (status != PlaylistStatus.SAVING
                && playlistStore != null
                && (playlistStore.isPending()
                || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        Intent broadcast;

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.fenvetor.missouri.Radio131504.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename
                        = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                // The maximum age defaults to 86400000 ms, which is 24 hours, when the extra is
                // absent.
                final long maxAgeMillis = intent
                        .getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                // A null or empty filename is rejected before any store is created; when the
                // filename is null, the error broadcast carries no FILENAME extra.
                if (filename == null
                        || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // After loading, cancellation is checked from three sources: the CANCEL flag,
                    // the store, and any expander still in the field from an earlier EXPAND on
                    // this instance. Cancellation wins over the null-playlist case.
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancelled loading?
                    if (cancelRequested
                            || (playlistStore != null
                            && playlistStore.isCancelled())
                            || (expander != null
                            && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        broadcast = new Intent();
                        broadcast.setAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    } else {
                        broadcast = new Intent();
                        broadcast.setAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if ("com.fenvetor.missouri.Radio131504.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from whatever LOAD or setCurrentPlaylist last stored; if
                // nothing is stored, the final else branch reports ERROR_EXPANDING with neither a
                // filename nor a playlist id.
                Playlist playlist2 = getCurrentPlaylist();

                if (playlist2 != null) {
                    // The id is captured before expansion, so every error broadcast below names
                    // the source playlist.
                    String playlistId = playlist2.getId();
                    boolean saveAfterExpand = false;
                    // A missing resource extra defaults to 0, which is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException for it.
                    int filesResId = intent
                            .getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent
                            .getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent
                            .getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent
                            .getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent
                            .getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                    // The save flag is read unless the filename is the empty string; a null
                    // filename therefore still reaches savePlaylist, which rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpand = intent
                                .getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL seen before building returns at once with CANCELLED_EXPANDING and
                    // skips the outcome checks below.
                    if (cancelRequested) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist2.getId());
                        return;
                    } else if (playlist2 == null) {
                        playlist = null;
                    } else {
                        Resources res = getResources();
                        if (res == null) {
                            playlist = null;
                        } else {
                            // The new expander goes into the field before building, so
                            // onStartCommand can cancel it; it takes over the source playlist's id
                            // and name.
                            expander = new PlaylistExpander(
                                    playlist2.getId(),
                                    playlist2.getName());
                            if (expander == null) {
                                playlist = null;
                            } else {
                                String[] files
                                        = res.getStringArray(filesResId);
                                String[] titles
                                        = res.getStringArray(titlesResId);
                                String[] descriptions
                                        = res.getStringArray(descriptionsResId);
                                String[] trackTypes
                                        = res.getStringArray(trackTypesResId);

                                playlist = expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancelled or failed expansion?
                    if (expander != null
                            && expander.isCancelled()) {
                        // Cancellation is checked before the null result, so a cancelled build
                        // reports CANCELLED_EXPANDING even when it produced no playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // On success the expanded playlist replaces currentPlaylist before the
                        // broadcast; a requested save then moves the status on to SAVING and then
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (saveAfterExpand) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.fenvetor.missouri.Radio131504.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before savePlaylist validates its input; a null current playlist
                // or an empty filename then ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent
                        .getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));
            } else if ("com.fenvetor.missouri.Radio131504.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Bad input falls through the empty branch to the error lines at the end; only a
        // successful save returns early, so ERROR_SAVING is reached on bad input or an
        // IOException.
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
        } else {
            setStatus(PlaylistStatus.SAVING);

            // The new store replaces the field, and because the status is already SAVING,
            // onDestroy leaves it running.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();

                broadcast.setAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // CANCEL is handled here on the main thread because onHandleIntent takes intents one
            // at a time on the worker thread, so a queued CANCEL would only arrive after the task
            // it is meant to stop. The flag, the store and the expander are all marked, so
            // whichever step is running sees the request; stopSelf then asks the service to stop.
            if ("com.fenvetor.missouri.Radio131504.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass still queues every intent, CANCEL included, and onHandleIntent does
        // nothing with CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    private void setStatus(PlaylistStatus status) {
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEditor;

        // The field is set first because broadcastError reads it for the STATUS extra.
        this.status = status;
        prefs
                = getSharedPreferences(
                PLAYLIST_MANAGER_PREF_FILENAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MANAGER_PREF_STATUS, status.name());
                // commit writes synchronously, so a getStatus call made right after this sees the
                // new value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends the generic ERROR broadcast. Its STATUS extra comes from the status field, so callers
     * must set the status before calling; the filename and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();

        broadcast.setAction("com.fenvetor.missouri.Radio131504.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }
}
