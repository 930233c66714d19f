/*
 * Runs start intents in arrival order on a single worker thread, so only one download writes at a
 * time. A cancel puts the uri into a shared synchronized set, and the copy loop checks that set
 * before each buffer read. download removes the uri from the set when it starts and again after
 * the loop, to decide between a completed and a cancelled result. Each queued job ends with
 * stopSelf(startId), so the service stops only after the job of its latest request has run.
 */
package com.fenvetor.missouri;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to the file TO_PATH, one request after another on a worker thread. The
 * request sends the ACCEPT_HEADER, and a response of one of the UNACCEPTABLE_MIME_TYPES is an
 * error. It broadcasts DOWNLOADING when the data starts to come, then DOWNLOADED (with AUTOPLAY
 * handed back), CANCELLED or ERROR (with ERROR_MESSAGE). The CANCEL action with FROM_URI stops
 * that uri's running download and deletes its partial file.
 */
public class FileDownloader extends Service {
	public static final String ACTION_CANCEL = "com.fenvetor.missouri.FileDownloader.action.CANCEL";
	static final String BROADCAST_PREFIX = "com.fenvetor.missouri.FileDownloader.broadcast";
	static final String ACCEPT_HEADER_EXTRA = "com.fenvetor.missouri.extra.ACCEPT_HEADER";
	static final String UNACCEPTABLE_MIME_TYPES_EXTRA = "com.fenvetor.missouri.extra.UNACCEPTABLE_MIME_TYPES";

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	// The uris whose running download is to stop:
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// Added at once on the main thread, not queued, so a running copy sees it at its next
			// buffer; a cancel for a download that is only queued is cleared when that download
			// starts.
			cancelled.add(intent.getStringExtra(AudioCacheService.FROM_URI_EXTRA));
			// Stops the service once the requests before this one are done
			worker.execute(new Runnable() {
				@Override
				public void run() {
					stopSelf(startId);
				}
			});
		} else {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					download(intent);
					stopSelf(startId);
				}
			});
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		worker.shutdown();
	}

	private void download(Intent intent) {
		String fromUri = intent.getStringExtra(AudioCacheService.FROM_URI_EXTRA);
		String toPath = intent.getStringExtra(AudioCacheService.TO_PATH_EXTRA);
		String accept = intent.getStringExtra(ACCEPT_HEADER_EXTRA);
		ArrayList<String> refused = intent.getStringArrayListExtra(UNACCEPTABLE_MIME_TYPES_EXTRA);
		// A cancel that came after the last download of this uri ended is for no download
		cancelled.remove(fromUri);
		File file = new File(toPath);
		// Becomes true just before the output file is opened, so an error from connecting, the
		// status or the type leaves any existing file at toPath untouched.
		boolean writing = false;
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();

			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(fromUri + " answered " + connection.getResponseCode());
			}

			String type = connection.getContentType();
			// Keeps only the media type before any parameters, lowercased. For example,
			// "Audio/MPEG; charset=x" becomes "audio/mpeg", and a missing header becomes "", so
			// refused entries match only if they are lowercase and have no parameters.
			String mimeType = (type == null) ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);

			if (refused != null && refused.contains(mimeType)) {
				throw new IOException(fromUri + " is " + mimeType);
			}

			Intent downloading = broadcast(".DOWNLOADING", fromUri);
			downloading.putExtra(AudioCacheService.TO_PATH_EXTRA, toPath);
			sendBroadcast(downloading);
			writing = true;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);

			try {
				byte[] buffer = new byte[8192];
				int count;

				// The cancel check comes first, so no further read happens once a cancel arrives;
				// a read of -1 at the end of the stream ends the loop normally.
				while (!cancelled.contains(fromUri) && (count = in.read(buffer)) >= 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}

			// remove returns true only if a cancel is marked, and it clears the mark. A cancel
			// that arrives after the last read but before this check also counts, so the partial
			// file is deleted and CANCELLED is sent instead of DOWNLOADED.
			if (cancelled.remove(fromUri)) {
				file.delete();
				sendBroadcast(broadcast(".CANCELLED", fromUri));
			} else {
				Intent downloaded = broadcast(".DOWNLOADED", fromUri);
				downloaded.putExtra(AudioCacheService.TO_PATH_EXTRA, toPath);
				downloaded.putExtra(AudioCacheService.AUTOPLAY_EXTRA, intent.getBooleanExtra(AudioCacheService.AUTOPLAY_EXTRA, false));
				sendBroadcast(downloaded);
			}
		} catch (IOException e) {
			// Only a file this call began writing is deleted, so a partial download is not left
			// behind.
			if (writing) {
				file.delete();
			}

			Intent error = broadcast(".ERROR", fromUri);
			error.putExtra(AudioCacheService.ERROR_MESSAGE_EXTRA, e.toString());
			sendBroadcast(error);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The action is BROADCAST_PREFIX plus the suffix, for example ".ERROR". Every broadcast
	 * carries FROM_URI so receivers can match it to their request.
	 */
	private static Intent broadcast(String result, String fromUri) {
		Intent broadcast = new Intent(BROADCAST_PREFIX + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.FROM_URI_EXTRA, fromUri);
		return broadcast;
	}
}
