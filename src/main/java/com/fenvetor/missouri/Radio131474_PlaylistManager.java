/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast and as a status kept in SharedPreferences. LOAD reads a
 * stored playlist through PlaylistStore, rejects it when it is older than a maximum age, and on
 * success puts it in the static playlist field. EXPAND appends tracks built from four string-array
 * resources to that static playlist through PlaylistExpander, and may then save the result, while
 * SAVE writes the static playlist to a file. Status changes go through setStatus, so the static
 * isLoading, isSaving and isExpanding checks can read progress from any context without a service
 * instance. A CANCEL intent is acted on in onStartCommand by flagging the current store and
 * expander, which the worker checks after each step.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio131474_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance in the process; written by a successful LOAD or EXPAND and by
	 * setPlaylist, and read by EXPAND and SAVE, so either of those run before any load or
	 * setPlaylist finds null and reports an error.
	 */
	private static Playlist playlist;
	static Playlist getPlaylist() { return playlist; }

	// NOTE IntentService manages its own thread

	private volatile PlaylistStore store;
	/**
	 * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistExpander builder;
	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared, so every later LOAD or
	 * EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Returns null when the file is missing, stale, unreadable or cancelled, and leaves the reason
	 * in status. A cancelled read returns without a new status, so status stays at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The clock is read before load(), so the age is measured from the start of
				// the read.
				long now = System.currentTimeMillis(), millisecs;
				store.load(this, filename);
				if (store.isCancelled()||store.isFailed())
					return playlist;
				// Example with the default maximum of 86,400,000 ms: a timestamp 90,000,000 ms
				// before now is stale, and one 1,000 ms after now gives a negative age and is
				// stale too.
				millisecs = now - store.timestamp;
				// A non-positive maximum age disables the staleness check
				if ((maxAgeMillisecs > 0)&&((millisecs < 0)||(millisecs > maxAgeMillisecs)))
					setStatus(PlaylistStatus.STALE);
				else {
					// store.getPlaylist is called only once the age check has passed.
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch (FileNotFoundException fnf) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				playlist = null;
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// Reads the status last persisted by setStatus()
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
				"com.fenvetor.missouri.Radio131474.PlaylistManager", Context.MODE_PRIVATE);
		// The contains() check keeps UNKNOWN when nothing has been stored yet; valueOf throws
		// IllegalArgumentException if the stored string is not a PlaylistStatus name.
		if ((preferences != null)&&preferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(preferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static void setPlaylist(Playlist playlist) {
		Radio131474_PlaylistManager.playlist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		Intent broadcastIntent;
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING and an ERROR broadcast.
		if (!((playlist == null)||(filename == null)||"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null)
				return;
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastIntent = new Intent();
				broadcastIntent.setAction("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				return;
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// Reached on invalid arguments or when save() throws IOException; the ERROR broadcast
		// carries the filename only when it is non-null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {

		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.fenvetor.missouri.Radio131474.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so the new status is already stored when a
				// following broadcast reaches a receiver that calls readStatus.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell failures apart by this extra, since every caller sets ERROR_LOADING,
		// CANCELLED_LOADING, ERROR_EXPANDING, CANCELLED_EXPANDING or ERROR_SAVING just before
		// calling.
		broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) { return readStatus(context) == PlaylistStatus.EXPANDING; }
	/**
	 * EXPANDING counts as both loading and saving, so a caller waiting on either sees an expansion
	 * as busy.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * The name passed to super names the IntentService worker thread.
	 */
	public Radio131474_PlaylistManager() { super("Radio131474_PlaylistManager"); }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A running save is left to finish
		if ((status != PlaylistStatus.SAVING) && (store != null)
				&& (store.isPending() || store.isRunning()))
			store.state = TaskState.CANCELLED;
		// A pending or running expansion is cancelled whatever the status.
		if ((builder != null) && (builder.isRunning() || builder.isPending()))
			builder.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String action, filename;
		boolean permission;

		if (intent == null)
			return;
		action = intent.getAction();

		if ("com.fenvetor.missouri.Radio131474.PlaylistManager.action.LOAD".equals(action)) {
			// LOADING is stored first so isLoading reports true for the whole read.
			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
			// A missing extra gives 86,400,000 ms; a value of 0 or below turns off the age check
			// in loadPlaylist.
			long time_machine = intent.getLongExtra("com.fenvetor.missouri.PlaylistManager.extra.MAX_AGE_MILLISECS",
					24 * 60 * 60 * 1000);		// NOTE Equivalent to 24 hours

			Playlist playlist;
			if ((filename == null)||"".equals(filename)) {
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else {
				playlist = loadPlaylist(filename, time_machine);
				// A cancelled read leaves status at LOADING, so this branch replaces it with
				// CANCELLED_LOADING; a CANCEL arriving just after loadPlaylist returns also
				// discards a good playlist here.
				if (cancelled || (store != null && store.isCancelled())
						|| (builder != null && builder.isCancelled())) {
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is NOT_FOUND, STALE or ERROR_LOADING.
					broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
				else {
					if (playlist == null)
						return;
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced only on success, so failed or cancelled
					// loads keep the previous one.
					Radio131474_PlaylistManager.playlist = playlist;
					broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
			}
		}
		else if ("com.fenvetor.missouri.Radio131474.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = Radio131474_PlaylistManager.playlist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = null;
			Playlist expanded = null;
			Resources resources;
			int filesArrayId, titlesArrayId, descriptionsArrayId, typesArrayId;
			String[] files, titles, descriptions, types;

			// permission records whether the expanded playlist is to be saved afterwards.
			permission = false;
			playlistId = playlist.getId();
			// Missing resource-id extras default to 0; getStringArray throws
			// Resources.NotFoundException for an id that does not exist.
			filesArrayId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.FILES_RES_ID", 0);
			titlesArrayId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TITLES_RES_ID", 0);
			descriptionsArrayId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			typesArrayId = intent.getIntExtra("com.fenvetor.missouri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			filename = intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME");
			// A null filename passes this test, so a requested save still runs and then ends in
			// savePlaylist with ERROR_SAVING.
			if (!"".equals(filename))
				permission = intent.getBooleanExtra("com.fenvetor.missouri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			// Cancellation is checked here, before the resource arrays are read, and again after
			// build().
			if (cancelled) {
				expanded = null;
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.getId());
				return;
			}
			else if (playlist == null)
				expanded = null;
			else if ((resources = getResources()) == null)
				expanded = null;
			else if ((builder = new PlaylistExpander(playlist.getId(), playlist.getName())) != null) {
				files = resources.getStringArray(filesArrayId);
				titles = resources.getStringArray(titlesArrayId);
				descriptions = resources.getStringArray(descriptionsArrayId);
				types = resources.getStringArray(typesArrayId);
				// Existing tracks are set first and the four resource arrays added after them; a
				// null result from build() is reported as ERROR_EXPANDING.
				expanded = builder.setTracks(playlist.getTracks())
						.addTracks(files, titles, descriptions, types)
						.build();
			}

			// builder holds the expander created by this intent, so a CANCEL during build() is
			// caught here even when expanded is non-null.
			if ((builder != null) && builder.isCancelled()) {
				expanded = null;
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else if (expanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			else {
				setStatus(PlaylistStatus.EXPANDED);

				if (expanded != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.fenvetor.missouri.Radio131474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast is sent, so a receiver
					// calling getPlaylist gets the expanded playlist.
					Radio131474_PlaylistManager.playlist = expanded;
					broadcastIntent.putExtra("com.fenvetor.missouri.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
					sendBroadcast(broadcastIntent);
				}

				// The save runs within the same intent, so status moves from EXPANDED to SAVING
				// and then to SAVED or ERROR_SAVING.
				if (permission)
					savePlaylist(expanded, filename);
			}
		}
		else if ("com.fenvetor.missouri.Radio131474.PlaylistManager.action.SAVE".equals(action)) {
			// Status reads SAVING even before savePlaylist checks its arguments.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(Radio131474_PlaylistManager.playlist,
					intent.getStringExtra("com.fenvetor.missouri.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.fenvetor.missouri.Radio131474.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand()
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand runs on the main thread while the worker may be busy in onHandleIntent,
		// so this is where a running load or expansion gets interrupted; super still queues the
		// CANCEL intent, which does nothing when it reaches onHandleIntent.
		if ((intent != null)
				&& "com.fenvetor.missouri.Radio131474.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null)
				store.state = TaskState.CANCELLED;
			if (builder != null)
				builder.cancel();
			// stopSelf() leads to onDestroy, which cancels any store or builder still pending or
			// running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
