/*
 * Checks the playlist model away from any screen: moving and shuffling through in-memory playlists
 * made by a helper, expanding a station's playlist link against a local stream server, saving and
 * loading through PlaylistStore, and parcelling an AudioItem. One server serves the whole class.
 * It is started before the first test and closed after the last. Each test builds its own
 * Playlist, so no index or mode leaks between tests.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;


import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private static StreamServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 18000 matches the localhost:18000 URLs that the expansion test fetches and expects.
		server = StreamServer.start(18000, 32);
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	/**
	 * Builds size asset tracks with one addTracks call each, giving four one-element arrays (file,
	 * title, description, type); for size 3 that is track0.wav to track2.wav, titled Track 0 to
	 * Track 2.
	 */
	private static Playlist playlist(int size) {
		PlaylistExpander expander = new PlaylistExpander("Radio/test", "Owner");

		for (int i = 0; i < size; i++) {
			expander.addTracks(new String[] { "track" + i + ".wav" }, new String[] { "Track " + i }, new String[] { "" },
					new String[] { "asset" });
		}

		return expander.build();
	}

	/**
	 * With the default repeat mode the ends are hard stops: next from 2 and previous from 0 return
	 * false and keep the index. ALL_TRACKS wraps 0 back to 2 and 2 on to 0. ONE_TRACK repeats only
	 * a track that ended by itself; a manual next still moves 0 to 1 and still stops at 2.
	 */
	@Test
	public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
		Playlist list = playlist(3);

		list.setCurrentIndex(2);
		assertFalse(list.next(AdvanceReason.MANUAL));
		assertEquals(2, list.getCurrentIndex());
		list.setCurrentIndex(0);
		assertFalse(list.previous());
		assertEquals(0, list.getCurrentIndex());

		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(list.previous());
		assertEquals(2, list.getCurrentIndex());
		assertTrue(list.next(AdvanceReason.MANUAL));
		assertEquals(0, list.getCurrentIndex());

		list.setRepeatMode(RepeatMode.ONE_TRACK);
		assertTrue(list.next(AdvanceReason.TRACK_ENDED));
		assertEquals(0, list.getCurrentIndex());
		assertTrue(list.next(AdvanceReason.MANUAL));
		assertEquals(1, list.getCurrentIndex());
		list.setCurrentIndex(2);
		assertFalse(list.next(AdvanceReason.MANUAL));
	}

	/**
	 * Index 3 counts as played once shuffle starts there. The loop fails on any repeated index and
	 * ends when next returns false, which must come after all six were visited.
	 */
	@Test
	public void shufflePlaysEveryOtherItemOnceThenStopsOrWraps() {
		Playlist list = playlist(6);
		Set<Integer> played = new HashSet<Integer>();

		list.setCurrentIndex(3);
		list.setPlaylistMode(PlaylistMode.SHUFFLE);
		played.add(list.getCurrentIndex());

		while (list.next(AdvanceReason.MANUAL)) {
			assertTrue(played.add(list.getCurrentIndex()));
		}

		assertEquals(6, played.size());
		// Once the shuffle order is used up, ALL_TRACKS lets next start another round instead of
		// stopping.
		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(list.next(AdvanceReason.MANUAL));
	}

	@Test
	public void stationArraysWithAPlaylistLinkAreExpandable() {
		assertTrue(Playlist.isExpandable(context, R.array.Radio131472_track_types, R.array.Radio131472_track_files));
		// Arrays with neither a playlist word nor a .pls or .m3u file: none of their entries is a link.
		assertFalse(Playlist.isExpandable(context, android.R.array.phoneTypes, android.R.array.emailAddressTypes));
	}

	/**
	 * The expanded list takes the parent's id, name and tracks, then Radio131472's four arrays.
	 * The .pls row becomes the one live stream fetched from the stub server, and the bundled asset
	 * row is kept.
	 */
	@Test
	public void expandingReplacesAPlsLinkWithTheStreamsItLists() {
		Playlist parent = new PlaylistExpander(context).setFolder("Radio131472/radio_playlist_515082_504518_131472")
				.setOwner("Radio131472").build();
		Playlist expanded = new PlaylistExpander(parent.getId(), parent.getName()).setTracks(parent.getTracks())
				.setResources(context, R.array.Radio131472_track_files, R.array.Radio131472_track_titles,
						R.array.Radio131472_track_descriptions, R.array.Radio131472_track_types)
				.build();

		assertEquals(2, expanded.size());
		assertEquals("http://localhost:18000/stream", expanded.getItem(0).getUri());
		assertEquals("Sine tone, 440 Hz", expanded.getItem(0).getTitle());
		assertTrue(expanded.getItem(0).getType().isLive());
		assertTrue(expanded.getItem(1).isAsset());
		assertTrue(expanded.matches(parent));

		// A link the server cannot serve makes build return null for the whole list.
		PlaylistExpander unreachable = new PlaylistExpander("id", "name").addTracks(
				new String[] { "http://localhost:18000/missing.pls" }, new String[] { "" }, new String[] { "" },
				new String[] { "playlist" });
		assertNull(unreachable.build());
	}

	@Test
	public void storeRoundTripKeepsTheItemsAndTheSaveTime() throws IOException {
		Playlist list = playlist(2);
		list.setCurrentIndex(1);
		long before = System.currentTimeMillis();
		new PlaylistStore(list).save(context, "test.json");

		PlaylistStore store = new PlaylistStore();
		store.load(context, "test.json");
		Playlist loaded = store.getPlaylist(context);

		assertTrue(store.timestamp >= before && store.timestamp <= System.currentTimeMillis());
		assertTrue(loaded.matches(list));
		assertEquals(1, loaded.getCurrentIndex());
		assertTrue(loaded.getItem(1).isSameAs(list.getItem(1)));

		try {
			new PlaylistStore().load(context, "absent.json");
			// AssertionError is not an IOException, so the catch below cannot swallow it if load
			// returns normally.
			throw new AssertionError("loaded a missing file");
		} catch (FileNotFoundException expected) {
		}

		// A lone brace is cut-off JSON; try-with-resources closes the file before load reads it.
		try (FileOutputStream out = context.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
			out.write("{".getBytes());
		}
		PlaylistStore bad = new PlaylistStore();
		try {
			bad.load(context, "bad.json");
			throw new AssertionError("loaded a broken file");
		} catch (IOException expected) {
			assertTrue(bad.isFailed());
			assertNull(bad.getPlaylist(context));
		}
	}

	@Test
	public void audioItemSurvivesAParcel() {
		AudioItem item = new AudioItem("http://localhost:18000/stream", "Live", "Desc", "Artist", "Album", "1999",
				PlaylistItemType.STREAM);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		// Rewinds the parcel so that the read starts at the item just written.
		parcel.setDataPosition(0);
		AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());

		assertTrue(AudioItem.isSame(item, copy));
		assertEquals(Arrays.asList("Desc", "Artist", "Album", "1999"),
				Arrays.asList(copy.getDescription(), copy.getArtist(), copy.getAlbum(), copy.getYear()));
		assertFalse(AudioItem.empty().isSameAs(item));
	}
}
