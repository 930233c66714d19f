/*
 * Serves load, expand and save requests for playlists one at a time on the IntentService worker
 * thread, announcing each result by broadcast. LOAD reads a stored playlist with PlaylistStore
 * and, if it passes the age test, makes it the static currentPlaylist. EXPAND turns that playlist
 * plus string-array resources into a new one through PlaylistExpander, optionally saving it. SAVE
 * writes currentPlaylist to a named file. Every step stores a PlaylistStatus in a field and in
 * private SharedPreferences, which the static helpers read, and CANCEL is handled in
 * onStartCommand by marking the active store or expander cancelled.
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

public class Radio131501_PlaylistManager extends IntentService {

  private static final String ACTION_PREFIX 
    = "com.fenvetor.missouri.Radio131501.PlaylistManager";
  
  // intent actions:
  
  public static final String ACTION_LOAD 
    = ACTION_PREFIX + ".action.LOAD";

  public static final String ACTION_EXPAND
    = ACTION_PREFIX + ".action.EXPAND";

  public static final String ACTION_SAVE
    = ACTION_PREFIX + ".action.SAVE";

  public static final String ACTION_CANCEL
    = ACTION_PREFIX + ".action.CANCEL";
  
  // broadcast actions:
  
  private static final String BROADCAST_ACTION_PREFIX 
    = ACTION_PREFIX + ".broadcast";
  
  /**
   * Sent with CATEGORY_DEFAULT and EXTRA_FILENAME once currentPlaylist holds the loaded playlist,
   * which receivers get from getCurrentPlaylist().
   */
  public static final String BROADCAST_ACTION_PLAYLIST_LOADED
    = BROADCAST_ACTION_PREFIX + ".PLAYLIST_LOADED";
  
  public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED
    = BROADCAST_ACTION_PREFIX + ".PLAYLIST_NOT_LOADED";
  
  public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED
    = BROADCAST_ACTION_PREFIX + ".PLAYLIST_EXPANDED";

  public static final String BROADCAST_ACTION_PLAYLIST_SAVED
    = BROADCAST_ACTION_PREFIX + ".PLAYLIST_SAVED";
  
  /**
   * EXTRA_STATUS holds the status name when sent; the filename or playlist id is added when the
   * failing step has it.
   */
  public static final String BROADCAST_ACTION_ERROR
    = BROADCAST_ACTION_PREFIX + ".ERROR";  
  
  // intent extras:
  
  private static final String EXTRA_PREFIX
    = "com.fenvetor.missouri.PlaylistManager.extra";

  public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";  // for broadcast
  
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";

  /**
   * A value of zero or less disables the age test in loadPlaylist.
   */
  public static final String EXTRA_MAX_AGE_MILLISECS 
    = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

  /**
   * These four extras give string-array resource ids that EXPAND hands to addTracks as files,
   * titles, descriptions and types.
   */
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";

  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";

  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";

  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
  
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
  
  /**
   * Has no effect when EXTRA_FILENAME is the empty string.
   */
  public static final String EXTRA_SAVE_AFTER_EXPANDING 
    = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
  
  
  /**
   * Static, so it survives a single service instance; set by a successful LOAD or EXPAND and by
   * setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  
  /**
   * The worker thread writes these, while onStartCommand and onDestroy read them on the main
   * thread, hence volatile.
   */
  private volatile PlaylistStore playlistStore; // kept for cancelling
  private volatile PlaylistExpander playlistExpander; // in order to call cancel() during onDestroy()
  
  private volatile boolean cancelled; // set by a cancel request
  
  /**
   * Mirrors the last setStatus call; broadcasts report it and onDestroy tests it for SAVING.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  

  /**
   * A constructor is required, and must call the super IntentService(String)
   * constructor with a name for the worker thread.
   */
  public Radio131501_PlaylistManager() {
          super("Radio131501_PlaylistManager");
  }


  static Playlist getCurrentPlaylist() {
          return currentPlaylist;
  }
  
  /**
   * Gives a playlist only if the load was neither cancelled nor failed and the age test passes,
   * otherwise null. A cancelled or failed store leaves status unchanged here; the other outcomes
   * record theirs.
   */
  private Playlist loadPlaylist(final String playlist_filename,
                                final long maxage) {
    Playlist playlist = null;
    
    playlistStore = new PlaylistStore();
    if (playlistStore != null) {
      try {
        long now = System.currentTimeMillis();
        
        playlistStore.load(this, playlist_filename);
        
        // If the store was cancelled, no status is set here and LOADING remains.
        if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
          long lastmod = playlistStore.timestamp;
          // Example, maxage 86400000: a store stamped 90000000 ms ago has age 90000000, beyond
          // maxage, so STALE and null; a future timestamp makes age negative, also STALE.
          long age = now - lastmod;

          // a positive maxage rejects stored playlists older than maxage
          if ((maxage > 0) && ((age < 0) || (age > maxage))) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = playlistStore.getPlaylist(this);
            
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch(FileNotFoundException ex) {
        // FileNotFoundException is an IOException, so this catch has to stay first for a missing
        // file to give NOT_FOUND and not ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch(IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    
    return playlist;
  }

  /**
   * Reads what setStatus committed, from the same file and key; UNKNOWN when nothing is stored
   * yet.
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    final SharedPreferences preferences
      = context.getSharedPreferences("com.fenvetor.missouri.Radio131501.PlaylistManager", 
                                     Context.MODE_PRIVATE);
    
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      final String statuscode = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      
      // valueOf throws IllegalArgumentException for a string that names no PlaylistStatus, so
      // STATUS must only be written with status.name().
      status = PlaylistStatus.valueOf(statuscode);
    }
    
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
          currentPlaylist = playlist;
  }
  
  /**
   * Fails at once on a null playlist or a null or empty filename; otherwise a new PlaylistStore
   * writes the file, then SAVED or ERROR is broadcast.
   */
  private void savePlaylist(final Playlist playlist,
                            final String playlist_filename) {
    if (((playlist == null) || (playlist_filename == null) 
        || ("".equals(playlist_filename)))) {
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlist_filename, null);
        return;
    }
    // Repeated because EXPAND comes here with status EXPANDED; SAVING also keeps onDestroy from
    // cancelling this store.
    setStatus(PlaylistStatus.SAVING);
    
    playlistStore = new PlaylistStore(playlist);
    if (playlistStore == null) {
      return;
    }
    try {
      playlistStore.save(this, playlist_filename);
      
      setStatus(PlaylistStatus.SAVED);
      
      Intent broadcast = new Intent();      
      broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_FILENAME, playlist_filename);
      sendBroadcast(broadcast);
      return;
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    
    // Only an IOException from save leads here.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(playlist_filename, null);
  }

  /**
   * Sets the field first, then commits the name under STATUS; commit is synchronous, so readStatus
   * returns the new value after this call.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;

    final SharedPreferences preferences
      = getSharedPreferences("com.fenvetor.missouri.Radio131501.PlaylistManager", 
                             Context.MODE_PRIVATE);
    
    if (preferences != null) {
      final SharedPreferences.Editor editor
        = preferences.edit();
      
      if (editor != null) {
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends whatever status holds now, so callers set the error status beforehand; a null filename
   * or id is omitted.
   */
  private void broadcastError(final String playlist_filename,
                              final String playlist_id) {
    Intent broadcast = new Intent();      
    broadcast.setAction(BROADCAST_ACTION_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (playlist_filename != null) {
      broadcast.putExtra(EXTRA_FILENAME, playlist_filename);
    }
    if (playlist_id != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
    }
    sendBroadcast(broadcast);
  }

  /**
   * Based on the persisted status, so these answer from any context even when no service instance
   * runs.
   */
  static boolean isExpanding(final ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING); 
  }
  
  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }
  
  static boolean isSavingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }
  
  @Override
  public void onCreate() {
      super.onCreate();
  }
  
  /**
   * While status is SAVING the store is not marked cancelled, leaving a save under way alone; a
   * pending or running expander is cancelled in any case.
   */
  @Override
  public void onDestroy() {
    if ((status != PlaylistStatus.SAVING)
        && (playlistStore != null)
        && ((playlistStore.isPending()) || (playlistStore.isRunning()))) {
      playlistStore.state = TaskState.CANCELLED;
    }
    
    if ((playlistExpander != null)
        && ((playlistExpander.isRunning()) || (playlistExpander.isPending()))) {
      playlistExpander.cancel();
    }
    
    super.onDestroy();
  }
  
  /**
   * Called on the worker thread for one intent at a time; a null intent or unknown action is
   * ignored.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // Set ahead of the filename check, so even a rejected request passes through LOADING.
        setStatus(PlaylistStatus.LOADING);
        String playlist_filename 
          = intent.getStringExtra(EXTRA_FILENAME);
        long maxage_millisecs
          = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // default: one day
        
        if ((playlist_filename == null) || ("".equals(playlist_filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlist_filename, null);
          return;
        }
        
        Playlist playlist
          = loadPlaylist(playlist_filename, maxage_millisecs);

        // A cancel signal wins over a loaded playlist, and that includes a cancelled expander kept
        // from an earlier EXPAND.
        if ((cancelled) 
            || ((playlistStore != null) && (playlistStore.isCancelled()))
            || ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(playlist_filename, null);
        } else if (playlist != null) {
          if (playlist != null) {
            Intent broadcast = new Intent();      
            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, playlist_filename);
            sendBroadcast(broadcast);
          }
        } else {
          // Reached for STALE, NOT_FOUND or ERROR_LOADING. EXTRA_STATUS tells these cases apart.
          Intent broadcast = new Intent();      
          broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra(EXTRA_STATUS, status.name());
          broadcast.putExtra(EXTRA_FILENAME, playlist_filename);
          sendBroadcast(broadcast);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = null;
        // Taken once so the step keeps working on one playlist even if setCurrentPlaylist runs
        // meanwhile.
        Playlist source_playlist = currentPlaylist;
        Resources resources = null;

        if (source_playlist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }

        String playlist_id = source_playlist.getId();

        // An absent extra yields 0, which names no resource, so callers must supply all four array
        // ids.
        int files_ressource_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titles_ressource_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptions_ressource_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int types_ressource_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        
        String filename;
        
        filename =  intent.getStringExtra(EXTRA_FILENAME);
        // The empty string turns saving off; a null filename with the flag set still attempts it,
        // and savePlaylist answers ERROR_SAVING.
        boolean save_after_expanding = (!"".equals(filename)) 
              && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));


        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, source_playlist.getId());
          return;
        } else if (source_playlist != null) {
          resources = getResources();
          if (resources != null) {
            // Given the source's id and name; build() after addTracks returns the new playlist.
            playlistExpander = new PlaylistExpander(source_playlist.getId(),
                                                    source_playlist.getName());
            if (playlistExpander != null) {
              String[] files = resources.getStringArray(files_ressource_id);
              String[] titles = resources.getStringArray(titles_ressource_id);
              String[] descriptions = resources.getStringArray(descriptions_ressource_id);
              String[] types = resources.getStringArray(types_ressource_id);


              playlist = playlistExpander.addTracks(files, titles, descriptions, types).build();
            }
          }
        }
        
        // Only the expander's state is tested here; a playlist from a cancelled expander is thrown
        // away.
        if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist_id);
        } else if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);

          if (playlist != null) {
            Intent broadcast = new Intent();      
            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(broadcast);
          }

          // Comes after the EXPANDED broadcast, so receivers learn of the expansion before SAVED
          // or ERROR.
          if (save_after_expanding) {
            savePlaylist(playlist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlist_id);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        
        Playlist playlist = currentPlaylist;
        String playlist_filename =  intent.getStringExtra(EXTRA_FILENAME);
     
        savePlaylist(playlist, playlist_filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand()
      }
    }
  }

  /**
   * Called on the main thread before the intent is handed to the worker, which lets a cancel reach
   * work already running there; the cancel intent is still passed to super.onStartCommand.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
      cancelled = true;

      if (playlistStore != null) {
        playlistStore.state = TaskState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }

      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }

}
