/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * choosing the work by intent action and reporting each outcome with a broadcast. Two pieces of
 * state are shared: the static current playlist, which a successful load or expansion replaces and
 * a save reads, and the status, which setStatus keeps in a field and mirrors into private
 * preferences so the static readStatus helpers can query it from elsewhere. EXPAND and SAVE need a
 * current playlist first, from a LOAD or setCurrentPlaylist. CANCEL is acted on in onStartCommand,
 * on the main thread, before it is queued.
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

public class Radio131473_PlaylistManager extends IntentService {
	/**
	 * Store used by the latest load or save. It is volatile because onStartCommand and onDestroy
	 * read it on the main thread while onHandleIntent replaces it on the worker thread.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Expander from the latest EXPAND request. It stays set afterwards, so the cancellation check
	 * in LOAD also looks at it.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * In-memory copy of the last status, read when building broadcast extras; setStatus also
	 * writes it to preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and not cleared anywhere in this class, so for the rest of this
	 * instance's life a LOAD reports CANCELLED_LOADING and an EXPAND stops before expanding.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Static, so it outlives a service instance and is shared by every instance in the process.
	 */
	private static Playlist currentPlaylist;

    public Radio131473_PlaylistManager() {
        super("Radio131473_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    /**
     * Returns the stored playlist only when it is no older than maxAgeMillis, setting FRESH.
     * Otherwise it returns null with NOT_FOUND, STALE or ERROR_LOADING. A cancelled load
     * returns null and leaves the caller's LOADING status in place.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    	long now;
		Playlist playlist = null;

		// A new store is made for each load and published in the field, so a CANCEL arriving
		// meanwhile reaches this load.
		playlistFile = new PlaylistStore();

		if (playlistFile != null) {
	    	try {
				// The time is taken before reading, so the time spent loading is not counted in
				// the age.
				now = System.currentTimeMillis();

	    		playlistFile.load(this, fileName);

	    		// If the store reports failure without throwing, no status is set here, so the
	    		// caller's LOADING stays and the NOT_LOADED broadcast carries LOADING.
	    		if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
	    			long age = now - playlistFile.timestamp;
	    			
	    			// A zero or negative max age turns the age check off. A timestamp in the
	    			// future (age < 0) counts as stale. For example, with the default 86400000 ms, a
	    			// file saved 90000000 ms ago is rejected.
	    			if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
			    		playlist = playlistFile.getPlaylist(this);

			    		setStatus(PlaylistStatus.FRESH);
	    			} else {
			    		// Playlist is too old
		    			setStatus(PlaylistStatus.STALE);	    				
	    			}
	    		}
			} catch (FileNotFoundException e) {
	    		// FileNotFoundException is a subclass of IOException, so it must be caught first;
	    		// otherwise a missing file would be reported as ERROR_LOADING.
	    		setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

    /**
     * Works without a running service because it only reads preferences. Returns UNKNOWN until
     * setStatus has stored a value. The preference file name belongs to this class, so each
     * manager class keeps its own status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences;

		preferences = context.getSharedPreferences("com.fenvetor.missouri.Radio131473.PlaylistManager", Context.MODE_PRIVATE);
		
		if ((preferences != null) && preferences.contains("STATUS")) {
	   		// setStatus stores name(), so valueOf gets back the same constant, e.g. "SAVED"
	   		// becomes SAVED.
	   		status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

    /**
     * Lets other code supply the playlist that EXPAND and SAVE use without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	Radio131473_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty file name, or an IOException from save all fall through to
     * ERROR_SAVING and an ERROR broadcast carrying the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
    	if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
    		// Set here as well because EXPAND calls this directly. While SAVING, onDestroy does
    		// not cancel the store.
    		setStatus(PlaylistStatus.SAVING);
  	
	    	playlistFile = new PlaylistStore(playlist);

	    	if (playlistFile == null) {
	    		return;
	    	}

    		try {
	    		playlistFile.save(this, fileName);

    			// The status is committed before the broadcast, so a receiver calling readStatus
    			// sees SAVED.
    			setStatus(PlaylistStatus.SAVED);

		        Intent intent;
			
				intent = new Intent();
				intent.setAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(intent);

				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
		    }
    	}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

    /**
     * commit() writes synchronously, so the stored status is current before the caller's next
     * step, such as a broadcast.
     */
    private void setStatus(PlaylistStatus newStatus) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		
		status = newStatus;
		
		preferences = getSharedPreferences("com.fenvetor.missouri.Radio131473.PlaylistManager", Context.MODE_PRIVATE);
		
		if (preferences != null) {
			editor = preferences.edit();
			
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

    /**
     * The ERROR broadcast carries the current status name so receivers can tell which step failed;
     * file name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent;
	
		intent = new Intent();
		intent.setAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());

		if (fileName != null) {
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", fileName);
		}

		if (playlistId != null) {
			intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING; 
	}

	/**
	 * True for LOADING or EXPANDING, read from preferences, so it also works from components
	 * outside this service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
    public void onCreate() {
        super.onCreate();
     }

    @Override
    public void onDestroy() {
		// A store is not cancelled while SAVING, so a write in progress can finish; it is
		// cancelled by setting its state directly.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
	    	playlistFile.state = TaskState.CANCELLED;
		}

		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
	    	playlistExpander.cancel();
		}

		super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	boolean saveAfterExpanding;
    	long maxAgeMillis;
		String action;
		String fileName;
		String playlistId;
		Playlist playlist;

    	if (intent != null) {
			action = intent.getAction();

			if ("com.fenvetor.missouri.Radio131473.PlaylistManager.action.LOAD".equals(action)) {
				// Attempt to load Playlist
				setStatus(PlaylistStatus.LOADING);
				
				fileName = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 hours.
				maxAgeMillis = intent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

		    	// A null or empty name fails before any store is created, so playlistFile still
		    	// holds whatever an earlier request left.
		    	if ((fileName == null) || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);

					return;
		    	}
		
				playlist = loadPlaylist(fileName, maxAgeMillis);

				// Cancellation wins even over a successful read: the loaded playlist is dropped
				// and currentPlaylist is unchanged.
				if (cancelRequested ||
					((playlistFile != null) && playlistFile.isCancelled()) ||
					((playlistExpander != null) && playlistExpander.isCancelled())) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else {
					if (playlist != null) {
				        Intent resultIntent;
						
						if (playlist != null) {
				    		resultIntent = new Intent();
				    		resultIntent.setAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_LOADED");
				    		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
				    		// currentPlaylist is set before the broadcast, so a receiver calling
				    		// getCurrentPlaylist gets the new one.
				    		Radio131473_PlaylistManager.currentPlaylist = playlist;

				    		resultIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", fileName);
				           	sendBroadcast(resultIntent);
						}
					} else {
						Intent resultIntent;

						resultIntent = new Intent();
			    		resultIntent.setAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    			resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
						resultIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
			    		resultIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", fileName);
			           	sendBroadcast(resultIntent);
					}
				}
			} else if ("com.fenvetor.missouri.Radio131473.PlaylistManager.action.EXPAND".equals(action)) {
				// Attempt to expand current Playlist
				setStatus(PlaylistStatus.EXPANDING);
				
				playlist = Radio131473_PlaylistManager.getCurrentPlaylist();
				
				// If a current Playlist exists
				if (playlist != null) {
					int filesResId;
					int titlesResId;
					int descriptionsResId;
					int trackChangeResId;
					
					saveAfterExpanding = false;
					playlistId = playlist.getId();
					// Each id defaults to 0 when the extra is missing, and 0 is not a valid
					// resource id, so callers must supply all four.
					filesResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackChangeResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					fileName = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");

					// A null name also passes this test, e.g. no FILENAME extra with
					// SAVE_AFTER_EXPANDING true, and savePlaylist then reports ERROR_SAVING. Only
					// an empty name turns saving off.
					if (!"".equals(fileName)) {
						saveAfterExpanding = intent.getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					// Checked once, before expanding; the early return leaves currentPlaylist
					// unchanged.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						if (playlist != null) {
							Resources res;
	
							res = getResources();

							if (res != null) {
								String[] fileNameSfx;
								String[] titleSfx;
								String[] descriptionSfx;
								String[] trackChangeSfx;
		
								// Published in the field so a CANCEL arriving during expansion can
								// reach it.
								playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
		
								if (playlistExpander != null) {
					    			fileNameSfx = res.getStringArray(filesResId);
					    			titleSfx = res.getStringArray(titlesResId);
					    			descriptionSfx = res.getStringArray(descriptionsResId);
					    			trackChangeSfx = res.getStringArray(trackChangeResId);

									// The existing tracks are seeded first and the resource arrays
									// are added after them. Only the local variable changes here;
									// currentPlaylist is replaced only if the checks below pass.
									playlist = playlistExpander.setTracks(playlist.getTracks())
		   							   					 	   .addTracks(fileNameSfx, titleSfx, descriptionSfx, trackChangeSfx)
		   							   					 	   .build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						}
					}

					// playlistId was taken before the expansion, so the ERROR broadcast carries
					// the original id even when playlist has been replaced or set to null.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

				        Intent resultIntent;
						
						if (playlist != null) {
				    		resultIntent = new Intent();
				    		resultIntent.setAction("com.fenvetor.missouri.Radio131473.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				    		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
				    		Radio131473_PlaylistManager.currentPlaylist = playlist;

				    		resultIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
				           	sendBroadcast(resultIntent);
						}

						// Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
						// first, then SAVED or an ERROR with ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist to expand, so the ERROR broadcast carries neither a file
					// name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.fenvetor.missouri.Radio131473.PlaylistManager.action.SAVE".equals(action)) {
				// Attempt to save current Playlist
				setStatus(PlaylistStatus.SAVING);
				// If nothing has been loaded the current playlist is null, and savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(Radio131473_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));
			} else if ("com.fenvetor.missouri.Radio131473.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && "com.fenvetor.missouri.Radio131473.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelRequested = true;
	
			if (playlistFile != null) {
		    	playlistFile.state = TaskState.CANCELLED;
			}
	
			if (playlistExpander != null) {
		    	playlistExpander.cancel();
			}
	
			// stopSelf asks the system to stop the service, which leads to onDestroy.
			stopSelf();
		}

		// A CANCEL intent is still passed on and queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
    }
}
