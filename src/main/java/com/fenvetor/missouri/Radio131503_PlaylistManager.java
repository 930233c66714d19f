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
 * Handles all activity related to saving and loading a playlist, as well as expanding it from a
 * default playlist. <br/><br/>
 */
public class Radio131503_PlaylistManager extends IntentService {

  /**
   * Every broadcast from this service adds this category, so a receiver's intent filter must
   * declare it to be matched.
   */
  final static String RECEIVER_CATEGORY  = "android.intent.category.DEFAULT";

  /* Actions handled by this service */
  final static String ACTION_LOAD_PLAYLIST    = "com.fenvetor.missouri.Radio131503.PlaylistManager.action.LOAD";
  /**
   * Action strings carry this class's name, so intents for this manager never match another
   * manager's actions.
   */
  final static String ACTION_EXPAND_PLAYLIST  = "com.fenvetor.missouri.Radio131503.PlaylistManager.action.EXPAND";
  final static String ACTION_SAVE_PLAYLIST    = "com.fenvetor.missouri.Radio131503.PlaylistManager.action.SAVE";
  final static String ACTION_CANCEL_SERVICE   = "com.fenvetor.missouri.Radio131503.PlaylistManager.action.CANCEL";

  /* Broadcast actions for Callbacks */
  final static String PLAYLIST_LOADED_ACTION      = "com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_LOADED";
  final static String PLAYLIST_NOT_LOADED_ACTION  = "com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  final static String PLAYLIST_SAVED_ACTION       = "com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_SAVED";
  final static String PLAYLIST_EXPANDED_ACTION    = "com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  final static String PLAYLIST_ERROR_ACTION       = "com.fenvetor.missouri.Radio131503.PlaylistManager.broadcast.ERROR";

  // Intent extras
  final static String FILENAME_EXTRA            = "com.fenvetor.missouri.PlaylistManager.extra.FILENAME";
  /**
   * Resource ID extras default to 0 when absent. 0 is not a valid resource ID, so an expand
   * request must supply all four.
   */
  final static String FILES_RES_ID_EXTRA        = "com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID";
  final static String TITLES_RES_ID_EXTRA       = "com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID";
  final static String DESCRIPTIONS_RES_ID_EXTRA = "com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  final static String TRACK_TYPES_RES_ID_EXTRA  = "com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  final static String PLAYLIST_ID_EXTRA         = "com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID";
  final static String STATUS_EXTRA              = "com.fenvetor.missouri.PlaylistManager.extra.STATUS";
  final static String MAX_AGE_EXTRA             = "com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS";
  final static String SAVE_EXTRA                = "com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  // One day
  final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
  
  /**
   * Status is persisted under a per-class preferences file so other components can read it through
   * getStatus without binding to the service.
   */
  private final static String STATUS_FILE = "com.fenvetor.missouri.Radio131503.PlaylistManager";
  private final static String STATUS_KEY = "STATUS";
  
  /**
   * Static, so the playlist outlives this service instance and is shared by every caller in the
   * process. Load and expand replace it; expand and save read it.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
   * worker thread. Once set, it stays true for the rest of this instance's life.
   */
  private volatile boolean cancelled = false;
  private volatile PlaylistStore store;
  private volatile PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  /**
   * Constructs a new playlist manager.
   */
  public Radio131503_PlaylistManager() {
    // Names the worker thread that processes queued intents one at a time.
    super("Radio131503_PlaylistManager");
  }
  

  /**
   * Returns the currently active playlist, held as a class variable.
   * @return Currently active {@link Playlist}.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * Returns the playlist manager's last-stored status.
   * @param context   Context
   * @return  Playlist manager's last-stored {@link PlaylistStatus}.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = context.getSharedPreferences(STATUS_FILE, Context.MODE_PRIVATE);
    if (settings != null && settings.contains(STATUS_KEY)) {
      // The stored string must be a PlaylistStatus name; valueOf throws IllegalArgumentException
      // for anything else.
      status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  /**
   * Returns the boolean (true if expanding) indicating whether the playlist manager 
   * is currently expanding a playlist.
   * @param context Context
   * @return true if playlist manager is expanding a playlist.
   */
  static boolean isExpanding(ContextWrapper context) {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Returns the boolean (true if either loading or expanding) indicating whether the playlist manager 
   * is currently loading or expanding a playlist.
   * @param context Context
   * @return true if playlist manager is either loading or expanding a playlist.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns the boolean (true if either saving or expanding) indicating whether the  
   * playlist manager is currently saving or expanding a playlist.
   * @param context Context
   * @return true if playlist manager is saving or expanding a playlist.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Sets the currently active playlist, held as a class variable.
   * @param playlist  Playlist to set as the current {@link Playlist}.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    Radio131503_PlaylistManager.currentPlaylist = playlist;
  }

 
  @Override
  public void onCreate() {
    super.onCreate();
  }
  
