/*
 * Reads and writes one Playlist as a JSON object in app-private file storage. The object holds the
 * save time, id, name, current index and an items array of AudioItem fields. load and save each
 * set state to RUNNING and end at FINISHED or FAILED. load also checks state between reads, so
 * another thread that sets CANCELLED stops it early. playlist and timestamp are assigned only
 * after the whole file has parsed, so a failed or cancelled load leaves them as they were.
 */
package com.fenvetor.missouri;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a Playlist in a private JSON file with the time it was saved. A playlist manager runs
 * load and save on its worker thread and may set state to CANCELLED from the main thread.
 */
public class PlaylistStore {
	/**
	 * This is volatile so that a CANCELLED written by another thread is seen by the read loop in
	 * load.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the loaded playlist was saved, in milliseconds since the epoch. */
	volatile long timestamp;
	/**
	 * Only the constructor and a load that parses completely write this field.
	 */
	private Playlist playlist;

	public PlaylistStore() {
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * A missing file throws FileNotFoundException. A cancelled load keeps no playlist.
	 */
	public void load(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = context.openFileInput(fileName);

			try {
				byte[] buffer = new byte[8192];
				int count;

				// The read comes before the state check, so one more buffer may be read after
				// cancelling, but it is not kept; a read returning 0 or -1 also ends the loop.
				while (((count = in.read(buffer)) > 0) && (state != TaskState.CANCELLED)) {
					bytes.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}

			// Returning here leaves state at CANCELLED and leaves playlist and timestamp
			// untouched; the finally block has already closed the stream.
			if (state == TaskState.CANCELLED) {
				return;
			}

			// This decodes as UTF-8 to match save, which writes UTF-8 bytes.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			JSONArray array = json.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);

				// uri and type are required and throw when absent, while the other fields fall
				// back to an empty string through optString. An unknown type name makes valueOf
				// throw IllegalArgumentException, which is caught below.
				items.add(new AudioItem(item.getString("uri"), item.optString("title"), item.optString("description"),
						item.optString("artist"), item.optString("album"), item.optString("year"),
						PlaylistItemType.valueOf(item.getString("type"))));
			}

			Playlist loaded = new Playlist(json.getString("id"), json.optString("name"), items);
			// A file without currentIndex gives -1.
			loaded.setCurrentIndex(json.optInt("currentIndex", -1));
			// A missing saved key throws before any field is assigned, so the store keeps its
			// previous playlist.
			timestamp = json.getLong("saved");
			playlist = loaded;
			state = TaskState.FINISHED;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException(fileName + " holds no playlist", e);
		} catch (IOException e) {
			// A missing file arrives here as FileNotFoundException, which is an IOException; state
			// is set to FAILED before it is rethrown.
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * This needs a non-null playlist, either given to the constructor or loaded earlier; it never
	 * checks for CANCELLED and always runs to FINISHED or FAILED.
	 */
	public void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;

		try {
			JSONArray items = new JSONArray();

			for (AudioItem track : playlist.getTracks()) {
				items.put(new JSONObject().put("uri", track.getUri()).put("title", track.getTitle())
						.put("description", track.getDescription()).put("artist", track.getArtist())
						.put("album", track.getAlbum()).put("year", track.getYear())
						.put("type", track.getType().name()));
			}

			// timestamp is set before the file is written, and this same value goes into the saved
			// key.
			timestamp = System.currentTimeMillis();
			JSONObject json = new JSONObject().put("saved", timestamp).put("id", playlist.getId())
					.put("name", playlist.getName()).put("currentIndex", playlist.getCurrentIndex()).put("items", items);
			// MODE_PRIVATE replaces any existing file, so each save overwrites the previous copy
			// whole.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}

			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(fileName + " could not be written", e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * The playlist given to the store or the one it loaded: null after a cancelled or failed load.
	 */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * This is true only before the first load or save starts.
	 */
	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
