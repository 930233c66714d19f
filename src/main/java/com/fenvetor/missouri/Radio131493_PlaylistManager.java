/*
 * Runs playlist load, expand and save requests as a background service, handling one queued intent
 * at a time on the IntentService worker thread and reporting each outcome by broadcast.
 * onHandleIntent dispatches on the action. loadPlaylist and savePlaylist drive a PlaylistStore,
 * and the expand path drives a PlaylistExpander over four string-array resources. A successful
 * load or expand stores its result in the static currentPlaylist, which a later EXPAND or SAVE
 * reads, so a LOAD or setCurrentPlaylist must come first. Every status change goes through
 * setStatus, which also persists it so getStoredStatus can read it from any context, while CANCEL
 * is acted on in onStartCommand on the main thread.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio131493_PlaylistManager extends IntentService {
    /** The currently-loaded playlist (stored "statically" so that other
     * radio131493 components can access it). */
    private static Playlist currentPlaylist;
    
    /**
     * The store of the load or save in progress, replaced by each loadPlaylist and savePlaylist
     * call; volatile because onStartCommand and onDestroy mark it cancelled from the main thread
     * while the worker thread is using it.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared in this service instance, so once it is true every
     * later LOAD handled by the same instance ends as CANCELLED_LOADING, and every later EXPAND
     * with a current playlist ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelRequested;
    /**
     * In-memory copy of the last status passed to setStatus; onDestroy and the broadcast extras
     * read this copy rather than shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio131493_PlaylistManager() {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("Radio131493_PlaylistManager");
    }

    /*****************************************************************************
     * Global accessor methods
     */
    static Playlist getCurrentPlaylist() {
        // Static fields live per process, so this returns null until a LOAD or EXPAND succeeds or
        // setCurrentPlaylist is called in this process.
        return currentPlaylist;
    }

    /**
     * Returns the playlist only if the load was not cancelled, had no error and is fresh enough;
     * otherwise null, with the reason left in status. A cancel that throws nothing leaves
     * status as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // A fresh store is made for each load and published in the volatile field before load
        // starts, so a CANCEL arriving during the read can mark this store cancelled.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before load, so the age is measured from when the request
                // started rather than from when reading finished.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // A store that ends cancelled or failed without throwing skips both branches,
                // leaving status at the caller's LOADING and returning null.
                if (!store.isCancelled() && !store.isFailed()) {
                    long ageMillis = (now - store.timestamp);
                    // A maxAgeMillis of zero or less turns the age check off. Otherwise the saved
                    // timestamp must not lie in the future and must be within the limit: with the
                    // default 86400000 and a timestamp two days old, ageMillis is 172800000, so
                    // the result is STALE and null.
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last persisted by setStatus, returning UNKNOWN when none was ever stored;
     * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.fenvetor.missouri.Radio131493.PlaylistManager", MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * The stored value only changes through setStatus, so it stays at LOADING, SAVING or EXPANDING
     * if the worker stops before reaching a final status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.LOADING)
            || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.SAVING)
            || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Lets another component install the playlist that a later EXPAND or SAVE request will read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio131493_PlaylistManager.currentPlaylist = playlist;
    }

    /*****************************************************************************
     * Overrides of IntentService parent class
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is under way its store is left running, so stopping the service does not
        // interrupt a write; a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Saving is not cancelled
            if ((store != null) && (store.isPending() || store.isRunning())) {
                 store.state = TaskState.CANCELLED;
            }
        }
        // An expansion still pending or running is cancelled whatever the status.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fenvetor.missouri.Radio131493.PlaylistManager.action.LOAD".equals(action)) {
                // Status is set and persisted before the filename is checked, so
                // isLoadingOrExpanding reports true as soon as the request is picked up.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                // Default maximum age is one day
                final long maxAgeMillisecs = intent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename fails without creating a store; the error broadcast
                // then carries ERROR_LOADING and, for a null name, no filename extra.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading and wins over the result: a playlist
                    // that loaded before the cancel was seen is dropped and currentPlaylist is
                    // left unchanged. The expander test is true whenever an earlier EXPAND handled
                    // by this instance was cancelled.
                    if (cancelRequested
                        || ((store != null) && store.isCancelled())
                        || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Loaded ok - send broadcast intent about load success
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist sees the new playlist.
                            Radio131493_PlaylistManager.currentPlaylist = playlist;
                            broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // Didn't load. Send broadcast intent about load failure
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING,
                        // FRESH if the store returned no playlist, or LOADING when the store
                        // failed without throwing.
                        broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            }
            else if ("com.fenvetor.missouri.Radio131493.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The current playlist is the source; with none, the request fails at once with
                // ERROR_EXPANDING and an error broadcast carrying neither a filename nor an id.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    final String playlistId = sourcePlaylist.getId();
                    // Each resource id defaults to 0 when its extra is absent; all four must name
                    // string-array resources for getStringArray to return.
                    final int filesResourceId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                    // Saving is skipped for an empty filename. A null filename still reads the
                    // flag, and if the flag is true, savePlaylist then reports ERROR_SAVING after
                    // the EXPANDED broadcast.
                    final boolean saveAfterExpanding =
                        ("".equals(filename) ? false : intent.getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist playlist = null;
                    // A CANCEL seen before expansion starts ends the request here with
                    // CANCELLED_EXPANDING, so when the checks below run, a null playlist always
                    // means the expansion failed and is reported as ERROR_EXPANDING.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander is published in the volatile field before tracks
                            // are added, so onStartCommand and onDestroy cancel this one rather
                            // than an earlier one.
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesResourceId);
                                String[] tracktitles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                playlist =
                                    expander
                                        .addTracks(fileNames,tracktitles,descriptions,trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked before the result, so a cancel that lands during expansion reports
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The source playlist is replaced before the broadcast, so a receiver
                            // reading getCurrentPlaylist gets the expanded one.
                            Radio131493_PlaylistManager.currentPlaylist = playlist;
                            broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving starts only after the EXPANDED broadcast has gone out, and uses
                        // the filename from this same intent.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Didn't expand. Send broadcast intent about expand failure
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.fenvetor.missouri.Radio131493.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // SAVE writes whatever playlist is current; with none loaded, expanded or set,
                // savePlaylist reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.fenvetor.missouri.Radio131493.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before IntentService queues the intent, so a
        // CANCEL takes effect while the worker is still busy with an earlier request instead of
        // waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fenvetor.missouri.Radio131493.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) expander.cancel();
                // stopSelf asks the service to stop, which leads to onDestroy; the super call
                // below still hands the CANCEL intent to IntentService.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /*****************************************************************************
     * Private helper methods
     */

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails with ERROR_SAVING before any store is
        // created.
        if (   (playlist == null)
            || (filename == null)
            || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set again because the expand path reaches this method directly; onDestroy
            // relies on this status to leave the save running.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // SAVED is persisted before the broadcast, so a receiver calling
                    // isSavingOrExpanding already sees the save as finished.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the shared preference in step; commit writes synchronously on the
     * calling thread, so the stored value is current before any following broadcast is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.fenvetor.missouri.Radio131493.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        // Send broadcast intent about operation error/cancellation
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction("com.fenvetor.missouri.Radio131493.PlaylistManager.broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is the field's current value, so every caller sets the failure or
        // cancel status before calling this method.
        errorBroadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorBroadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorBroadcast.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorBroadcast);
    }

}
