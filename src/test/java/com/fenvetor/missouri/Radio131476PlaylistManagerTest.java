/*
 * Sends EXPAND, SAVE and LOAD intents to the manager service in turn and checks which broadcasts
 * each one produces. The state they share is the manager's static current playlist and the file
 * FILE. EXPAND must run first and needs the stub server. SAVE writes the expanded list. LOAD can
 * then restore it after the current playlist has been cleared.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StreamServer;

/**
 * Radio131476_PlaylistManager, which no screen uses, driven through its intents as the other
 * managers are: EXPAND builds the shell it was handed from four arrays (Radio131477's, its twin's),
 * SAVE writes the result, and LOAD reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio131476PlaylistManagerTest {
	/**
	 * Broadcast actions start with this prefix, and send strips it, so results read like
	 * broadcast.PLAYLIST_SAVED.
	 */
	private static final String PREFIX = "com.fenvetor.missouri.Radio131476.PlaylistManager.";
	/**
	 * Every extra key is this prefix plus a name such as FILENAME.
	 */
	private static final String EXTRA = "com.fenvetor.missouri.PlaylistManager.extra.";
	private static final String FILE = "Radio131476_playlist.json";

	private final Application application = RuntimeEnvironment.getApplication();
	private final Host host = new Host();

	/** Starts the manager with the intent, as the manifest lets a screen, and returns what it broadcast. */
	private List<String> send(Intent intent) {
		// Counting the broadcasts first lets send return only those that this one intent caused.
		int before = shadowOf(application).getBroadcastIntents().size();
		intent.setClass(application, Radio131476_PlaylistManager.class);
		// Fails early if the manifest declares no service that takes this intent.
		assertNotNull(application.getPackageManager().resolveService(intent, 0));
		application.startService(intent);
		// Lets the work the service set going run, so its broadcasts exist before they are read.
		host.run();
		List<String> sent = new ArrayList<String>();
		for (Intent broadcast : shadowOf(application).getBroadcastIntents().subList(before,
				shadowOf(application).getBroadcastIntents().size())) {
			sent.add(broadcast.getAction().substring(PREFIX.length()));
		}
		return sent;
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (AudioItem item : Radio131476_PlaylistManager.getCurrentPlaylist().getTracks()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	@Test
	public void itExpandsSavesAndLoadsThePlaylistItIsHanded() throws IOException {
		List<String> rows = Arrays.asList("Sine tone, 440 Hz", "Station tone");
		// The shell built from Radio131476's folder must be in place before EXPAND fills it.
		Radio131476_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(application)
				.setFolder("Radio131476/radio_playlist_515082_504518_131476").setOwner("Radio131476").build());
		// The server runs only for EXPAND, which fetches the .pls link. SAVE and LOAD read no
		// network.
		StreamServer server = StreamServer.start(18000, 32);
		try {
			assertEquals(Arrays.asList("broadcast.PLAYLIST_EXPANDED"), send(new Intent(PREFIX + "action.EXPAND")
					.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio131477_track_files)
					.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio131477_track_titles)
					.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio131477_track_descriptions)
					.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio131477_track_types)
					.putExtra(EXTRA + "FILENAME", FILE)));
		} finally {
			server.close();
		}
		assertEquals(rows, titles());

		assertEquals(Arrays.asList("broadcast.PLAYLIST_SAVED"), send(new Intent(PREFIX + "action.SAVE")
				.putExtra(EXTRA + "FILENAME", FILE)));
		// Clearing the current playlist proves that the titles after LOAD come from the file.
		Radio131476_PlaylistManager.setCurrentPlaylist(null);
		assertEquals(Arrays.asList("broadcast.PLAYLIST_LOADED"), send(new Intent(PREFIX + "action.LOAD")
				.putExtra(EXTRA + "FILENAME", FILE)));
		assertEquals(rows, titles());
		assertEquals(PlaylistStatus.FRESH, Radio131476_PlaylistManager.readStatus(application));
	}
}
