package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous Radio131497_Playlist operations in
 * a background thread.
 */
public class Radio131497_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts use APP, which includes Radio131497, so each manager class has its
	 * own action strings. Extras use PACKAGE, so their keys are shared by every manager. For
	 * example, ACTION_LOAD is
	 * "com.fenvetor.missouri.Radio131497.PlaylistManager.action.LOAD".
	 */
	private static final String APP = "com.fenvetor.missouri.Radio131497.";
	private static final String PACKAGE = "com.fenvetor.missouri.";

	/**
	 * Constants for {@link #Radio131497_PlaylistManager} actions to perform. Each of these can be used as the action
	 * (with setAction()) associated with an {@link Intent} used to start the service.
	 */
	private static final String ACTION_LOAD = APP + "PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = APP + "PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = APP + "PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = APP + "PlaylistManager.action.CANCEL";

	/**
	 * Constants for extended data attached to {@link Intent} for start command.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = PACKAGE + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = PACKAGE + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE
			+ "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE
			+ "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE
			+ "PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Constants for extended data attached to {@link Intent} for service response.
	 */
	private static final String EXTRA_PLAYLIST_ID = PACKAGE + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = PACKAGE + "PlaylistManager.extra.STATUS";

	/**
	 * Constants for receiver action types
	 */
	private static final String ACTION_PLAYLIST_LOADED = APP
			+ "PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = APP
			+ "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = APP
			+ "PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = APP
			+ "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_ERROR = APP + "PlaylistManager.broadcast.ERROR";

	/** shared preferences key for status of playlist */
	private static final String SETTING_STATUS = "STATUS";

	/** current playlist */
	private static Playlist currentPlaylist;

	/** Current status */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** loads and saves the playlist to disk */
	private volatile PlaylistStore storage;

	/** expands the playlist */
	private volatile PlaylistExpander expander;

	private volatile boolean cancelled;

	/**
	 * Reads the current status from the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// The preferences file name includes APP, so each manager class keeps its own status.
		// valueOf throws if the stored text is not a PlaylistStatus constant name, so renaming
		// constants breaks reading values already stored.
		SharedPreferences settings = cw.getSharedPreferences(APP + "PlaylistManager", MODE_PRIVATE);
		if (settings != null && settings.contains(SETTING_STATUS))
			status = PlaylistStatus.valueOf(settings.getString(SETTING_STATUS,
					PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * currentPlaylist is static, so it outlives one service instance within the process; EXPAND
	 * and SAVE reach the playlist that LOAD produced through it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus ps = readStatus(cw);

		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus ps = readStatus(cw);

		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}

	public Radio131497_PlaylistManager() {
		super("Radio131497_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While SAVING the store is not marked cancelled on destroy; pending or running loads and
		// expansions are.
		if (status != PlaylistStatus.SAVING
				&& storage != null
				&& (storage.isPending() || storage.isRunning()))
			storage.state = TaskState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// CANCEL is acted on here, on the main thread, because IntentService hands intents to
			// onHandleIntent one at a time, so handling it there would wait for the current task.
			// The flag is never cleared, so later LOAD and EXPAND work in this instance also
			// reports cancelled.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// cancel the current task
				if (storage != null)
					storage.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// cancel the service
				stopSelf();
			}
		}
		// The superclass call still queues CANCEL for onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads the playlist from the given file unless it is older than maxAgeMillisecs.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// now is taken before load, so time spent reading the file is not added to its
				// age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// On a cancelled load no status is set here, so it stays at the caller's
				// LOADING and null is returned.
				if (!(storage.isCancelled() || storage.isFailed())) {
					// A maxAgeMillisecs of zero or less turns the age check off. A negative age,
					// where the timestamp is after now, counts as stale. With the one-day default,
					// a file written 90000000 ms ago is stale and one written 3600000 ms ago is
					// fresh.
					long fileAgeMillisecs = (now - storage.timestamp);
					boolean stale = maxAgeMillisecs > 0
							&& (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs);

					if (stale) {
						// file is too old
						setStatus(PlaylistStatus.STALE);
					} else {
						// build the playlist
						playlist = storage.getPlaylist(this);
						// set status
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// file is not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Write the current playlist to storage
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// create the playlist storage
			storage = new PlaylistStore(playlist);

			if (storage == null) {
				return;
			}
			try {
				// SAVED is set before the broadcast so receivers checking readStatus see it. An
				// IOException falls through to ERROR_SAVING below.
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

		return;
	}

	/**
	 * Sets the status and retains it in the shared preferences.
	 */
	private void setStatus(PlaylistStatus status) {
		// set the member variable
		this.status = status;
		SharedPreferences settings = getSharedPreferences(APP + "PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(SETTING_STATUS, status.name());
				// commit writes synchronously, so readStatus elsewhere sees the new value once
				// this returns, and no broadcast sent afterwards runs ahead of the status it
				// reports.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts the current status as an error.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers set it with setStatus before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// initialize
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age is one day
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				// load playlist from disk
				if (filename != null && !"".equals(filename)) {

					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Checked after the load returns, so a CANCEL that arrives during loading
					// still wins. A playlist that was read is then dropped and not made current.
					if (cancelled
							|| (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// if playlist has been load, send broadcast
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced only on a successful load, and
								// before the broadcast, so a receiver calling getCurrentPlaylist
								// sees the new one.
								Radio131497_PlaylistManager.setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// if playlist not has been load, send broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// status here is STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell
							// why nothing loaded.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// initialize
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = Radio131497_PlaylistManager.getCurrentPlaylist();
				// Declared outside the branch so that the cancel and failure broadcasts below can
				// carry the id.
				String playlistId = null;
				int filesResourceId = 0;
				int titlesResourceId = 0;
				int descriptionsResourceId = 0;
				int trackTypesResourceId = 0;
				String filename = null;
				boolean saveAfterExpanding = false;

				Playlist result = null;

				if (playlist != null) {
					playlistId = playlist.getId();

					// get the array resource ids from the intent
					filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// Each resource id defaults to 0 when its extra is absent; all four are
					// expected to name string-array resources.
					titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					filename = intent.getStringExtra(EXTRA_FILENAME);

					saveAfterExpanding =
							!"".equals(filename)
									&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());

								if (expander != null) {
									String[] files = res.getStringArray(filesResourceId);
									String[] titles = res.getStringArray(titlesResourceId);
									String[] descriptions = res.getStringArray(descriptionsResourceId);
									String[] trackTypes = res.getStringArray(trackTypesResourceId);
									result =
										expander.addTracks(files, titles, descriptions, trackTypes)
													.build();
								}
							}
						}
					}

					if (expander != null && expander.isCancelled()) {
						// expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (result != null) {
							// set status
							setStatus(PlaylistStatus.EXPANDED);
							// if playlist has been expanded, send broadcast
							if (result != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist becomes current before the broadcast, so
								// receivers and a later SAVE use it.
								Radio131497_PlaylistManager.setCurrentPlaylist(result);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());

								sendBroadcast(broadcastIntent);
							}
							// save the playlist if required
							if (saveAfterExpanding) {
								// Runs after the EXPANDED broadcast, so status moves on to SAVING,
								// then SAVED or ERROR_SAVING.
								savePlaylist(result, filename);
							}
						} else {
							// expanding failed
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// initialize
				setStatus(PlaylistStatus.SAVING);

				// A null current playlist or a null or empty filename ends in ERROR_SAVING and an
				// error broadcast.
				savePlaylist(Radio131497_PlaylistManager.getCurrentPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// handled by onStartCommand
			}
		}
	}

}