  @Override
  public void onDestroy() {
    //Cancel any task that's running, as long as it's not saving the file
    if (status != PlaylistStatus.SAVING) {
      // Cancels the store by setting its state directly. A store in the middle of saving is left
      // alone so the file write can finish.
      if (store != null && (store.isRunning() || store.isPending())) {
        store.state = TaskState.CANCELLED;
      }
    }
    // The expander is cancelled whatever the status is.
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      
      // Load a playlist
      if (ACTION_LOAD_PLAYLIST.equals(action)) {
        // Set before reading extras so that isLoadingOrExpanding reports true for the whole load.
        setStatus(PlaylistStatus.LOADING);
        Playlist loadedPlaylist = null;  // Will hold the loaded playlist
        String filename  = intent.getStringExtra(FILENAME_EXTRA);
        // With no extra, files older than one day are rejected. Zero or a negative value disables
        // the age check.
        long maxAgeMilliSecs = intent.getLongExtra(MAX_AGE_EXTRA, DEFAULT_MAX_AGE_MILLISECS);
        if (filename != null && ! "".equals(filename)) {
          loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);          
          // Cancellation wins over a successful read: the playlist is dropped and the current
          // playlist is left unchanged.
          if (cancelled
              || (store != null && store.isCancelled())
              || (expander != null && expander.isCancelled()) ) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (loadedPlaylist != null) {
            // Broadcast the loaded playlist
            if (loadedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
              broadcastIntent.addCategory(RECEIVER_CATEGORY);
              // The current playlist is replaced before sending, because the broadcast carries
              // only the filename and receivers fetch the playlist with getCurrentPlaylist.
              setCurrentPlaylist(loadedPlaylist);
              broadcastIntent.putExtra(FILENAME_EXTRA, filename);
              sendBroadcast(broadcastIntent);
            }
          }
          else {
            // Did not find or build a playlist, so broadcast an error with the status
            Intent broadcastIntent = new Intent();
            // The status extra holds what loadPlaylist left behind: STALE, NOT_FOUND or
            // ERROR_LOADING.
            broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
            broadcastIntent.addCategory(RECEIVER_CATEGORY);
            broadcastIntent.putExtra(STATUS_EXTRA, status.name());
            broadcastIntent.putExtra(FILENAME_EXTRA, filename);
            sendBroadcast(broadcastIntent);
          }
        } // if handled filename
        else {
          // No filename given
          setStatus(PlaylistStatus.ERROR_LOADING);
          // The filename may be null here, in which case broadcastError leaves it out.
          broadcastError(filename, null);
        }  
      } // if loading playlist
      
