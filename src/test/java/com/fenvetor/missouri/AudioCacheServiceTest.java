/*
 * Robolectric tests of AudioCacheService's command protocol against a local StreamServer on port
 * 18000. Each test builds a service and sends actions through command. It hands the intent the
 * service started to the helper service through started, then waits for the resulting broadcast
 * with await. The tests cover a download from start to delete, saving and reloading the cache
 * file, a page served instead of audio, a missing network and a cancelled download.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StreamServer;

/**
 * Drives AudioCacheService as Android would: start intents go to the real service, the helper
 * services it starts get the intents it sent (marshalled, as between processes), and the main
 * looper delivers the broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * The test expects a file of exactly 44 + 8000 bytes from this uri.
	 */
	private static final String TRACK = "http://localhost:18000/track.wav";
	/**
	 * One server for the whole class, started once before the tests and closed after them.
	 */
	private static StreamServer server;
	private final Application application = RuntimeEnvironment.getApplication();
	private int startId;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 18000 is where every uri in these tests points.
		server = StreamServer.start(18000, 32);
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	/**
	 * Each call gives a new, created service, so tests share no cache entries unless they load the
	 * same file.
	 */
	private ServiceController<AudioCacheService> cacheService() {
		return Robolectric.buildService(AudioCacheService.class).create();
	}

	/**
	 * Recorded broadcasts are cleared first so that a later await only finds those caused by this
	 * command. startId is pre-incremented, so every start gets a new id.
	 */
	private void command(ServiceController<AudioCacheService> service, String action, String extra, String value) {
		shadowOf(application).clearBroadcastIntents();
		Intent intent = new Intent(action);
		intent.putExtra(extra, value);
		service.withIntent(intent).startCommand(0, ++startId);
	}

	// The next intent the app gave startService, as the started service receives it:
	private Intent started(Class<?> serviceClass) {
		// getNextStartedService consumes the intent; if nothing was started it returns null and
		// getComponent throws.
		Intent intent = shadowOf(application).getNextStartedService();
		assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
		// Writing the intent to a Parcel and reading it back mimics delivery between processes, so
		// the extras must survive marshalling as they would on a device.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		// The extras are unmarshalled with the target service's class loader, as the service
		// itself would do.
		delivered.setExtrasClassLoader(serviceClass.getClassLoader());
		parcel.recycle();
		return delivered;
	}

	/**
	 * The service starts AudioCacheLoader, whose onHandleIntent runs here on the test thread, and
	 * the LOADED broadcast must name the same file.
	 */
	private void loadCache(ServiceController<AudioCacheService> service, String fileName) throws InterruptedException {
		command(service, AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.FILENAME_EXTRA, fileName);
		Robolectric.buildIntentService(AudioCacheLoader.class).create().get().onHandleIntent(started(AudioCacheLoader.class));
		assertEquals(fileName, await(AudioCacheService.BROADCAST_ACTION_LOADED).getStringExtra(AudioCacheService.FILENAME_EXTRA));
	}

	/**
	 * Returns the downloader's controller so that a test can send it further intents, as the
	 * cancel test does.
	 */
	private ServiceController<FileDownloader> download(ServiceController<AudioCacheService> service, String uri) {
		command(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.FROM_URI_EXTRA, uri);
		Intent intent = started(FileDownloader.class);
		return Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, ++startId);
	}

	// Runs the main looper until the broadcast has been sent:
	private Intent await(String action) throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps, about 10 s in all, because broadcasts from the
		// downloader's own thread arrive at an unknown moment.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();

			// Any broadcast recorded since the last command matches, not only the newest one.
			for (Intent sent : shadowOf(application).getBroadcastIntents()) {
				if (action.equals(sent.getAction())) {
					// and the receivers have had it
					shadowOf(Looper.getMainLooper()).idle();
					return sent;
				}
			}

			Thread.sleep(10);
		}

		// The test fails if the broadcast never arrives within the budget.
		throw new AssertionError("no " + action);
	}

	@Test
	public void downloadLandsInTheCacheOnceAndDeleteRemovesIt() throws InterruptedException {
		ServiceController<AudioCacheService> controller = cacheService();
		AudioCacheService service = controller.get();
		loadCache(controller, "Radio131472_cache.dat");

		download(controller, TRACK);
		String path = await(AudioCacheService.BROADCAST_ACTION_DOWNLOADED).getStringExtra(AudioCacheService.TO_PATH_EXTRA);

		File file = new File(path);
		assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
		// An exact length check, so a partial or padded download fails here.
		assertEquals(44 + 8000, file.length());
		assertTrue(service.getItem(TRACK).isDownloaded());
		assertEquals(CacheState.DOWNLOADED, service.getStatus(TRACK));

		// A second request for a downloaded uri must answer ALREADY_IN_CACHE with the same path
		// and start no downloader.
		command(controller, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.FROM_URI_EXTRA, TRACK);
		assertEquals(path, await(AudioCacheService.BROADCAST_ACTION_ALREADY_IN_CACHE).getStringExtra(AudioCacheService.TO_PATH_EXTRA));
		assertNull(shadowOf(application).getNextStartedService());

		command(controller, AudioCacheService.ACTION_DELETE, AudioCacheService.FROM_URI_EXTRA, TRACK);
		// Delete reports the path it removed; the file and the cached mark must both be gone.
		assertEquals(path, await(AudioCacheService.BROADCAST_ACTION_DELETED).getStringExtra(AudioCacheService.TO_PATH_EXTRA));
		assertFalse(file.exists());
		assertFalse(service.isCached(TRACK));
	}

	@Test
	public void aSavedCacheLoadsBackInAFreshService() throws InterruptedException {
		ServiceController<AudioCacheService> controller = cacheService();
		AudioCacheService service = controller.get();
		loadCache(controller, "Radio131473_cache.dat");
		// Two entries are written directly, one downloaded and READY and one only QUEUED, so the
		// save and load round trip is checked for both kinds.
		service.setFilePath(TRACK, "/cache/track.wav");
		service.setDownloaded(TRACK, true);
		service.setProgressAndStatus(TRACK, 100, CacheState.READY);
		service.setStatus("http://localhost:18000/other.wav", CacheState.QUEUED);

		command(controller, AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.FILENAME_EXTRA, "Radio131473_cache.dat");
		// The saver runs on the test thread and writes the file that the fresh service below
		// loads.
		Robolectric.buildIntentService(AudioCacheSaver.class).create().get().onHandleIntent(started(AudioCacheSaver.class));
		await(AudioCacheService.BROADCAST_ACTION_SAVED);

		ServiceController<AudioCacheService> fresh = cacheService();
		loadCache(fresh, "Radio131473_cache.dat");
		AudioCacheService loaded = fresh.get();

		assertTrue(loaded.isCached(TRACK));
		assertEquals("/cache/track.wav", loaded.getFilePath(TRACK));
		// The file name is the last segment of the stored path: /cache/track.wav gives track.wav.
		assertEquals("track.wav", loaded.getFileName(TRACK));
		assertEquals(CacheState.READY, loaded.getStatus(TRACK));
		assertEquals(CacheState.QUEUED, loaded.getStatus("http://localhost:18000/other.wav"));
		assertFalse(loaded.isCached("http://localhost:18000/other.wav"));
	}

	@Test
	public void aPageInsteadOfAudioEndsInErrorAndLeavesTheItemUnmarked() throws InterruptedException {
		ServiceController<AudioCacheService> controller = cacheService();
		AudioCacheService service = controller.get();
		// An html page, not audio, served by the same server.
		String page = "http://localhost:18000/7.html";

		download(controller, page);
		await(AudioCacheService.BROADCAST_ACTION_ERROR);

		assertEquals(CacheState.ERROR, service.getStatus(page));
		assertFalse(service.isCached(page));
		// After the error, no file may remain at the item's path.
		assertFalse(new File(service.getFilePath(page)).exists());
	}

	@Test
	public void withoutANetworkNothingIsDownloaded() {
		ServiceController<AudioCacheService> controller = cacheService();
		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connectivity.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		command(controller, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.FROM_URI_EXTRA, TRACK);

		// No downloader was started and no entry was made, so the status stays NONE.
		assertNull(shadowOf(application).getNextStartedService());
		assertEquals(CacheState.NONE, controller.get().getStatus(TRACK));
	}

	@Test
	public void cancelStopsARunningDownloadAndDropsItsFile() throws InterruptedException {
		ServiceController<AudioCacheService> controller = cacheService();
		AudioCacheService service = controller.get();
		String stream = "http://localhost:18000/stream";

		// The test needs this download still in DOWNLOADING when cancelDownload runs.
		ServiceController<FileDownloader> downloader = download(controller, stream);
		await(AudioCacheService.BROADCAST_ACTION_DOWNLOADING);
		assertEquals(CacheState.DOWNLOADING, service.getStatus(stream));

		// cancelDownload starts FileDownloader with a new intent, and that intent is delivered to
		// the same running downloader instance.
		service.cancelDownload(stream);
		downloader.withIntent(started(FileDownloader.class)).startCommand(0, ++startId);
		// The downloader's own CANCELLED broadcast, named by its full action string.
		await("com.fenvetor.missouri.FileDownloader.broadcast.CANCELLED");
		// sent from the downloader's thread: its delivery may be posted a moment after it is recorded
		for (int i = 0; i < 100 && service.getStatus(stream) != CacheState.CANCELLED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(CacheState.CANCELLED, service.getStatus(stream));
		assertFalse(service.isCached(stream));
		assertFalse(new File(service.getFilePath(stream)).exists());
	}
}
