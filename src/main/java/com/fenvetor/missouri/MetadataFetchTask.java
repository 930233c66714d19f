/*
 * Runs in the background on a stream uri. It checks the scheme, fetches the server's status page
 * with a browser User-Agent, strips tags and parses seven comma-separated fields into a
 * StreamMetadata. Any failure returns null and records one of the three codes in error.
 * onPostExecute then passes that code, with the original uri, to the callback's onError. url and
 * error are written in doInBackground and read on the main thread in onPostExecute.
 */
package com.fenvetor.missouri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the status page (/7.html) of the Shoutcast server behind a stream uri: the page sits at
 * the same scheme, host and port as the stream and its body reads
 * "current,status,peak,max,unique,bitrate,song title" (the title may hold commas).
 */
public class MetadataFetchTask extends MetadataTask<String, StreamMetadata> {
	/** The server answered, but not with a status page. */
	static final int NOT_A_STATUS_PAGE = -1;
	/** The server could not be reached or read; it may answer later. */
	static final int UNREACHABLE = -2;
	/** The uri is not an http or https address. */
	static final int BAD_URI = -3;

	private final TrackLoadCallback callback;
	private String url;
	private int error;

	public MetadataFetchTask(TrackLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamMetadata doInBackground(String... uris) {
		// Only the first uri is used; an empty array throws ArrayIndexOutOfBoundsException here.
		url = uris[0];
		URL page;

		try {
			URL stream = new URL(url);

			if (!stream.getProtocol().equals("http") && !stream.getProtocol().equals("https")) {
				error = BAD_URI;
				return null;
			}

			page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
		} catch (MalformedURLException e) {
			error = BAD_URI;
			return null;
		}

		String body;

		try {
			HttpURLConnection connection = (HttpURLConnection) page.openConnection();
			// a Shoutcast server sends its stream instead of the page to anything but a browser
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");

			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = NOT_A_STATUS_PAGE;
					return null;
				}

				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;

				// read returns -1 at end of stream, which ends the loop; the whole body is held in
				// memory before it is decoded as UTF-8.
				while ((count = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, count);
				}

				body = bytes.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			error = UNREACHABLE;
			return null;
		}

		// Tags are removed before splitting, and the limit of 7 keeps commas inside the title. For
		// example, "12,1,40,100,9,128,Artist, Song" yields six numbers and "Artist, Song".
		String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);

		// Fewer than seven fields, or a non-integer among the first six, falls through to
		// NOT_A_STATUS_PAGE.
		if (fields.length == 7) {
			try {
				return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
						Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
						Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
			} catch (NumberFormatException e) {
				// not a figure: not a status page
			}
		}

		error = NOT_A_STATUS_PAGE;
		return null;
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		// A null result always comes with error set by doInBackground, and url is the uri as
		// given, not the /7.html address.
		if (metadata == null) {
			callback.onError(url, error);
		}

		callback.onLoaded(metadata);
	}
}