      // Expand a default playlist
      else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
        Playlist expandedPlaylist = null;  // Will hold the expanded playlist if can be successfully expanded
        setStatus(PlaylistStatus.EXPANDING);
        Playlist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null) {
          String playlistId = currentPlaylist.getId();
          int files = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
          int titles = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
          int descriptions = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
          int types = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
          // A missing filename is null, and null is not equal to "", so doSave can still be true.
          // savePlaylist then reports ERROR_SAVING.
          String filename = intent.getStringExtra(FILENAME_EXTRA);
  
          // Save the expanded playlist only if requested and the filename isn't empty
          boolean doSave = (! "".equals(filename) && intent.getBooleanExtra(SAVE_EXTRA, false));
          
          // Expand the default playlist, using file, title, description, and track type strings from arrays in Resources
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.getId());
            return;
          }          
          else if (currentPlaylist != null ) {
            Resources res = getResources();
            if (res != null) {
              // Kept in a field so that onStartCommand and onDestroy can cancel the expansion
              // while it runs.
              expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
              if (expander != null) {
                String[] filesArr = res.getStringArray(files);
                String[] titlesArr = res.getStringArray(titles);
                String[] descriptionsArr = res.getStringArray(descriptions);
                String[] typesArr = res.getStringArray(types);
                // Existing tracks are set first, then the resource arrays are appended after them.
                expandedPlaylist = expander.setTracks(currentPlaylist.getTracks())
                      .addTracks(filesArr, titlesArr, descriptionsArr, typesArr)
                      .build();
              }
            }
          }
          // A cancellation during build takes precedence over any playlist it returned.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }          
          else {  
            if (expandedPlaylist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              if (expandedPlaylist != null) {
                // Broadcast the expanded playlist
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                broadcastIntent.addCategory(RECEIVER_CATEGORY);
                // Replaced before the broadcast is sent, so receivers reading getCurrentPlaylist
                // see the expanded playlist.
                setCurrentPlaylist(expandedPlaylist);
                broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.getId());
                sendBroadcast(broadcastIntent);
              }
              // Saving happens after the EXPANDED broadcast. The status then moves on to SAVING
              // and then SAVED or ERROR_SAVING, so receivers can get both broadcasts.
              if (doSave) {
                savePlaylist(expandedPlaylist, filename);
              }
            }
            else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          }
        }
        else {
          // No current playlist
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // Neither filename nor id is known here, so the error broadcast carries only the status.
          broadcastError(null, null);
        }
      } // if expanding playlist
        
      // Save a playlist
      else if (ACTION_SAVE_PLAYLIST.equals(action)) {
        // Set here so isSavingOrExpanding is true at once. savePlaylist sets it again or changes
        // it to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        Playlist currentPlaylist = getCurrentPlaylist();
        String filename  = intent.getStringExtra(FILENAME_EXTRA);
        // Saves whatever playlist is current, which may be null if nothing has been loaded or
        // expanded yet.
        savePlaylist(currentPlaylist, filename);
      }

      // Cancelling is handled in onStartCommand()
      else if (ACTION_CANCEL_SERVICE.equals(action)) {
        
        
      }
    } // if intent is not null
    
  } 
  
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Handles canceling the service before calling the superclass onStartCommand()
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL_SERVICE.equals(action)) {
        // Runs on the main thread before the intent is queued, so a load or expand already in
        // progress on the worker thread sees the flag.
        cancelled = true;
        if (store != null) {
          store.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Without a start id, stopSelf stops the service even if other intents are still queued,
        // and onDestroy runs.
        this.stopSelf();
      }
    }
    // The super call still queues the intent. A cancel intent reaching onHandleIntent does
    // nothing.
    return super.onStartCommand(intent, flags, startId);
  }
  
  
  /* Private methods */

  /**
   * Loads a playlist from local storage.
   * 
   * @param fileName     Name of the file to load.
   * @param maxAgeMilliSecs   Maximum file age as long (use zero or a negative number to ignore).
   * @return {@link Playlist} object populated from the file.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
    Playlist outPlaylist = null;   //Initially null -- set if loading succeeds
    store = new PlaylistStore();
    if (store != null) {
      try {
        // Captured before reading, so the age is measured from when the load began.
        Long timeNow = System.currentTimeMillis();
        store.load(this, fileName);
        // If the store is cancelled, no status is set and it stays LOADING.
        if (!store.isCancelled() && !store.isFailed()) {  // Did not cancel or error upon check for pre-existing file
          // A negative age means the file's timestamp is in the future, and that fails the age
          // check. Example: with a limit of 86400000, a file modified 3600000 ms ago loads as
          // FRESH, while one modified 90000000 ms ago is STALE.
          Long age = timeNow - store.timestamp;  // Compare timeNow from before call to file date
          // NOTE: If maxAgeMilliSecs parameter > 0, also checks if file age seems reasonable
          if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
            // This only returns the playlist. The caller decides whether it becomes current.
            outPlaylist = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH); // loaded playlist (currentPlaylist static set by caller)
          } 
          else {
            setStatus(PlaylistStatus.STALE);  // not loaded because older than maximum age desired
          }
        }
      } 
      catch (FileNotFoundException e) {
        // This catch must stay before IOException because FileNotFoundException is a subclass of
        // it.
        setStatus(PlaylistStatus.NOT_FOUND);
      } 
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    } // if store is not null
    return outPlaylist;
  }
  
  /**
   * Saves the given playlist to local storage.
   * @param playlist Playlist to save.
   * @param filename Name of the file to write.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // If invalid playlist or filename provided, broadcast an error and exit method
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the store field while the status is SAVING means onDestroy will not cancel this
      // write.
      store = new PlaylistStore(playlist);
      if (store == null) {
        return;
      }
      else {
        try {
          store.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          // Broadcast the saved playlist
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(PLAYLIST_SAVED_ACTION);
          broadcastIntent.addCategory(RECEIVER_CATEGORY);
          broadcastIntent.putExtra(FILENAME_EXTRA, filename);
          sendBroadcast(broadcastIntent);
          
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Sets the new status and stores it in the shared preferences.
   * @param newStatus PlaylistStatus to store
   */
  private void setStatus(PlaylistStatus newStatus) {
    // The in-memory status is updated first because broadcastError reads it. commit writes
    // synchronously, so getStatus sees the new value once this returns.
    status = newStatus;
    SharedPreferences settings = getSharedPreferences(STATUS_FILE, Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(STATUS_KEY, newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends broadcast regarding status or error.
   * @param filename Filename to include in the broadcast, if not null.
   * @param playlistId Playlist id to include in the broadcast, if not null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(PLAYLIST_ERROR_ACTION);
    broadcastIntent.addCategory(RECEIVER_CATEGORY);
    // Status is read at send time, so callers must call setStatus before broadcastError.
    broadcastIntent.putExtra(STATUS_EXTRA, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(FILENAME_EXTRA, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }

}
