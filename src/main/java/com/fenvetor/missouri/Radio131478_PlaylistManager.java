/*
 * An IntentService that loads a stored playlist, expands the current playlist with tracks read
 * from string-array resources, and saves it, reporting each outcome by broadcast. Intents are
 * handled one at a time on the service's worker thread by onHandleIntent. onStartCommand sees
 * ACTION_CANCEL on the main thread first and flags whichever store or expander is in use. The
 * static current playlist is the shared state: LOAD and EXPAND set it, and EXPAND and SAVE read
 * it. Every status change is also written to a private preferences file, so the static helpers can
 * query progress from any context.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio131478_PlaylistManager extends IntentService {

	/**
	 * In-memory copy of the latest status. The error and NOT_LOADED broadcasts report its name,
	 * and onDestroy reads it on the main thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public static final String ACTION_LOAD =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.fenvetor.missouri.Radio131478.PlaylistManager.broadcast.ERROR";

	/**
	 * Static, so it outlives any one service instance; a later EXPAND or SAVE intent works on
	 * whatever the last LOAD or EXPAND left here.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Replaced by each load and each save, so the cancel paths in onStartCommand and onDestroy
	 * reach the task currently in use.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	/**
	 * Set only by ACTION_CANCEL and never cleared in this class, so it stays true for the rest of
	 * this instance's life.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Returns null if the stored playlist is missing, stale or could not be read
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is read before loading, so the age is measured from when the load
				// started.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed store sets no status here and returns null. The status
				// therefore stays LOADING, as set by onHandleIntent.
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					// With the default one-day limit of 86400000 ms, a timestamp 90000000 ms old
					// gives age > limit, so the result is STALE. A timestamp in the future (age <
					// 0) is also STALE. A limit of 0 or less turns the check off, and any age
					// counts as FRESH.
					if (maxAgeMilliseconds > 0 &&
							(age < 0 || age > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Reads the name that setStatus persisted in the same preferences file, or returns UNKNOWN if
	 * nothing has been written yet. A stored name that is not a PlaylistStatus constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences spm = context.getSharedPreferences(
				"com.fenvetor.missouri.Radio131478.PlaylistManager", MODE_PRIVATE);
		if (spm != null && spm.contains("STATUS")) {
			result = PlaylistStatus.valueOf(spm.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING. Otherwise
	 * success broadcasts SAVED with the filename and returns, and an IOException falls through to
	 * the same error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			// The new store holds the playlist being written. onDestroy leaves it alone while the
			// status is SAVING.
			store = new PlaylistStore(playlist);
			if (store != null) {
				boolean success = false;
				try {
					store.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				if (success) {
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(intent);
					return;
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// Keeps the status in memory and persists it so the static status checks can read it
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences spm = this.getSharedPreferences(
				"com.fenvetor.missouri.Radio131478.PlaylistManager", MODE_PRIVATE);
		if (spm != null) {
			SharedPreferences.Editor editor = spm.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes before returning, on whatever thread calls setStatus; its boolean
				// result is ignored.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra carries the current status, so every caller sets the status before calling
	 * this. FILENAME and PLAYLIST_ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS",
				this.status.name());
		if (filename != null) {
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These helpers read the persisted status, not the field. They answer even when no instance is
	 * running, and they report whatever status the last run left behind.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store used for a save is not marked cancelled here. Any other pending or running store
		// is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (Radio131478_PlaylistManager.ACTION_LOAD.equals(action)) {

				// LOADING is set before the filename is checked, so a missing filename moves from
				// LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the limit defaults to 86400000 ms, that is 24 hours.
				final long maxAgeMilliseconds = intent
						.getLongExtra(
								"com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000);

				if (filename != null && !"".equals(filename)) {

					final Playlist p = loadPlaylist(filename, maxAgeMilliseconds);

					// A cancel seen by the service, the store or the expander turns the outcome
					// into CANCELLED_LOADING even if a playlist was read. In that case the current
					// playlist is left unchanged.
					if (!cancelled && (store == null || !store.isCancelled()) &&
							(expander == null || !expander.isCancelled())) {

						if (p != null) {
							if (p != null) {
								Intent bIntent = new Intent();
								bIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								bIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is set before the broadcast, so receivers
								// that call getCurrentPlaylist see the loaded one.
								Radio131478_PlaylistManager.setCurrentPlaylist(p);
								bIntent.putExtra(
										"com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
										filename);
								sendBroadcast(bIntent);
							}
						} else {
							Intent bIntent = new Intent();
							bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							bIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status names the cause: STALE, NOT_FOUND or ERROR_LOADING.
							bIntent.putExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.STATUS",
									this.status.name());
							bIntent.putExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(bIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (Radio131478_PlaylistManager.ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion builds on the current static playlist. With none set, the result is
				// ERROR_EXPANDING with neither filename nor id.
				Playlist p = Radio131478_PlaylistManager.getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				if (p != null) {
					final String playlistId = p.getId();

					final int filesResId = intent.getIntExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent
							.getIntExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int typesResId = intent
							.getIntExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String filename = intent
							.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
					// An empty filename disables the save. A null filename passes this test, but
					// savePlaylist then rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename))
							&&
							intent.getBooleanExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

					// This is the only cancel check before the build. It returns without touching
					// the current playlist.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					} else if (p != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander is kept in the field so that onStartCommand can cancel
							// it while tracks from the four resource arrays are added and built.
							expander = new PlaylistExpander(p.getId(), p.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descsResId);
								String[] types = res.getStringArray(typesResId);
								Playlist tempPlaylist = expander
										.setOwner(p.getName())
										.addTracks(files,
												titles,
												descriptions,
												types).build();
								expandedPlaylist = tempPlaylist;
							}
						}
					}

					// Cancellation is checked first, so a playlist built by a cancelled expander
					// is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// EXPANDED is set and broadcast, and the current playlist replaced, before
						// any save. The optional save then moves the status on to SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent bIntent = new Intent();
							bIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Radio131478_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
							bIntent.putExtra(
									"com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(bIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Can't reference the playlistId since it was never set
					// because the playlist is null
					broadcastError(null, null);
				}
			} // else if
			else if (Radio131478_PlaylistManager.ACTION_SAVE.equals(action)) {

				// SAVE writes the current static playlist to the FILENAME extra; savePlaylist sets
				// SAVING again on its own valid path.
				setStatus(PlaylistStatus.SAVING);

				this.savePlaylist(
						Radio131478_PlaylistManager.getCurrentPlaylist(),
						intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));
			} // else if
			else if (Radio131478_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Already being handled by onStartCommand

			} // else if
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each intent arrives, before it is queued. A
		// cancel therefore reaches a task already running instead of waiting behind it. The intent
		// is still passed to super, so CANCEL also reaches onHandleIntent, where it does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (Radio131478_PlaylistManager.ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio131478_PlaylistManager() {
		super("Radio131478_PlaylistManager");
	}
}
