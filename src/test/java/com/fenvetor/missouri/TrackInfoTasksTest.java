/*
 * Tests the three background tasks behind track info in isolation. MetadataFetchTask reads a
 * stream server's status, AssetInfoTask reads a bundled asset's tags, and FileInfoTask reads the
 * tags of a path or URL. Each test executes a task and waits with finish(). Every callback is
 * recorded into heard in order, so the assertions check both what was reported and how many times.
 * A StreamServer on port 18000 runs for the whole class, and one test adds a plain web server on
 * 18001.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
	/**
	 * Asset path of the bundled tone. The asset test opens it twice.
	 */
	private static final String TONE = "Radio131472/radio_playlist_515082_504518_131472/tone.wav";
	private static StreamServer server;

	/** What the tasks report, in order. */
	private final List<Object> heard = new ArrayList<Object>();

	private final TrackLoadCallback streamListener = new TrackLoadCallback() {
		@Override
		public void onLoaded(StreamMetadata metadata) {
			heard.add(metadata);
		}

		@Override
		public void onError(String url, int code) {
			// A failure is recorded as the URL and the code joined by a space, so one list holds
			// both kinds of report.
			heard.add(url + " " + code);
		}
	};

	private final TrackInfoListener infoListener = new TrackInfoListener() {
		@Override
		public void onTrackInfo(TrackInfo info) {
			heard.add(info);
		}
	};

	@BeforeClass
	public static void startServer() throws IOException {
		server = StreamServer.start(18000, 32);
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	/** Waits for the background part, then runs the main looper, where onPostExecute is posted. */
	private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		// get blocks up to 10 s for the background work and throws TimeoutException if it takes
		// longer. Only then is the main looper idled, which delivers the result to the listener.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streamStatusComesBackWhileAClientListens() throws Exception {
		// A real client holds the stream open while the status is fetched, so the server counts
		// one listener, one unique listener and a peak of one.
		try (Socket client = new Socket("localhost", 18000)) {
			client.getOutputStream().write("GET /stream HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			InputStream in = client.getInputStream();
			// Reading the first bytes ensures the server has accepted the client before the fetch
			// starts.
			in.read(new byte[64]);

			MetadataFetchTask task = new MetadataFetchTask(streamListener);
			task.execute("http://localhost:18000/stream");
			finish(task);
		}

		assertEquals(1, heard.size());
		StreamMetadata metadata = (StreamMetadata) heard.get(0);
		assertEquals(1, metadata.getCurrentListeners());
		assertEquals(1, metadata.getStatus());
		assertEquals(1, metadata.getPeakListeners());
		assertEquals(32, metadata.getMaxListeners());
		assertEquals(1, metadata.getUniqueListeners());
		assertEquals(64, metadata.getBitrate());
		assertEquals("Sine tone, 440 Hz", metadata.getSongTitle());
	}

	@Test
	public void failuresReportTheCodeThatCallersRememberBadUrisBy() throws Exception {
		// A plain HTTP server that answers every path with an HTML page instead of a stream
		// status.
		HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 18001), 0);
		web.createContext("/", exchange -> {
			byte[] page = "<html><body><h1>Welcome</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		web.start();

		try {
			// Three failing URIs: an ordinary web page, a non-HTTP scheme, and a port with nothing
			// listening. The expected codes are -1, -3 and -2 in that order.
			for (String uri : new String[] { "http://localhost:18001/live", "rtsp://localhost:18000/live",
					"http://localhost:18002/live" }) {
				MetadataFetchTask task = new MetadataFetchTask(streamListener);
				task.execute(uri);
				finish(task);
			}
		} finally {
			web.stop(0);
		}

		// each failure is followed by a null result, so the caller's dialog still closes
		assertEquals(Arrays.asList("http://localhost:18001/live -1", null, "rtsp://localhost:18000/live -3", null,
				"http://localhost:18002/live -2", null), heard);
	}

	@Test
	public void assetTagsAreReadAndAnUntaggedAssetGivesNull() throws Exception {
		AssetFileDescriptor tagged = RuntimeEnvironment.getApplication().getAssets().openFd(TONE);
		// Built from the descriptor, offset and length of the asset handed to the task, so the
		// tags registered below match what the task reads.
		DataSource source = DataSource.toDataSource(tagged.getFileDescriptor(), tagged.getStartOffset(),
				tagged.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

		AssetInfoTask task = new AssetInfoTask(infoListener);
		task.execute(tagged);
		finish(task);
		AssetInfoTask untagged = new AssetInfoTask(infoListener);
		// A second descriptor opened for the same asset finds no registered tags, so the task
		// reports null.
		untagged.execute(RuntimeEnvironment.getApplication().getAssets().openFd(TONE));
		finish(untagged);

		TrackInfo info = (TrackInfo) heard.get(0);
		assertEquals("Test Band", info.getArtist());
		assertEquals("Tones", info.getAlbum());
		assertEquals("2013", info.getYear());
		assertNull(info.getGenre());
		assertEquals(2, heard.size());
		assertNull(heard.get(1));
	}

	@Test
	public void fileTagsAreReadAndAnUnreadableFileGivesNull() throws Exception {
		String file = "http://localhost:18000/tone.wav";
		String broken = "/sdcard/broken.wav";
		// The URL's tags are keyed by the plain string. The broken path is instead registered to
		// throw when read.
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_GENRE, "Test tones");
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken),
				new IllegalArgumentException(broken + " does not exist"));

		for (String uri : new String[] { file, broken }) {
			FileInfoTask task = new FileInfoTask(infoListener);
			task.execute(uri);
			finish(task);
		}

		assertEquals("Test tones", ((TrackInfo) heard.get(0)).getGenre());
		assertEquals(2, heard.size());
		// The exception ends as a null report instead of escaping the task.
		assertNull(heard.get(1));
	}
}
