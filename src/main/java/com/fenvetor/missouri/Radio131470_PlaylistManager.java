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
      * Handles LOAD, EXPAND and SAVE intents one at a time on the worker thread and reports each
      * outcome by broadcast. Actions and broadcasts carry this class's own prefix, while extras
      * use the shared PlaylistManager prefix. Status is persisted so other components can poll it.
      */
     public class Radio131470_PlaylistManager extends IntentService {

     /**
      * Static, so it outlives any one service instance. LOAD and EXPAND replace it; EXPAND and
      * SAVE read it.
      */
     private static Playlist currentPlaylist;

     /**
      * Volatile because onStartCommand writes cancellation state on the main thread while
      * onHandleIntent runs on the worker thread.
      */
     private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
     private volatile PlaylistStore store;
     private volatile PlaylistExpander expander;

     /**
      * Not cleared anywhere in this class, so once set it holds for the rest of this service
      * instance.
      */
     private volatile boolean cancelRequested;

     /**
      * Always carries the current status. The filename and playlist id extras are present only
      * when non-null, so receivers must check for them.
      */
     private void broadcastError(String filename, String playlistId) {
          // report the failure
          Intent intent = new Intent();
          intent.setAction(
              "com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.ERROR");
          intent.addCategory(Intent.CATEGORY_DEFAULT);

          // return the saved status back
          intent.putExtra(
               "com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());

          if (null != filename) {
               intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
          }

          if (null != playlistId) {
               intent.putExtra(
                    "com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
          }

          sendBroadcast(intent);
     }

     /**
      * A null playlist, or a null or empty filename, reports ERROR_SAVING without creating a
      * store. On success PLAYLIST_SAVED echoes the filename.
      */
     private void savePlaylist(Playlist playlist, String filename) {
          if ( (null != playlist) && 
               (null != filename) && (! "".equals(filename)) ) {

              setStatus(PlaylistStatus.SAVING);

               store = new PlaylistStore(playlist);
               if (null == store) {
                    return;
               }

               // save the new playlist
               try {
                    // keeps the IOException handler valid
                    if (false) {
                         throw (IOException) null;
                    }
                    store.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    // message saved to the specified filename
                    Intent intent = new Intent();
                    intent.setAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    // return the passed-in filename back
                    intent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    return;     // we're done; playlist was saved

               } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
               }
          } else {
               // we couldn't save the playlist parm (out of the if-then above)
               setStatus(PlaylistStatus.ERROR_SAVING);

               // send the error back
               broadcastError(filename, null);
          }
     }

     /**
      * Returns null when the read is cancelled, or when the file is stale, missing or
      * unreadable. Only the last three set a status; after a cancelled read the caller's
      * LOADING stays in place.
      */
     private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
          Playlist playlist = null;

          store = new PlaylistStore();
          if (null != store) {
               try {
                    // read the playlist file
                    long nowTimeSecs = System.currentTimeMillis();
                    store.load(this, filename);

                    if ( (store.isCancelled()) ||
                          (store.isFailed()) ) {
                         return null; // playlist|null
                    }

                    // Despite the names, both values are in milliseconds. The clock was read
                    // before readFile, so the time spent reading does not count toward the age.
                    long fileTimeSecs = store.timestamp;        // milliseconds
                    long timeExpired = nowTimeSecs - fileTimeSecs;

                    // A max age of zero or less turns the check off. Otherwise a file from the
                    // future, or one older than the limit, is STALE. With the default 86400000 ms
                    // (24 hours), a file written 90000000 ms ago is rejected.
                    if ( (maxAgeMilliseconds > 0) &&
                         ( (timeExpired < 0) ||
                           (timeExpired > maxAgeMilliseconds) ) ) {
                         // the playlist is too old or the clock was reset
                         setStatus(PlaylistStatus.STALE);
                         return null;    // we're done; playlist was too old
                    }

                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH); // this playlist is fresh

               } catch (FileNotFoundException e) {
                    setStatus(PlaylistStatus.NOT_FOUND);

               } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_LOADING);
               }
          }

          return playlist;
     }

     /**
      * Returns UNKNOWN until setStatus has run once for this prefs file. A stored string that is
      * not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
      */
     static PlaylistStatus getStatus(ContextWrapper ctx) {
          PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

          SharedPreferences prefs = ctx.getSharedPreferences(
                  "com.fenvetor.missouri.Radio131470.PlaylistManager",
                  Context.MODE_PRIVATE);

          if (null != prefs) {
               if (prefs.contains("STATUS")) {
                    String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                    retVal = PlaylistStatus.valueOf(statusName);
               }
          }

          return retVal;
     }

     private void setStatus(PlaylistStatus newStatus) {
          this.status = newStatus;

          SharedPreferences prefs = getSharedPreferences(
                  "com.fenvetor.missouri.Radio131470.PlaylistManager",
                  Context.MODE_PRIVATE);
          if (null != prefs) {
               SharedPreferences.Editor editor = prefs.edit();
               if (null != editor) {
                    editor.putString("STATUS", newStatus.name());
                    // commit() writes before returning, so the status is stored before any
                    // broadcast that follows it.
                    editor.commit();
               }
          }
     }

     public Radio131470_PlaylistManager() {
          super("Radio131470_PlaylistManager");
     }

     static Playlist getCurrentPlaylist() {
          return currentPlaylist;
     }

     static boolean isExpanding(ContextWrapper ctx) {
          PlaylistStatus status = getStatus(ctx);
          return (status == PlaylistStatus.EXPANDING);
     }

     /**
      * EXPANDING counts as loading here and as saving in isSaving.
      */
     static boolean isLoading(ContextWrapper ctx) {
          PlaylistStatus status = getStatus(ctx);
          return ( (status == PlaylistStatus.LOADING) ||
                    (status == PlaylistStatus.EXPANDING) );
     }

     static boolean isSaving(ContextWrapper ctx) {
          PlaylistStatus status = getStatus(ctx);
          return ( (status == PlaylistStatus.SAVING) ||
                    (status == PlaylistStatus.EXPANDING) );
     }

     static void setCurrentPlaylist(Playlist playlist) {
          currentPlaylist = playlist;
     }

     @Override
     public void onCreate() {
          super.onCreate();
     }

     /**
      * The store is left alone while status is SAVING, so an in-progress write is not cut off.
      * Loads and expansions that are pending or running are cancelled.
      */
     @Override
     public void onDestroy() {
          // forcibly terminate un-finished state of store or expander
          if ( (status != PlaylistStatus.SAVING) && // don't interfere 
               (store != null) &&                // with any pending save
               (store.isPending() || store.isRunning()) ) {
               // cancel an un-finished loading store
               store.state = TaskState.CANCELLED;
          }
          if ( (expander != null) &&
               (expander.isPending() || expander.isRunning()) ) {
               // cancel an un-finished expander
               expander.cancel();
          }
          super.onDestroy();
     }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
		// this should be the action to cancel the current Service
		if (null != intent) {
			// onStartCommand runs on the main thread before the intent is queued. A CANCEL
			// therefore reaches the store and expander while onHandleIntent is still busy with an
			// earlier intent.
			if ( "com.fenvetor.missouri.Radio131470.PlaylistManager.action.CANCEL".equals(
					intent.getAction()) ) {
                    // set our cancellation flag
                    cancelRequested = true;

                     // set the store state explicitly to cancelled
                    if (null != store) {
                        store.state = TaskState.CANCELLED;
                    }
                     if (null != expander) {
                         expander.cancel();
                     }

                    this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
     }

     @Override
     protected void onHandleIntent(Intent intent) {
          // the parm is null; nothing to do
          if (null == intent) return;  // void

          final String action = intent.getAction();
          if ("com.fenvetor.missouri.Radio131470.PlaylistManager.action.LOAD".equals(action)) {
               setStatus(PlaylistStatus.LOADING);

               // read the file name and the maximum age of the playlist
               final String filename = 
                    intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
               // The default is 86400000 ms, which is 24 hours. Pass zero or less to accept a file
               // of any age.
               final long maxAgeMs = 
                    intent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                                         86400000L);

               // load the playlist from its file; null if not found or too old
               Playlist playlist = null;
               if ((null != filename) && (! "".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMs);

                    // Checked after the load returns, so a cancel that arrives during the read
                    // reports CANCELLED_LOADING and discards any playlist read. The current
                    // playlist is left unchanged.
                    if ( (! cancelRequested) &&
                         ( (store == null) || (! store.isCancelled()) ) &&
                         ( (expander == null) || (! expander.isCancelled()) ) ) {
                         // not cancelled; go on below

                    } else {
                         // we've set a cancellation flag
                         setStatus(PlaylistStatus.CANCELLED_LOADING);
                         broadcastError(filename, null);
                         return;      // out of here
                    }


                    // The current playlist is replaced before PLAYLIST_LOADED is sent, so
                    // receivers can fetch it with getCurrentPlaylist.
                    if (null != playlist) {  // we're OK
                         // load a non-null playlist into memory
                         Intent msg = new Intent();
                         msg.setAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_LOADED");
                         msg.addCategory(Intent.CATEGORY_DEFAULT);

                         // store a handle to the playlist in memory
                         setCurrentPlaylist(playlist);

                         // return the passed-in filename back
                         msg.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
                         sendBroadcast(msg);

                    } else {
                         // the playlist could not be loaded
                         Intent msg = new Intent();
                         // The status extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                         msg.setAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                         msg.addCategory(Intent.CATEGORY_DEFAULT);

                         // return the saved status back
                         msg.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());

                         // return the same filename back
                         msg.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);

                         sendBroadcast(msg);
                         return;      // out of here
                    }

               } else {
                    // no filename was passed in
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // send the error back
                    broadcastError(filename, null);
               }

          } else if ("com.fenvetor.missouri.Radio131470.PlaylistManager.action.EXPAND".equals(action)) {
               // EXPAND needs a playlist already in memory, normally put there by LOAD. Without
               // one it reports ERROR_EXPANDING with neither a filename nor a playlist id.
               setStatus(PlaylistStatus.EXPANDING);
               final Playlist parentPlaylist = getCurrentPlaylist();
               if (null != parentPlaylist) {
                    // id of the playlist being expanded
                    final String playlistId = parentPlaylist.getId();

                    // store the res-ids of the XML resource arrays
                    final int filesResId =
                         intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId =
                         intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId =
                         intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId =
                         intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename =
                         intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off. A null one passes this test, but
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                         (! "".equals(filename)) &&
                         intent.getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // build the new playlist from the current one and the
                    // track arrays in the resources
                    Playlist newPlaylist = null;
                    if (cancelRequested) {
                         // a cancel was requested
                         setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                         broadcastError(null, parentPlaylist.getId());
                         return;      // out of here
                    } else if (null != parentPlaylist) {
                         // Each res-id extra must name a string-array resource. A missing extra
                         // defaults to 0, which getStringArray rejects with
                         // Resources.NotFoundException.
                         Resources res = this.getResources();

                         if (null != res) {
                              expander = new PlaylistExpander(
                                   parentPlaylist.getId(), parentPlaylist.getName());

                              if (null != expander) {
                                   // here's where the new playlist gets expanded
                                   String[] fileUrls = 
                                        res.getStringArray(filesResId);
                                   String[] titles =
                                        res.getStringArray(titlesResId);
                                   String[] descriptions = res.getStringArray(
                                             descriptionsResId);
                                   String[] trackTypes =
                                        res.getStringArray(trackTypesResId);

                                   // The new playlist keeps the parent's id, name and tracks,
                                   // and appends the tracks from the four arrays.
                                   newPlaylist = expander.
                                        setTracks(parentPlaylist.getTracks()).
                                        addTracks(fileUrls,
                                          titles,
                                          descriptions,
                                          trackTypes).build();
                              }
                         }
                    }

                    // did the user ask to cancel the expansion?
                    if ( (expander != null) && (expander.isCancelled()) ) {
                         // Tested after build(), so a cancel that lands during expansion discards
                         // the result and leaves the current playlist in place.
                         setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                         broadcastError(null, playlistId);

                    } else if (null != newPlaylist) {  // we're OK
                         // The current playlist is replaced before PLAYLIST_EXPANDED is sent, so
                         // receivers reading it get the expanded one.
                         setStatus(PlaylistStatus.EXPANDED);

                         // the expander completed; load the new playlist
                         // into memory
                         Intent msg = new Intent();
                         msg.setAction("com.fenvetor.missouri.Radio131470.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                         msg.addCategory(Intent.CATEGORY_DEFAULT);

                         // store a handle to the new playlist in memory
                         setCurrentPlaylist(newPlaylist);

                         // return the new playlist's id back
                         msg.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                         sendBroadcast(msg);

                         // optionally save the new playlist to the
                         // passed-in file
                         if (saveAfterExpanding) {
                              // Runs after the EXPANDED broadcast, so status moves on to SAVED or
                              // ERROR_SAVING, and the save sends its own broadcast.
                              savePlaylist(newPlaylist, filename);
                         }

                    } else {
                         // the playlist could not be expanded
                         setStatus(PlaylistStatus.ERROR_EXPANDING);
                         broadcastError(null, playlistId);
                         return;      // out of here
                    }

               } else {
                    // there is no playlist in memory to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;         // void
               }

          } else if ("com.fenvetor.missouri.Radio131470.PlaylistManager.action.SAVE".equals(action)) {
               // Saves whatever is in memory. With no current playlist, savePlaylist reports
               // ERROR_SAVING.
               setStatus(PlaylistStatus.SAVING);

               // store the name of the file to save the playlist from memory
               final String filename =
                    intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");

               // persist a serialized form of the current playlist to filesystem
               savePlaylist(getCurrentPlaylist(), filename);

          } else if ("com.fenvetor.missouri.Radio131470.PlaylistManager.action.CANCEL".equals(action)) {
                     // cancelling is handled in onStartCommand

          }
     }
}
