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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. Responds to the following actions:
 * LOAD, EXPAND, SAVE and CANCEL. Broadcasts the following intent actions:
 * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED,
 * ERROR. The status of the playlist (an enum defined as PlaylistStatus) is
 * persisted in a file called com.fenvetor.missouri.Radio131480.PlaylistManager.xml.
 */
public class Radio131480_PlaylistManager extends IntentService {

	/**
	 * An instance of the currently loaded/expanded playlist. Can be loaded
	 * from a file or expanded.
	 */
	private static Playlist playlist = null;
	
	/**
	 * Loads the playlist from a file. Broadcasts ACTION_PLAYLIST_LOADED
	 * or ACTION_PLAYLIST_NOT_LOADED.
	 */
	public static final String ACTION_LOAD 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.action.LOAD";
	/**
	 * Expands the currently loaded playlist. The expanded playlist
	 * replaces the current one. Broadcasts ACTION_PLAYLIST_EXPANDED.
	 */
	public static final String ACTION_EXPAND 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.action.EXPAND";
	/**
	 * Saves to file after expanding.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Saves the currently loaded/expanded playlist.
	 */
	public static final String ACTION_SAVE 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.action.SAVE";
	/**
	 * Can run concurrently with one or more of ACTION_LOAD, ACTION_EXPAND
	 * or ACTION_SAVE to cancel it.
	 */
	public static final String ACTION_CANCEL 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.action.CANCEL";
	/**
	 * Broadcast after loading a playlist from a file.
	 */
	public static final String ACTION_PLAYLIST_LOADED 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast when a playlist file cannot be found or can not be loaded.
	 * The playlist status tells why, e.g. STALE, NOT_FOUND or ERROR_LOADING.
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast after expanding a playlist. The expanded playlist
	 * replaces the current one.
	 */
	public static final String ACTION_PLAYLIST_EXPANDED 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast after saving a playlist to a file.
	 */
	public static final String ACTION_PLAYLIST_SAVED 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast for errors or cancellation of current pipeline.
	 */
	public static final String ACTION_ERROR 
		= "com.fenvetor.missouri.Radio131480.PlaylistManager.broadcast.ERROR";

	/**
	 * The status of the current playlist. Sent in the ACTION_ERROR broadcast intent.
	 */
	public static final String EXTRA_STATUS = "com.fenvetor.missouri.PlaylistManager.extra.STATUS";
	/**
	 * The file name to be loaded from or saved to.
	 */
	public static final String EXTRA_FILENAME = "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
	/**
	 * The max allowed age for loading a playlist from file (in milliseconds).
	 * Defaults to one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * The id of the current playlist. Can be missing if ACTION_ERROR
	 * was broadcasted as a result of an unsuccessful Load
	 * or Expand attempt.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Resource id of the string array of track types used when expanding.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Resource id of the string array of track files used when expanding.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Resource id of the string array of track titles used when expanding.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * Resource id of the string array of track descriptions used when expanding.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/* Constants used to persist the Status in a shared preferences file */
	public static final String SHARED_PREFS_FILENAME = "com.fenvetor.missouri.Radio131480.PlaylistManager";
	public static final String STATUS = "STATUS";

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
	 * setStatus keeps it equal to the persisted value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** Set when ACTION_CANCEL is received. **/
	private volatile boolean cancelled;

	/** The running tasks, cancelled on ACTION_CANCEL or when
	 * the IntentService is being destroyed.
	 **/
	private volatile PlaylistStore store;
	/**
	 * Both tasks are created on the worker thread and cancelled from the main thread, so each must
	 * be stored here before it runs.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Static, so every instance in the process shares it, and it is lost with the process. Only
	 * the status is persisted.
	 */
	static Playlist getPlaylist() {
		return playlist;
	}

