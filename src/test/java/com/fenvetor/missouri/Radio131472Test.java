package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class Radio131472Test {
    private static final String TONE = "Radio131472/radio_playlist_515082_504518_131472/tone.wav";
    private static final String STREAM = "http://localhost:18000/stream";
    /** The rows once the station's playlist link is expanded: the stream it lists, then the tone. */
    private static final List<String> ROWS = Arrays.asList("Sine tone, 440 Hz", "Station tone");
    private static StreamServer server;

    private Host host;
    private ActivityController<Radio131472> controller;
    private Radio131472 radio;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StreamServer.start(18000, 32);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
    }

    // The host's media: the live stream plays on, the tone lasts its half second; each takes 0.5 s to prepare
    @Before
    public void registerMedia() throws IOException {
        host = new Host();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(3600000, 500));
        ShadowMediaPlayer.addMediaInfo(host.asset(TONE), new MediaInfo(500, 500));
    }

    @SuppressWarnings("unchecked")
    private void launch() throws ClassNotFoundException {
        controller = (ActivityController<Radio131472>) host.launch("Radio131472");
        radio = controller.get();
    }

    private List<String> rows() {
        ListView list = radio.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return rows;
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return radio.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id) {
        shadowOf(radio).clickMenuItem(id);
        host.run();
    }

    // Long-presses a row and picks the context menu's entry with that title
    private void contextMenu(int row, String entry) {
        radio.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItem(i).toString().equals(entry)) {
                shadowOf(menu).clickOnItem(i);
                host.run();
                return;
            }
        }
        throw new AssertionError(entry + " is not in the menu of row " + row);
    }

    private String trackInfo(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView view = (TextView) dialog.findViewById(id);
        return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
    }

    private PlayerState state() {
        return host.service(AudioService.class).getState();
    }

    @Test
    public void theListShowsTheExpandedStationUnderItsName() throws Exception {
        launch();

        assertEquals("Radio 131472", ((TextView) radio.getSupportActionBar().getCustomView()).getText());
        assertEquals(ROWS, rows());
        // A fresh start plays the first entry.
        assertEquals("Sine tone, 440 Hz", text(R.id.track_title));
    }

    @Test
    public void theControlsPlayPauseStopAndSkip() throws Exception {
        launch();

        // The first entry is preparing: the pause button stands in for play.
        assertEquals(PlayerState.Preparing, state());
        assertEquals("Sine tone, 440 Hz", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        host.idleFor(Duration.ofMillis(500));
        assertEquals(PlayerState.Playing, state());

        // Paused, the time blinks; playing, it stays.
        click(R.id.pause);
        assertEquals(PlayerState.Paused, state());
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        assertFalse(shown(R.id.time_current));
        click(R.id.play);
        assertEquals(PlayerState.Playing, state());
        assertTrue(shown(R.id.pause));
        assertTrue(shown(R.id.time_current));

        click(R.id.next);
        assertEquals("Station tone", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Sine tone, 440 Hz", text(R.id.track_title));

        click(R.id.stop);
        assertEquals(PlayerState.Stopped, state());
        assertTrue(shown(R.id.play));
        assertEquals("0:00", text(R.id.time_current));

        // A tap on a row plays it; the time and the seek bar (looked up once stopped) follow.
        radio.getListView().performItemClick(radio.getListView().getChildAt(0), 0, 0);
        host.run();
        assertEquals(PlayerState.Preparing, state());
        assertEquals("Sine tone, 440 Hz", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        host.idleFor(Duration.ofMillis(500));
        assertEquals(PlayerState.Playing, state());
        host.idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", text(R.id.time_current));
        assertTrue(((SeekBar) radio.findViewById(R.id.seekbar)).getProgress() > 0);
    }

    @Test
    public void shuffleAndRepeatChangeWhatComesNext() throws Exception {
        launch();
        host.idleFor(Duration.ofMillis(500));

        // Repeating all songs, next wraps from the last entry to the first.
        menu(R.id.repeat_mode_all);
        click(R.id.next);
        click(R.id.next);
        assertEquals("Sine tone, 440 Hz", text(R.id.track_title));
        assertNotEquals(PlayerState.Stopped, state());

        // Without repeat the list ends there; shuffled, the other entry follows the last.
        menu(R.id.repeat_mode_off);
        click(R.id.next);
        click(R.id.next);
        assertEquals(PlayerState.Stopped, state());
        menu(R.id.shuffle_mode_on);
        click(R.id.next);
        assertEquals("Sine tone, 440 Hz", text(R.id.track_title));
        assertNotEquals(PlayerState.Stopped, state());

        // The boxes under the controls say what they turned on; repeating the current song, the tone starts over as it ends.
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        click(R.id.next);
        host.idleFor(Duration.ofMillis(1100));
        assertEquals("Station tone", text(R.id.track_title));
        assertNotEquals(PlayerState.Stopped, state());
    }

    @Test
    public void trackInfoShowsTheServersFiguresForTheStreamAndTheTagsOfTheTone() throws Exception {
        DataSource tone = host.asset(TONE);
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Band");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        launch();

        contextMenu(0, "Track info");
        assertEquals("Sine tone, 440 Hz" + System.lineSeparator() + System.lineSeparator() + "Sine tone, 440 Hz",
                trackInfo(R.id.title_text));
        assertEquals(String.join(System.lineSeparator(), "Server is online", "Listeners: 0 (0 unique)",
                "Peak listeners: 0", "Max listeners: 32", "Bitrate: 64 kbps"), trackInfo(R.id.shoutcast_text));
        assertNull(trackInfo(R.id.artist_text));

        // Robolectric prepares a managed dialog only when it creates it, where Android prepares it
        // at every showDialog: the tone's dialog is asked for on a new screen.
        controller.pause().stop().destroy();
        launch();
        contextMenu(1, "Track info");
        assertEquals("Station tone", trackInfo(R.id.title_text));
        assertEquals("Test Band", trackInfo(R.id.artist_text));
        assertEquals("Tones", trackInfo(R.id.album_text));
        assertEquals("2013", trackInfo(R.id.year_text));
        assertEquals("A short tone bundled with the app", trackInfo(R.id.description_text));
        assertNull(trackInfo(R.id.shoutcast_text));
    }

    @Test
    public void shareSendsTheEntry() throws Exception {
        launch();

        contextMenu(0, "Share");

        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Sine tone, 440 Hz " + STREAM, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsThroughTheManagerAndTheNextStartLoadsTheSavedList() throws Exception {
        // With the stream server down the link can't be expanded: the list stays empty and says so.
        server.close();
        try {
            launch();
            assertEquals(Arrays.asList(), rows());
            click(R.id.next);
            assertEquals("There is no playlist", ShadowToast.getTextOfLatestToast());

            server = StreamServer.start(18000, 32);
            menu(R.id.refresh);
            assertEquals(ROWS, rows());
            controller.pause().stop().destroy();
            host.run();

            // The saved list comes back without the server.
            server.close();
            launch();
            assertEquals(ROWS, rows());
        } finally {
            server.close();
            server = StreamServer.start(18000, 32);
        }
    }

    @Test
    public void thePreferencesOpenFromTheMenu() throws Exception {
        launch();

        menu(R.id.preferences);

        Intent preferences = shadowOf(radio).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), preferences.getComponent().getClassName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(preferences, 0));
    }

    @Test
    public void aChoiceForARowThatIsGoneSaysSoOrDoesNothing() throws Exception {
        launch();
        Dialog before = ShadowDialog.getLatestDialog();
        RoboMenuItem gone = new RoboMenuItem(5);

        gone.setGroupId(4);
        radio.onContextItemSelected(gone);
        assertEquals("Could not get the selected item", ShadowToast.getTextOfLatestToast());
        gone.setGroupId(6);
        radio.onContextItemSelected(gone);
        host.run();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
