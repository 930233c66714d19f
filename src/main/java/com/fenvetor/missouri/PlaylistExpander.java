/*
 * Turns a station's entries into a Playlist. The builder setters collect the folder, owner, modes
 * and tracks, and build() walks the tracks in order, replacing each playlist link with the streams
 * fetched from it. Each title falls back to the link's own title. The state field is the only link
 * to a cancelling thread: build() checks it between tracks and once more before creating the
 * result. A failed fetch or a cancellation returns null, and a finished build applies the
 * collected play and repeat modes to the new Playlist.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Playlist. An activity chains the folder, the station's arrays, the modes and the owner;
 * a playlist manager starts from its shell's id and name, copies its tracks and adds the arrays.
 * build() expands: each playlist link (.pls or .m3u) is fetched and replaced by the streams it
 * lists. It may run on a worker thread while another thread cancels it.
 */
public class PlaylistExpander {
	private String folder;
	private String owner;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Volatile so that cancel() on another thread is seen by the loop in build().
	 */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * For an activity building its own list; the context that reads the arrays is given to
	 * setResources.
	 */
	public PlaylistExpander(Context context) {
	}

	public PlaylistExpander(String id, String name) {
		this.folder = id;
		this.owner = name;
	}

	public PlaylistExpander setFolder(String folder) {
		this.folder = folder;
		return this;
	}

	public PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * AUTOMATIC, the only mode, hands the list over as soon as build() returns.
	 */
	public PlaylistExpander setLoadMode(PlaylistLoadMode mode) {
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode mode) {
		this.playlistMode = mode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode mode) {
		this.repeatMode = mode;
		return this;
	}

	public PlaylistExpander setTracks(List<AudioItem> items) {
		// Appends to any tracks already added, so a copied shell plus setResources yields both
		// sets.
		tracks.addAll(items);
		return this;
	}

	public PlaylistExpander setResources(Context context, int filesResId, int titlesResId, int descriptionsResId,
			int typesResId) {
		Resources res = context.getResources();

		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/**
	 * Appends one entry per file; the other arrays are read at the same index.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			// titles, descriptions and types must each be at least as long as files, or this
			// throws ArrayIndexOutOfBoundsException.
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i], PlaylistItemType.parse(types[i], files[i])));
		}

		return this;
	}

	/**
	 * Null when cancelled or when a playlist link can't be read.
	 */
	public Playlist build() {
		List<AudioItem> items = new ArrayList<AudioItem>();

		state = TaskState.RUNNING;

		try {
			for (AudioItem track : tracks) {
				// Checked between tracks only; a link fetch already running finishes before
				// cancellation is seen.
				if (state == TaskState.CANCELLED) {
					return null;
				}

				if (track.getType() == PlaylistItemType.PLAYLIST) {
					for (Map.Entry<String, String> stream : readLink(track.getUri()).entrySet()) {
						// A stream with no title of its own takes the link entry's title; the
						// link's description is always kept.
						String title = (stream.getValue() != null) ? stream.getValue() : track.getTitle();

						items.add(new AudioItem(stream.getKey(), title, track.getDescription(), PlaylistItemType.STREAM));
					}
				} else {
					items.add(track);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any unreadable link fails the whole build; the tracks gathered so far are dropped.
			state = TaskState.FAILED;
			return null;
		}

		// Catches a cancel that arrived during the last fetch.
		if (state == TaskState.CANCELLED) {
			return null;
		}

		Playlist playlist = new Playlist(folder, owner, items);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		state = TaskState.FINISHED;

		return playlist;
	}

	/**
	 * The stream URLs a .pls (FileN=, TitleN=) or .m3u (#EXTINF:length,title before a URL) lists,
	 * in order, each with its title or null.
	 */
	private static Map<String, String> readLink(String uri) throws IOException {
		Map<String, String> streams = new LinkedHashMap<String, String>();
		Map<String, String> plsFiles = new LinkedHashMap<String, String>();
		Map<String, String> plsTitles = new LinkedHashMap<String, String>();
		String title = null;
		// Any error status or an empty list becomes an IOException, which build() turns into a
		// null result.
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();

		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(uri + " answered " + connection.getResponseCode());
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int equals = line.indexOf('=');

				if (line.startsWith("File") && (equals > 4)) {
					plsFiles.put(line.substring(4, equals), line.substring(equals + 1).trim());
				} else if (line.startsWith("Title") && (equals > 5)) {
					plsTitles.put(line.substring(5, equals), line.substring(equals + 1).trim());
				} else if (line.startsWith("#EXTINF:")) {
					// "#EXTINF:-1,Jazz" gives the title "Jazz"; without a comma the title is null.
					title = (line.indexOf(',') >= 0) ? line.substring(line.indexOf(',') + 1).trim() : null;
				} else if (line.startsWith("http://") || line.startsWith("https://")) {
					// The title applies only to the next URL line and is then reset. A repeated
					// URL keeps its first position but takes the later title.
					streams.put(line, title);
					title = null;
				}
			}
		} finally {
			connection.disconnect();
		}

		// .pls entries are added after any plain URL lines, each paired with the Title line of the
		// same number.
		for (Map.Entry<String, String> file : plsFiles.entrySet()) {
			streams.put(file.getValue(), plsTitles.get(file.getKey()));
		}

		if (streams.isEmpty()) {
			throw new IOException(uri + " lists no streams");
		}

		return streams;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
