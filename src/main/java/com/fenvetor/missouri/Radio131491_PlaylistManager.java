/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a CANCEL request is acted on at once from onStartCommand. A load reads a stored playlist
 * through PlaylistStore and keeps it only if it is young enough. An expand rebuilds the current
 * playlist from four string-array resources through PlaylistExpander, and a save writes the
 * current playlist through a new PlaylistStore. Each step records a PlaylistStatus both in a field
 * and in private SharedPreferences, so other components can poll it through the static helpers,
 * and reports its outcome by broadcast. The playlist lives in a static field, so an expand or save
 * needs an earlier load or setCurrentPlaylist call.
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

public class Radio131491_PlaylistManager extends IntentService {
	/**
	 * Name of the private preferences file in which setStatus keeps the last status under the
	 * STATUS key.
	 */
	private static final String PREFERENCES = "com.fenvetor.missouri.Radio131491.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	//Constants for Broadcasts
 	private static final String PLAYLIST_LOADED = "com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = "com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = "com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = "com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ERROR = "com.fenvetor.missouri.Radio131491.PlaylistManager.broadcast.ERROR";
	
	/**
	 * CANCEL is acted on in onStartCommand; the other three actions are handled in onHandleIntent.
	 */
	private static final String EXPAND_PLAYLIST = "com.fenvetor.missouri.Radio131491.PlaylistManager.action.EXPAND";
	private static final String SAVE_PLAYLIST = "com.fenvetor.missouri.Radio131491.PlaylistManager.action.SAVE";
	private static final String LOAD_PLAYLIST = "com.fenvetor.missouri.Radio131491.PlaylistManager.action.LOAD";
	private static final String CANCEL = "com.fenvetor.missouri.Radio131491.PlaylistManager.action.CANCEL";
	
