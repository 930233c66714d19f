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
 * An {@link IntentService} subclass that implements a playlist manager
 * for Radio 131483. The playlist manager loads playlists from local
 * storage, expands them with tracks from string array resources and
 * saves them.
 */
public class Radio131483_PlaylistManager extends IntentService {

	/**
	 * Last status set by this instance. setStatus mirrors it to preferences for readStatus, and
	 * broadcastError reports it as the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Volatile because onStartCommand and onDestroy on the main thread cancel the store or
	 * expander used by the worker thread in onHandleIntent.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	/**
	 * Static, so LOAD, EXPAND and SAVE requests handled by different service instances share one
	 * playlist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only on a CANCEL request and never cleared here, so every later LOAD or EXPAND in this
	 * instance reports as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * <code>IntentService</code> constructor.
	 */
	public Radio131483_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Radio131483_PlaylistManager");
	}

	/**
	 * @return the playlist that was most recently loaded, expanded or set,
	 *		   or null if the service does not yet have a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Attempts to load a serialized playlist object from local storage
	 * having the specified file name. If no maximum age is specified, or if
	 * the time elapsed since the playlist's file was last saved is not
	 * greater than the maximum age, then the playlist is read from the file
	 * and the status is set to FRESH. Otherwise the status may become one
	 * of the following:
	 * <ul>
	 *  <li> <code>ERROR_LOADING</code> indicates that a playlist was not
	 *       loaded because of an IO error</li>
	 *  <li> <code>STALE</code> if a maximum age was specified and the file
	 *       was saved longer ago than that interval.</li>
	 *  <li> <code>NOT_FOUND</code> if the specified file was not found.</li>
	 * </ul>
	 * @param filename the name of the file that contains the serialized
	 *        playlist.
	 * @param maxAge the maximum time interval (in milliseconds) that is
	 *        permitted between when the playlist was last serialized to local
	 *        storage and when the playlist will be loaded. If <code>maxAge</code>
	 *        is not positive, then this check is not performed.
	 * @return a Playlist object loaded from the specified file, or null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			// FileNotFoundException must stay ahead of its superclass IOException so a missing
			// file gives NOT_FOUND, not ERROR_LOADING.
			try {
				// Reading the clock before loading keeps the load time out of the file's age.
				final long currentTime = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled load returns null and keeps the caller's status, normally LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					final long elapsedTime = currentTime - store.timestamp;
					// A negative elapsed time (timestamp ahead of the clock) is also stale. With
					// the default 86400000 ms, a file saved 90000000 ms ago is STALE and one saved
					// 3600000 ms ago is FRESH.
					if ((maxAge > 0) && ((elapsedTime < 0) || (elapsedTime > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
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
	 * Reads from preferences the current status of the playlist manager.
	 * @param context the context that requests the playlist manager status.
	 * @return the stored status, or <code>UNKNOWN</code> if none is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The file name and key must match setStatus. They are specific to this station, so they
		// stay apart from other managers.
		SharedPreferences preferences = context.getSharedPreferences(
				"com.fenvetor.missouri.Radio131483.PlaylistManager", Context.MODE_PRIVATE);
		if ((preferences != null) && preferences.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for stored text that is no PlaylistStatus
			// name.
			status = PlaylistStatus.valueOf(preferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Sets the playlist currently loaded by the playlist manager.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// The next EXPAND or SAVE request works on the playlist set here.
		currentPlaylist = playlist;
	}

	/**
	 * Attempts to save a Playlist as a serialized object having the specified
	 * file name. If the Playlist or filename specified is null or empty, or
	 * saving fails, then an error is broadcast. Upon successfully saving a
	 * playlist, the manager broadcasts an intent whose action identifies the
	 * operation and whose extra data includes the filename under which the
	 * playlist was saved.
	 * @param playlist the Playlist that is to be saved.
	 * @param filename the name under which the Playlist is to be saved.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		/* Not a valid playlist to save if it is null or
		   if the path to its save file is unspecified. */
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			// SAVING is repeated because this is also called after EXPANDED. onDestroy leaves the
			// store alone while SAVING.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				// Only IOException is handled. It falls through to ERROR_SAVING below.
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				final Intent intent = new Intent();
				intent.setAction("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				// Returning here skips the error broadcast.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on invalid input or a failed save. A null filename is left out of the broadcast.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Saves the current status of the playlist manager to preferences.
	 * @param status the updated status of the playlist manager.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit() is synchronous, so readStatus elsewhere sees the value once this returns.
		final SharedPreferences preferences = getSharedPreferences(
				"com.fenvetor.missouri.Radio131483.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS",
						status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an intent that indicates that a playlist could not
	 * be loaded, expanded or saved properly.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status first, so the broadcast tells which step failed.
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * @param context the context that requests to know whether tracks
	 *		  are being expanded.
	 * @return <code>true</code> if the playlist manager is expanding
	 *         tracks, or <code>false</code> otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// This reads the persisted status, which stays in place after the service stops until the
		// next setStatus.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * @param context the context that requests to know whether tracks
	 *		  are being loaded or expanded.
	 * @return <code>true</code> if the playlist manager is loading or
	 * 		   expanding tracks, or <code>false</code> otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * @param context the context that requests to know whether tracks
	 *		  are being saved or expanded.
	 * @return <code>true</code> if the playlist manager is saving or
	 * 		   expanding tracks, or <code>false</code> otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
		// A store is not cancelled while SAVING, so a save in progress can complete.
		if ((status != PlaylistStatus.SAVING) && (store != null) &&
			(store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
        super.onDestroy();
    }

    /**
     * Handles requests to load, expand or save a playlist. The result of
     * each request is reported by a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
            final String action = intent.getAction();
            if ("com.fenvetor.missouri.Radio131483.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is set before the filename is validated, so isLoadingOrExpanding is true
				// throughout.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
						"com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
				// If absent, the max age defaults to 86400000 ms (24 hours). A value of 0 or less
				// disables the age check.
				final long maxAge = intent.getLongExtra(
						"com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if ((filename != null) && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked first, so a playlist read after a cancel is
					// discarded and currentPlaylist is unchanged.
					if (cancelled || ((store != null) && store.isCancelled()) ||
						((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful load replaces currentPlaylist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								"com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra(
								"com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.fenvetor.missouri.Radio131483.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Requires an earlier LOAD or setCurrentPlaylist. Otherwise the request ends with
				// ERROR_EXPANDING.
				final Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					Playlist playlist = null;
					final String playlistId = unexpandedPlaylist.getId();
					// All four ids are required. The default 0 makes getStringArray throw
					// Resources.NotFoundException, which is not caught.
					final int filesResId = intent.getIntExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving. A null filename with the flag set still
					// calls savePlaylist, which reports ERROR_SAVING.
					final boolean modifyExisting = (("".equals(filename)) ? false :
	                	intent.getBooleanExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					} else {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(unexpandedPlaylist.getId(),
									unexpandedPlaylist.getName());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Existing tracks are carried over, and the array tracks are
								// added after them.
								playlist = expander.setTracks(unexpandedPlaylist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel arriving during the build is caught here and takes precedence over
					// a built playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.fenvetor.missouri.Radio131483.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// A later SAVE writes this expanded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save follows the EXPANDED broadcast, so SAVING and then SAVED or
						// ERROR_SAVING come after it.
						if (modifyExisting) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.fenvetor.missouri.Radio131483.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist overwrites this with ERROR_SAVING if the playlist or filename is
				// invalid.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(
						"com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.fenvetor.missouri.Radio131483.PlaylistManager.action.CANCEL".equals(action)) {
				/* Cancelling is handled in onStartCommand. */
			}
		}
    }

    /**
     * Cancels loading, expanding or saving when a cancel request arrives,
     * before it is queued for background handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread ahead of queuing, so it reaches work still running on the
    	// worker thread.
    	if ((intent != null) && "com.fenvetor.missouri.Radio131483.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
    		// Stopping triggers onDestroy, which cancels a pending or running store or expander.
    		stopSelf();
    	}
    	// The CANCEL intent still reaches onHandleIntent, where it is ignored.
    	return super.onStartCommand(intent, flags, startId);
    }

}