	/** Loads a playlist from a file. Does not set the global
	 * playlist and does not broadcast anything but does set
	 * the playlist Status.
	 * @return The loaded playlist, or null if it is missing, stale or unreadable.
	 */
	private Playlist loadPlaylist(String latestPlaylistName, long maxAgeMilliseconds) {
		Playlist loadedPlaylist = null;
		
		// Assigned to the field before loading so a cancel on the main thread can reach it.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Determine whether the playlist is stale.
				long now 			= System.currentTimeMillis();
				// The time is taken before loading, so time spent reading the file does not add to
				// the age.
				store.load(this, latestPlaylistName);
				// If the store ends cancelled, no status is set here and null is returned.
				if (!store.isCancelled() && !store.isFailed()) { // Loaded succesfully.
					long actualAge 	= now - store.timestamp;
					// A max age of zero or less turns the check off. A future timestamp gives a
					// negative age and counts as stale. Example: max age 86,400,000 and a file
					// saved two hours ago give age 7,200,000, which is fresh.
					if (maxAgeMilliseconds <= 0L || actualAge >= 0L && actualAge <= maxAgeMilliseconds) {
						loadedPlaylist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(STATUS)) {
				// The stored string must be a PlaylistStatus constant name, or valueOf throws
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Sets the current playlist.
	 */
	static void setPlaylist(Playlist p) {
		playlist = p;
	}

	/**
	 * Saves a playlist to a file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Starts true so every path that does not finish the save ends in ERROR_SAVING. That
		// includes a null playlist, an empty filename and an IOException.
		boolean error = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
	
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast
					Intent savedIntent = new Intent();
					savedIntent.setAction(ACTION_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(savedIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);	
			broadcastError(filename, null);
		}
	}
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it. commit writes synchronously, so
		// the stored value is current before any broadcast that follows.
		this.status = status;
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);			
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);			
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Broadcast Receivers of Radio131480_PlaylistManager can call this method to be sure to enable or not their UI based
	 * on whether any of this class of services is expanding.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if loading or expanding is happening. Useful for blocking the UI so that no parallel
	 * or subsequent tasks can be started.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return  (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if saving or expanding is happening. Useful for blocking the UI so that no parallel
	 * or subsequent tasks can be started.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING);
	}
	
	public Radio131480_PlaylistManager() {
		super("Radio131480_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
        // Cancels any running tasks.
		if (status != PlaylistStatus.SAVING) {
			// While saving, the store is left running so the file write is not cut off. The
			// expander is cancelled either way.
			if (store != null && (store.isRunning() || store.isPending())) {
		        store.state = TaskState.CANCELLED;			
			}
		}
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
		super.onDestroy();
	}

	/** Handles Intent directives received from the UI: ACTION_LOAD, ACTION_EXPAND,
	 * ACTION_SAVE and ACTION_CANCEL.
	 * */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String latestPlaylistName = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. Zero or less
				// accepts any age.
				final long age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24);
				
				// A null or empty name skips loading and reports ERROR_LOADING.
				if (latestPlaylistName != null && !"".equals(latestPlaylistName)) {
		        	Playlist loadedPlaylist = loadPlaylist(latestPlaylistName, age);
					// A cancel can arrive on the main thread at any point during the load, so the
					// flag and both tasks are checked. A cancel wins over a successful load.
					if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
						// Cancelled while loading.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(latestPlaylistName, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								// Broadcasts the successful load.
								Intent broadcast = new Intent();
								broadcast.setAction(ACTION_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers calling getPlaylist get
								// the new playlist.
								setPlaylist(loadedPlaylist);
								broadcast.putExtra(EXTRA_FILENAME, latestPlaylistName);
								sendBroadcast(broadcast);
							}
						} else {
							// Broadcasts the unsuccessful load.
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, latestPlaylistName);
							sendBroadcast(broadcast);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(latestPlaylistName, null);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// Intents reach this method one at a time, so a cancel handled here would run only
				// after the task it should stop.
				;// Actual processing done in onStartCommand() upon cancelled being set to true.
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so a later setPlaylist cannot swap the playlist during
				// expansion.
				final Playlist currentPlaylist = playlist;
				if (currentPlaylist != null) {
					final String playlistName = currentPlaylist.getId();
					// All four ids are required. 0 is not a valid resource id, so getStringArray
					// throws Resources.NotFoundException when an extra is missing.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int kind_resourcesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String intentFilename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename with the save flag set still
					// asks to save. savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding 	= !"".equals(intentFilename)
								&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					// The flag is only ever set to true in this class, so after a cancel every
					// later expand in this instance is reported as cancelled.
					if (cancelled) { // Skips expanding once the service has been cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else {
				        if (currentPlaylist != null) {
					        Resources resources = getResources();
					        if (resources != null) {
								// Stored before build() so onStartCommand or onDestroy can cancel
								// it mid-run.
								expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] kind_resources = resources.getStringArray(kind_resourcesResId);
						        	expandedPlaylist = expander.setTracks(currentPlaylist.getTracks())
						        			.addTracks(files, titles, descriptions, kind_resources)
						        			.build();
			        			}
			        		}
				        }
					}
					// A cancel during build() is reported as CANCELLED_EXPANDING with the
					// playlist id, not as an expansion error.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistName);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							if (expandedPlaylist != null) {
								// Broadcast.
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast so receivers read the expanded
								// playlist.
								setPlaylist(expandedPlaylist);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
		
							// Saving follows the EXPANDED broadcast, so receivers get
							// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ACTION_ERROR.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, intentFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistName);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, before it is queued, so it can stop a
		// task the worker thread is still running.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// Cancels running tasks.
			if (store != null) {
		        store.state = TaskState.CANCELLED;
			}
	        if (expander != null) {
	            expander.cancel();
	        }
	        stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