	// Intent extras
	private static final String PLAYLIST_ID = "com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * These keys are read from request intents; FILENAME, PLAYLIST_ID and STATUS_EXTRA are also
	 * written into the broadcasts this service sends.
	 */
	private static final String FILES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID";
	private static final String FILENAME = "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
	private static final String TITLES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String MAX_AGE_MILLISECS = "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String STATUS_EXTRA = "com.fenvetor.missouri.PlaylistManager.extra.STATUS";
	private static final String SAVE_AFTER_EXPANDING = "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so it outlives each service instance and is reachable through getCurrentPlaylist; a
	 * successful LOAD or EXPAND replaces it before broadcasting.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * assigns and uses these fields on the worker thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL request and never cleared in this class, so once set every later LOAD and
	 * EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio131491_PlaylistManager() {
		super("Radio131491_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return Radio131491_PlaylistManager.currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when it was read and is no older than maxAge; otherwise
	 * returns null, with STALE, NOT_FOUND or ERROR_LOADING recorded where those cases are
	 * detected.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {

		Playlist playlist = null;
		// Kept in the field rather than a local, so a CANCEL in onStartCommand or onDestroy can
		// mark this read as cancelled while it runs.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Read the stored playlist and compare its age with maxAge
				long currentTime = System.currentTimeMillis();
				store.load(this, fileName);
				// On a cancelled read no status is set here and null is returned, so the caller's
				// LOADING status stays in place. A failed read sets ERROR_LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					long age = currentTime - store.timestamp;
					// A maxAge of zero or less turns the age limit off, and a negative age
					// (timestamp ahead of the clock) counts as stale. Example: with maxAge
					// 86400000, a file stamped 3600000 ms before the read has age 3600000 and
					// passes; one stamped 90000000 ms before fails and the status becomes STALE.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						// Stored file isn't too old. Rebuild the playlist
						// from it
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException and is caught first, so a
				// missing file is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, giving UNKNOWN when none has been written yet.
	 * valueOf needs the stored text to match a PlaylistStatus constant name exactly.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(Radio131491_PlaylistManager.STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(
					Radio131491_PlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Installs the playlist that later EXPAND and SAVE requests work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio131491_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Writes playlist to fileName and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
	 * name, or an IOException from the store leads to ERROR_SAVING and an ERROR broadcast instead.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			// Save the playlist to local storage
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field, where onDestroy finds it; onDestroy leaves the store running
			// while the status is SAVING.
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {

				store.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				// Notify any listening objects that the playlist has been
				// saved
				Intent ir = new Intent();
				ir.setAction(PLAYLIST_SAVED);
				ir.addCategory(Intent.CATEGORY_DEFAULT);
				ir.putExtra(FILENAME, fileName);
				sendBroadcast(ir);

				// Returns here so the success path does not fall through to the error report
				// below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * commit writes synchronously, so a getStatus call from another component right after this
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				Radio131491_PlaylistManager.PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(Radio131491_PlaylistManager.STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Each ERROR broadcast carries the current status name, which lets receivers tell a cancelled
	 * load, a failed expand or a failed save apart; fileName and playlistId are added only when
	 * non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent ir = new Intent();
		ir.setAction(ERROR);
		ir.addCategory(Intent.CATEGORY_DEFAULT);
		ir.putExtra(STATUS_EXTRA, status.name());

		if (fileName != null) {
			ir.putExtra(FILENAME, fileName);
		}
		if (playlistId != null) {
			ir.putExtra(PLAYLIST_ID, playlistId);
		}
		sendBroadcast(ir);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so a caller checking either one
	 * treats an expand as busy.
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
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress the store is left alone, so only a pending or running load
		// is cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			// Cancels the store's task, stopping it from either loading or saving
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order, so a LOAD queued before an
	 * EXPAND fills currentPlaylist before the expand reads it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(FILENAME);
				// Without the extra, the maximum age is 86,400,000 ms, which is one day.
				final long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
				// A missing or empty file name fails at once with ERROR_LOADING, before any store
				// is created.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked after the read returns, so a cancel during the read
					// wins over any playlist it produced. The expander test also sees a cancel
					// left over from an earlier EXPAND handled by this instance.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Notify any listening objects that a playlist
							// has been loaded
							Intent ir = new Intent();
							ir.setAction(PLAYLIST_LOADED);
							ir.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before the broadcast so receivers calling
							// getCurrentPlaylist already see it; the status stays FRESH as set in
							// loadPlaylist.
							Radio131491_PlaylistManager.currentPlaylist = playlist;
							ir.putExtra(FILENAME, fileName);
							sendBroadcast(ir);
						}
					} else {
						// Reached when loadPlaylist returns null without a cancel; the status
						// extra carries whatever it left, such as STALE or NOT_FOUND.
						Intent ir = new Intent();
						ir.setAction(PLAYLIST_NOT_LOADED);
						ir.addCategory(Intent.CATEGORY_DEFAULT);
						ir.putExtra(STATUS_EXTRA, status.name());
						ir.putExtra(FILENAME, fileName);
						sendBroadcast(ir);
					}
				}
			} else if (EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the static playlist; with none set, the outer else reports
				// ERROR_EXPANDING without a playlist id.
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				String fileName = null;
				boolean savePlaylist = false;
				if (playlist != null) {
					playlistId = playlist.getId();
					// Each resource id defaults to 0 when its extra is absent.
					int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					fileName = intent.getStringExtra(FILENAME);
					// Saving after the expand needs SAVE_AFTER_EXPANDING true and a name other
					// than the empty string; a null name passes this test, and savePlaylist then
					// reports ERROR_SAVING.
					savePlaylist = !"".equals(fileName) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						// Returning right after the early cancel report means no expander is built
						// and nothing else is broadcast for this request.
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before the arrays are read, so a CANCEL
							// arriving during addTracks or build reaches it through
							// expander.cancel.
							expander = new PlaylistExpander(playlist.getId(),
									playlist.getName());
							if (expander != null) {
								String[] fileNames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander.addTracks(fileNames, titles, descriptions, trackTypes)
									.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// A cancel during expansion takes precedence over a playlist that was still
					// built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// EXPANDED is set and broadcast before the optional save, which then moves
						// the status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Notify any listening objects that a playlist
							// has been expanded
							Intent ir = new Intent();
							ir.setAction(PLAYLIST_EXPANDED);
							ir.addCategory(Intent.CATEGORY_DEFAULT);
							Radio131491_PlaylistManager.currentPlaylist = playlist;
							ir.putExtra(PLAYLIST_ID, playlist.getId());
							sendBroadcast(ir);

							if (savePlaylist) {
								savePlaylist(playlist, fileName);
							}
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_PLAYLIST.equals(action)) {
				// SAVING is set before savePlaylist makes its own checks, so with no current
				// playlist the status goes from SAVING to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra(FILENAME);
				savePlaylist(playlist, fileName);
			} else if (CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
	 * effect while an earlier intent is still being handled instead of waiting its turn.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any store or expander
				// task that is still pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed to the superclass; if it reaches onHandleIntent, it is
		// ignored there.
		return super.onStartCommand(intent, flags, startId);
	}

}
