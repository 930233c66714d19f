/*
 * Classifies a station entry from its type word and file name. parse gives the file extension
 * priority over the word, matches words case-insensitively and falls back to FILE. isLive groups
 * the kinds that are treated as streams.
 */
package com.fenvetor.missouri;

import java.util.Locale;

/**
 * The kind of a playlist entry, read from the words of a station's _track_types array:
 * "stream" (a live stream), "asset" (bundled under the playlist's folder in assets), "file" (a
 * file or a URL to one) and "playlist" (a .pls or .m3u link that PlaylistExpander resolves into
 * the streams it lists).
 */
public enum PlaylistItemType {
	STREAM, ASSET, FILE, PLAYLIST;

	/**
	 * An unknown word is a file. A .pls or .m3u file is a playlist link whatever its word says.
	 */
	static PlaylistItemType parse(String word, String file) {
		// A null file gives an empty path, so only the word can decide.
		String path = (file == null) ? "" : file.toLowerCase(Locale.US);

		if (path.endsWith(".pls") || path.endsWith(".m3u")) {
			return PLAYLIST;
		}

		for (PlaylistItemType type : values()) {
			// A null word matches nothing here and ends as FILE.
			if (type.name().equalsIgnoreCase(word)) {
				return type;
			}
		}

		return FILE;
	}

	/**
	 * Live streams (and links to them) are never downloaded, set as a ringtone or read for tags.
	 */
	public boolean isLive() {
		return (this == STREAM) || (this == PLAYLIST);
	}
}
