/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a stored playlist and keeps it
 * only if it is fresh enough. EXPAND adds tracks from string-array resources to the current
 * playlist and can then save it. SAVE writes the current playlist to a file. Every status change
 * goes to a field and to SharedPreferences, which the static readers poll, and outcomes go out as
 * broadcasts. A static field holds the playlist that EXPAND and SAVE work on; CANCEL is caught in
 * onStartCommand on the main thread while jobs run one at a time.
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

public class Radio131499_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives a service instance; it is written after a successful LOAD or EXPAND
	 * and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Mirrors the last value given to setStatus; error broadcasts send its name, and onDestroy
	 * reads it to leave a save in progress alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the main-thread callbacks read this store while the worker thread assigns
	 * it.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared here, so later LOAD jobs on this instance end
	 * as CANCELLED_LOADING, and EXPAND jobs that have a current playlist end as
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus pmStatus = readStatus(ctx);
		return pmStatus == PlaylistStatus.EXPANDING ? true : false;
	}
	
	/**
	 * Reads the persisted status instead of the field, so it works without a running service
	 * instance; a status left from an earlier run is returned as it stands.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus pmStatus = readStatus(ctx);
		return pmStatus == PlaylistStatus.LOADING ||
			pmStatus == PlaylistStatus.EXPANDING ? true : false;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus pmStatus = readStatus(ctx);
		return pmStatus == PlaylistStatus.SAVING ||
			pmStatus == PlaylistStatus.EXPANDING ? true : false;
	}
	
	/**
	 * Returns UNKNOWN when the key was never written; otherwise valueOf restores the enum and
	 * throws IllegalArgumentException for a name not in PlaylistStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus pmStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.fenvetor.missouri.Radio131499.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS"))) {
			pmStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return pmStatus;
	}
	
	/**
	 * The field is set first, then commit() writes synchronously, so readStatus sees the new value
	 * once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = this.getSharedPreferences("com.fenvetor.missouri.Radio131499.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null){
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the playlist only when the load completed and is fresh; otherwise null, with
	 * NOT_FOUND, ERROR_LOADING or STALE in status. A cancelled or failed store leaves LOADING in
	 * place.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Published before loading so a CANCEL during load() can mark this store cancelled.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				
				// Taken before load(), so reading time does not add to the age.
				long now = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					// cancelled: nothing to return
				}
				else {
					// With maxAge 86,400,000 ms and a timestamp 7,200,000 ms old, age is 7,200,000
					// and the playlist is FRESH; a timestamp 90,000,000 ms old is STALE, and a
					// future timestamp gives a negative age, which is STALE unless maxAge is
					// non-positive.
					long age = now - playlistStore.timestamp;
					// a non-positive maximum age accepts any stored playlist
					boolean fresh = maxAge <= 0 || (age >= 0 && age <= maxAge) ? true : false;
					if (fresh) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
	        catch (FileNotFoundException e) {
        		// Caught before IOException, its superclass, so a missing file gets NOT_FOUND
        		// rather than ERROR_LOADING.
        		setStatus(PlaylistStatus.NOT_FOUND);
	        }
	        catch (IOException e2) {
	        	e2.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}
		return playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an ERROR broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {		
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
	        try {
	        	playlistStore.save(this, filename);
		        // SAVED is set only once save() has returned without throwing.
		        setStatus(PlaylistStatus.SAVED);
		        
		        Intent broadcastIntent = new Intent();
			    broadcastIntent.setAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_SAVED");
			    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
		    	this.sendBroadcast(broadcastIntent);
		    	// Returning here skips the shared error tail below.
		    	return;
		        
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	}
	
	/**
	 * Callers set the failing status first, because its name goes into the STATUS extra; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
    	if (filename != null) {
    		broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
    	}
    	if (playlistId != null) {
    		broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
    	this.sendBroadcast(broadcastIntent);
	}

	/**
	 * The name given to IntentService names its worker thread.
	 */
	public Radio131499_PlaylistManager() {
		super("Radio131499_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While SAVING the store is left untouched; otherwise a pending or running load is stopped
		// by setting its state to CANCELLED.
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null) &&
			(playlistStore.isPending() != false || playlistStore.isRunning() != false)) {
			playlistStore.state = TaskState.CANCELLED;
		}
		
		// Only a pending or running expander is cancelled.
		if (expander != null && (expander.isPending() != false || expander.isRunning() != false)) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order; each branch sets an
	 * in-progress status first, then reports the outcome by a broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		 if (intent != null) {
            final String action = intent.getAction();
            if ("com.fenvetor.missouri.Radio131499.PlaylistManager.action.LOAD".equals(action)) {
            	
            	// Set before validating the filename, so pollers see LOADING even when the request
            	// fails at once.
            	setStatus(PlaylistStatus.LOADING);
            	     	
            	String filename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
            	// defaults to one day
            	long maxAge = intent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        		Playlist playlist = null;
        		if ((filename == null) || "".equals(filename)) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
        		}
        		else {
            	
        			playlist = loadPlaylist(filename, maxAge);
        		
        			// Checked after loading, so a CANCEL during the load, or earlier on this
        			// instance, reports CANCELLED_LOADING even when a playlist was loaded, and
        			// currentPlaylist keeps its old value.
        			if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) ||
    						(expander != null && expander.isCancelled())) {
        				setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
    				}
        			else if (playlist != null) {
        			
        				if (playlist != null) {	
        					// broadcast message of playlist loaded
				            Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_LOADED");
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Published before the broadcast so receivers calling
					        // getCurrentPlaylist get the new playlist.
					        currentPlaylist = playlist;
				    		broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
				    		sendBroadcast(broadcastIntent);
        				}
        			}
        			else {
        				// Covers STALE, NOT_FOUND and ERROR_LOADING, plus LOADING left by a store
        				// that failed without throwing; the status extra distinguishes them.
        				Intent broadcastIntent = new Intent();
    			        broadcastIntent.setAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    		    		broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
    		    		broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
    		    		this.sendBroadcast(broadcastIntent);
        			}
        		}
            }
            else if ("com.fenvetor.missouri.Radio131499.PlaylistManager.action.EXPAND".equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
        		
        		Playlist playlist = null;
        		// Needs an earlier LOAD, EXPAND or setCurrentPlaylist; without one the job ends as
        		// ERROR_EXPANDING with no id.
        		Playlist existingPlaylist = currentPlaylist;
        		
        		String playlistId = null;
        		int filesResId = 0;
        		int titlesResId = 0;
        		int descrResId = 0;
        		int typesResId = 0;
        		String outputFilename = null;
        		boolean saveAfterExpanding = false;
        		if (existingPlaylist != null) {
        			playlistId = existingPlaylist.getId();
        			
            		// Each extra must name a string-array resource; the default 0 is not a valid
            		// resource id, and getStringArray throws Resources.NotFoundException for it.
            		filesResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
            		titlesResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
            		descrResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            		typesResId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            		
            		outputFilename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
            		// A null filename passes this test, so the flag is still read and savePlaylist
            		// later ends with ERROR_SAVING.
            		if (!"".equals(outputFilename)) {
            			saveAfterExpanding = intent.getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            		}
        		
	        		if (cancelled) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, existingPlaylist.getId());
	            		// Returning at once means the checks below never see this cancel, so it is
	            		// reported only once.
	            		return;
	        		}
	        		else if (existingPlaylist != null) {
	        			
	        			Resources res = getResources();
	        			if (res != null) {
	        				
			        		// Published before building so onStartCommand or onDestroy can cancel
			        		// it during the build.
			        		expander = new PlaylistExpander(existingPlaylist.getId(), existingPlaylist.getName());
			        		if (expander != null) {
			        			
			        			String[] filenames = res.getStringArray(filesResId);
			        			String[] titles = res.getStringArray(titlesResId);
			        			String[] descriptions = res.getStringArray(descrResId);
			        			String[] trackTypes = res.getStringArray(typesResId);
			        			
			        			playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
			        		}
	        			}
	        		}
	        		
	        		// A cancel during the build wins over any playlist the build returned, and
	        		// currentPlaylist is left unchanged.
	        		if ((expander != null && expander.isCancelled())) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
					}
	        		else if (playlist != null) {
	        			setStatus(PlaylistStatus.EXPANDED);
	        			
	        			if (playlist != null) {	
	        				// broadcast message of playlist expanded
		        			Intent broadcastIntent = new Intent();
		    		        broadcastIntent.setAction("com.fenvetor.missouri.Radio131499.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    		        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		        // Replaced before the broadcast, so a later SAVE writes the expanded
		    		        // playlist.
		    		        currentPlaylist = playlist;
		    		    	broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		    		    	this.sendBroadcast(broadcastIntent);
	        			}
	        			
	        			// Runs after the EXPANDED broadcast, so PLAYLIST_EXPANDED reaches
	        			// listeners before PLAYLIST_SAVED or the save's error.
	        			if (saveAfterExpanding) {
	        				savePlaylist(playlist, outputFilename);
	        			}
	        		}
	        		else {
	        			// Reached when getResources returned null or the build gave no playlist.
	        			setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, playlistId);
	        		}
        		}
        		else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            }
            else if ("com.fenvetor.missouri.Radio131499.PlaylistManager.action.SAVE".equals(action)) {
            	// savePlaylist sets SAVING again on its valid path and ends as ERROR_SAVING with
            	// no current playlist or filename.
            	setStatus(PlaylistStatus.SAVING);
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.fenvetor.missouri.Radio131499.PlaylistManager.action.CANCEL".equals(action)) {
            	// handled in onStartCommand
            }
		 }
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL acts at once instead of
	 * waiting behind the running job: the flag, the store state and expander.cancel() reach a job
	 * in progress, then stopSelf asks the system to stop the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && "com.fenvetor.missouri.Radio131499.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			
			cancelled = true;
			
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		// CANCEL is still queued through super, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
