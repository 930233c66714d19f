/*
 * doInBackground runs on MetadataTask's background thread: it opens the first uri with a
 * MediaMetadataRetriever and lets readTags pull four tag strings. onPostExecute passes the result,
 * possibly null, to the TrackInfoListener. The retriever is released in finally on every path.
 * readTags and release are static and package-visible, so they work with any retriever a caller
 * opens, and the caller still has to release it.
 */
package com.fenvetor.missouri;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags (artist, album, year, genre) of an audio file, given its path or its http(s)
 * URL.
 */
public class FileInfoTask extends MetadataTask<String, TrackInfo> {
	private final TrackInfoListener listener;

	public FileInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			// a path, or a URL that the retriever reads over the network
			if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
				// The two-argument form takes request headers and is used for network URLs; the
				// empty map sends none.
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(uris[0]);
			}
			return readTags(retriever);
		} catch (RuntimeException e) {
			// the source can't be opened or isn't audio
			return null;
		} finally {
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfo(info);
	}

	/**
	 * The tags of the retriever's source, or null when it has none.
	 */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

		// A source with all four tags missing returns null, the same result as an unreadable
		// source, so the listener cannot tell the two apart.
		if (artist == null && album == null && year == null && genre == null) {
			return null;
		}

		return new TrackInfo(artist, album, year, genre);
	}

	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
			// nothing is left to free
		}
	}
}
