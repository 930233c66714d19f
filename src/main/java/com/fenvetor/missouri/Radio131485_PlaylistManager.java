/*
 * Runs playlist jobs (load a stored playlist, extend it with tracks from string-array resources,
 * save it) one intent at a time on the IntentService worker thread, and announces the outcome by
 * broadcast. Status is held in a volatile field and committed to this class's own preferences
 * file, so other components can poll it through the static helpers. The static current playlist is
 * the hand-off between jobs: LOAD fills it, EXPAND builds on it and replaces it, SAVE writes it,
 * so LOAD must come first. A CANCEL intent is handled in onStartCommand by flagging the active
 * store or expander and stopping the service.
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
 * An {@link android.app.IntentService} subclass for processing a playlist.
 */
public class Radio131485_PlaylistManager extends IntentService {
	/**
	 * Preferences file used only for the persisted status; it differs from the other manager
	 * class's file, so each class's status is tracked separately.
	 */
	static final String PREF_FILE_NAME = "com.fenvetor.missouri.Radio131485.PlaylistManager";
	static final String PREF_STATUS = "STATUS";
	static final String ACTION_CANCEL =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.action.CANCEL";
	static final String ACTION_LOAD =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.action.SAVE";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_LOADED =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR =
			"com.fenvetor.missouri.Radio131485.PlaylistManager.broadcast.ERROR";
	static final String EXTRA_FILENAME =
			"com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS =
			"com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID =
			"com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID =
			"com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID =
			"com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS =
			"com.fenvetor.missouri.PlaylistManager.extra.STATUS";
	/**
	 * Mirrors the last value given to setStatus; error and not-loaded broadcasts copy it, so it
	 * must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	/**
	 * Set on the worker thread by EXPAND and read on the main thread by onStartCommand and
	 * onDestroy, hence volatile.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Static and not volatile; shared by all instances of this class and kept after an instance is
	 * destroyed.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set to true only by a CANCEL intent; nothing in this class sets it back.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates the service; the class name names its worker thread.
	 */
	public Radio131485_PlaylistManager() {
		super(Radio131485_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null on cancel, stale age or exception. A store cancel leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The age is measured from the time just before the read.
				long loadTime = System.currentTimeMillis();
				store.load(this, filename);
                // When the store is cancelled or failed without throwing, no status is written, so
                // it remains LOADING and null is returned.
                if (!store.isCancelled() && !store.isFailed()) { // if not cancelled or error reading playlist
                	long playlistAge = loadTime - store.timestamp;
                	// With maxAge 0 or below the check is skipped. Example: maxAge 60000 and a
                	// timestamp 90000 ms before loadTime give age 90000 > 60000, so the result is
                	// STALE and null is returned; a timestamp after loadTime also counts as stale.
                	if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
                		setStatus(PlaylistStatus.STALE);
                	} else {
                		result = store.getPlaylist(this);
                		setStatus(PlaylistStatus.FRESH);
                	}
                }
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException subtype, so it must be caught first to
				// yield NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Reads the persisted status with any Context; absent key gives UNKNOWN, and an unrecognised
	 * stored name makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = c.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
    	if (prefs != null && prefs.contains(PREF_STATUS)) {
    		status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
    				PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio131485_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Success sets SAVED and broadcasts the filename; a null playlist, a null or empty name, or an
	 * IOException leads to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(p);
			if (store != null) {
				try {
					store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
            		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            		sendBroadcast(broadcastIntent);
                    // Leaving here keeps the success path away from the error handling after the
                    // block.
                    return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a status change is visible to readStatus as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
    	SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
    	if (prefs != null) {
	    	SharedPreferences.Editor prefsEditor = prefs.edit();
	    	if (prefsEditor != null) {
	    		prefsEditor.putString(PREF_STATUS, s.name());
	    		prefsEditor.commit();
	    	}
    	}
	}

	/**
	 * The status extra comes from the field, so callers set the failure status first; null
	 * filename or id extras are left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Based on the stored status, so these still answer after the service instance has gone.
	 */
	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

    @Override
    public void onDestroy() {
    	// While saving, the store is not cancelled, so a file write is allowed to finish during
    	// destruction.
    	if (status != PlaylistStatus.SAVING && store != null) {
    		if (store.isRunning() || store.isPending()) {
    			store.state = TaskState.CANCELLED;
    		}
    	}
    	if (expander != null) {
    		if (expander.isRunning() || expander.isPending()) {
    			expander.cancel();
    		}
    	}
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A max age of 86400000 ms, that is 24 hours, is used when the extra is absent.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
	                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any of three signals counts as a cancel: the CANCEL flag, the store's state,
					// or a cancelled expander from an earlier expand.
					if (cancelled || (store != null && store.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
		                        Intent broadcastIntent = new Intent();
		                		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                		// The current playlist is replaced before broadcasting, so
		                		// receivers reading it find the loaded one.
		                		setCurrentPlaylist(playlist);
		                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		                		sendBroadcast(broadcastIntent);
							}
						} else {
	                        Intent broadcastIntent = new Intent();
	                		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
	                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                		sendBroadcast(broadcastIntent);
						}
					}
                }
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPAND needs a current playlist from a previous LOAD or EXPAND.
				setStatus(PlaylistStatus.EXPANDING);
				// Get the current playlist.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
                    final String playlistId = playlist.getId();
					// Get expander parameters from calling Intent.
					int expanderFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int expanderTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int expanderDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int expanderTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME); // if file should be saved
					// A null filename still passes the empty-string test, so the boolean extra
					// alone decides; savePlaylist then reports ERROR_SAVING for the null name.
					boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel received before expansion starts returns with CANCELLED_EXPANDING
					// and leaves the current playlist unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(expanderFilesResId);
								String[] titles = res.getStringArray(expanderTitlesResId);
								String[] descriptions = res.getStringArray(expanderDescriptionsResId);
								String[] types = res.getStringArray(expanderTrackTypesResId);
								// The expander takes the current tracks, adds one entry per item
								// of the four parallel resource arrays, and build produces the new
								// playlist.
								playlist = expander.setTracks(playlist.getTracks())
									.addTracks(files, titles, descriptions, types)
									.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// Cancellation during build comes from onStartCommand on another thread, so it
					// is tested after build returns.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
		                        Intent broadcastIntent = new Intent();
		                		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                		// The expanded playlist becomes current before the broadcast; the
		                		// save runs afterwards, so its outcome is broadcast after
		                		// EXPANDED.
		                		setCurrentPlaylist(playlist);
		                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
		                		sendBroadcast(broadcastIntent);
							}
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
						}
					}
				} else {
					// Reached when no playlist has been loaded; the error broadcast carries no
					// filename or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist; an absent current playlist
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here on the main thread so a job running in onHandleIntent can be interrupted.
        // The intent is then handed to super, which queues it, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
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
