/*
 * Shared tests of a station's launcher activity. A subclass passes the station name, and every
 * test launches the real activity through Host, then drives it with Screen clicks, menus and
 * context menus. The tests check the AudioService PlayerState, toasts, dialogs and started
 * intents. A StreamServer on port 18000 serves the stream for the whole class, and tests that take
 * it down restart it. Before each test a fresh Host is made, and ShadowMediaPlayer media info is
 * registered for the stream and the second entry. second() and secondSource() are the hooks a
 * subclass overrides when its second entry differs.
 */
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.IOException;
import java.time.Duration;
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

/**
 * The jobs of a station whose list is a .pls link its playlist manager expands and a second entry,
 * each tested from the station's launcher entry through the real activity and services. A
 * station's test class names the station and adds what its own code does differently; the rows,
 * titles and tags come from its arrays (a bundled tone second, unless the station overrides it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StationJobs {
    private final String station;
    /**
     * Registered with ShadowMediaPlayer and expected at the end of the share text.
     */
    private static final String STREAM = "http://localhost:18000/stream";
    /**
     * Started once per class. Any test that closes it starts a new one in a finally block, so
     * later tests still find it on port 18000.
     */
    private static StreamServer server;

    /**
     * Package-private so subclass tests share the same objects. launch() reassigns controller,
     * radio and screen on every call.
     */
    Host host;
    ActivityController<? extends SherlockListActivity> controller;
    SherlockListActivity radio;
    Screen screen;

    protected StationJobs(String station) {
        this.station = station;
    }

    /** The second entry's title and description: the tone bundled in the station's playlist folder. */
    List<String> second() {
        return Arrays.asList("Station tone", "A short tone bundled with the app");
    }

    /** Where the device's media framework finds the second entry. */
    DataSource secondSource() throws IOException {
        // Builds the asset path from the station name. For Radio131472, substring(5) gives 131472,
        // so the folder is Radio131472/radio_playlist_515082_504518_131472.
        return host.asset(station + "/radio_playlist_515082_504518_" + station.substring("Radio".length()) + "/tone.wav");
    }

    /** The rows once the station's playlist link is expanded: the stream it lists, then the second entry. */
    private List<String> rows() {
        // The first title is fixed here, while the second follows second(), so a subclass override
        // changes it too.
        return Arrays.asList("Sine tone, 440 Hz", second().get(0));
    }

    @BeforeClass
    public static void startServer() throws IOException {
        // The listener limit of 32 is the figure the track info test expects as Max listeners.
        server = StreamServer.start(18000, 32);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
    }

    // The host's media: the live stream plays on, the second entry lasts half a second; each takes 0.5 s to prepare
    @Before
    public void registerMedia() throws IOException {
        host = new Host();
        // MediaInfo takes the duration and the preparation delay in milliseconds. The stream lasts
        // an hour, the tone 500 ms, and both take 500 ms to prepare, so tests idle 500 ms before
        // expecting Playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(3600000, 500));
        ShadowMediaPlayer.addMediaInfo(secondSource(), new MediaInfo(500, 500));
    }

    @SuppressWarnings("unchecked")
    void launch() throws ClassNotFoundException {
        controller = (ActivityController<? extends SherlockListActivity>) host.launch(station);
        radio = controller.get();
        // A new Screen is built on each launch because the earlier activity may have been
        // destroyed.
        screen = new Screen(host, radio);
    }

    PlayerState state() {
        // Reads the state from the running AudioService held by the host, not from the widgets.
        return host.service(AudioService.class).getState();
    }

    @Test
    public void theListShowsTheExpandedStationUnderItsName() throws Exception {
        launch();

        // For Radio131472 the expected title is Radio 131472.
        assertEquals(station.replace("Radio", "Radio "), ((TextView) radio.getSupportActionBar().getCustomView()).getText());
        assertEquals(rows(), screen.rows());
        // A fresh start plays the first entry.
        assertEquals("Sine tone, 440 Hz", screen.text(R.id.track_title));
    }

    @Test
    public void theControlsPlayPauseStopAndSkip() throws Exception {
        launch();

        // The first entry is preparing: the pause button stands in for play.
        assertEquals(PlayerState.Preparing, state());
        assertEquals("Sine tone, 440 Hz", screen.text(R.id.track_title));
        assertTrue(screen.shown(R.id.pause));
        assertFalse(screen.shown(R.id.play));
        // Paused while it prepares, it stays paused once prepared; play then starts it.
        screen.click(R.id.pause);
        // Idling through the 500 ms preparation completes the prepare. The state must still be
        // Paused, so the pause given during preparation is kept.
        host.idleFor(Duration.ofMillis(500));
        assertEquals(PlayerState.Paused, state());
        screen.click(R.id.play);
        assertEquals(PlayerState.Playing, state());

        // Paused, the time blinks; playing, it stays.
        screen.click(R.id.pause);
        assertEquals(PlayerState.Paused, state());
        assertTrue(screen.shown(R.id.play));
        assertFalse(screen.shown(R.id.pause));
        assertFalse(screen.shown(R.id.time_current));
        screen.click(R.id.play);
        assertEquals(PlayerState.Playing, state());
        assertTrue(screen.shown(R.id.pause));
        assertTrue(screen.shown(R.id.time_current));
        // One second of playback must move the seek bar off zero.
        host.idleFor(Duration.ofSeconds(1));
        assertTrue(((SeekBar) radio.findViewById(R.id.seekbar)).getProgress() > 0);

        screen.click(R.id.next);
        assertEquals(second().get(0), screen.text(R.id.track_title));
        screen.click(R.id.prev);
        assertEquals("Sine tone, 440 Hz", screen.text(R.id.track_title));

        screen.click(R.id.stop);
        assertEquals(PlayerState.Stopped, state());
        assertTrue(screen.shown(R.id.play));
        // Stop resets the shown time to 0:00.
        assertEquals("0:00", screen.text(R.id.time_current));

        // A tap on a row plays it; the time and the seek bar follow.
        screen.tap(0);
        assertEquals(PlayerState.Preparing, state());
        assertEquals("Sine tone, 440 Hz", screen.text(R.id.track_title));
        assertTrue(screen.shown(R.id.pause));
        host.idleFor(Duration.ofMillis(500));
        assertEquals(PlayerState.Playing, state());
        host.idleFor(Duration.ofSeconds(2));
        // After two seconds of playback the time reads 0:02.
        assertEquals("0:02", screen.text(R.id.time_current));
        assertTrue(((SeekBar) radio.findViewById(R.id.seekbar)).getProgress() > 0);
    }

    @Test
    public void aScreenThatFindsThePlayerPausedLetsTheTimeBlink() throws Exception {
        launch();
        host.idleFor(Duration.ofMillis(500));
        screen.click(R.id.pause);
        // The activity is torn down while the service stays paused. The next launch must therefore
        // pick up that state instead of starting playback.
        controller.pause().stop().destroy();

        launch();
        assertEquals(PlayerState.Paused, state());
        assertTrue(screen.shown(R.id.play));
        assertFalse(screen.shown(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangeWhatComesNext() throws Exception {
        launch();
        host.idleFor(Duration.ofMillis(500));

        // Repeating all songs, also in the refreshed list, next wraps from the last entry to the first.
        screen.menu(R.id.repeat_mode_all);
        // Repeat-all is set before the refresh, so this checks that the mode survives reloading
        // the list.
        screen.menu(R.id.refresh);
        // From the first entry, two nexts pass the second entry and wrap back to the first.
        screen.click(R.id.next);
        screen.click(R.id.next);
        assertEquals("Sine tone, 440 Hz", screen.text(R.id.track_title));
        assertNotEquals(PlayerState.Stopped, state());

        // Without repeat the list ends there; shuffled, the other entry follows the last.
        screen.menu(R.id.repeat_mode_off);
        // Without repeat, two nexts from the first entry run past the end of the two-row list and
        // stop.
        screen.click(R.id.next);
        screen.click(R.id.next);
        assertEquals(PlayerState.Stopped, state());
        screen.menu(R.id.shuffle_mode_on);
        // With shuffle on and only two rows, the entry that follows the last one played is the
        // first.
        screen.click(R.id.next);
        assertEquals("Sine tone, 440 Hz", screen.text(R.id.track_title));
        assertNotEquals(PlayerState.Stopped, state());

        // The boxes under the controls turn the current mode to the next and say so; repeating the
        // current song, the second entry starts over as it ends.
        screen.click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        screen.click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        screen.click(R.id.next);
        // 1100 ms covers the 500 ms preparation and the 500 ms tone with margin. By then the tone
        // has ended once and restarted under repeat-one.
        host.idleFor(Duration.ofMillis(1100));
        assertEquals(second().get(0), screen.text(R.id.track_title));
        assertNotEquals(PlayerState.Stopped, state());
        screen.click(R.id.indicator_repeat_box);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoShowsTheServersFiguresForTheStreamAndTheTagsOfTheSecondEntry() throws Exception {
        DataSource second = secondSource();
        ShadowMediaMetadataRetriever.addMetadata(second, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Band");
        ShadowMediaMetadataRetriever.addMetadata(second, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(second, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        launch();

        // Row 0 is the stream. Its dialog shows the running StreamServer's figures and no tag
        // fields.
        screen.contextMenu(0, "Track info");
        assertEquals("Sine tone, 440 Hz" + System.lineSeparator() + System.lineSeparator() + "Sine tone, 440 Hz",
                Screen.dialogText(R.id.title_text));
        assertEquals(String.join(System.lineSeparator(), "Server is online", "Listeners: 0 (0 unique)",
                "Peak listeners: 0", "Max listeners: 32", "Bitrate: 64 kbps"), Screen.dialogText(R.id.shoutcast_text));
        assertNull(Screen.dialogText(R.id.artist_text));
        // The now-playing line stays.
        assertEquals("Sine tone, 440 Hz", screen.text(R.id.track_title));

        // Robolectric prepares a managed dialog only when it creates it, where Android prepares it
        // at every showDialog: the tone's dialog is asked for on a new screen.
        controller.pause().stop().destroy();
        launch();
        // Row 1 is the bundled tone. Its tags were registered for secondSource() before launch.
        screen.contextMenu(1, "Track info");
        assertEquals(second().get(0), Screen.dialogText(R.id.title_text));
        assertEquals("Test Band", Screen.dialogText(R.id.artist_text));
        assertEquals("Tones", Screen.dialogText(R.id.album_text));
        assertEquals("2013", Screen.dialogText(R.id.year_text));
        assertEquals(second().get(1), Screen.dialogText(R.id.description_text));
        assertNull(Screen.dialogText(R.id.shoutcast_text));
    }

    @Test
    public void trackInfoForAStreamWhoseServerIsDownShowsTheEntryAlone() throws Exception {
        launch();
        // Closed after launch, so the list is already expanded and only the status fetch fails.
        // The finally block restarts the server for later tests.
        server.close();
        try {
            screen.contextMenu(0, "Track info");
            assertEquals("Sine tone, 440 Hz", Screen.dialogText(R.id.title_text));
            assertNull(Screen.dialogText(R.id.shoutcast_text));
        } finally {
            server = StreamServer.start(18000, 32);
        }
    }

    @Test
    public void shareSendsTheEntry() throws Exception {
        launch();

        screen.contextMenu(0, "Share");

        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the entry title followed by its stream URL.
        assertEquals("Listening to Sine tone, 440 Hz " + STREAM, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsThroughTheManagerAndTheNextStartLoadsTheSavedList() throws Exception {
        // With the stream server down the link can't be expanded: the list stays empty and says so.
        server.close();
        try {
            launch();
            // With no server there are no rows, and next has nothing to play.
            assertEquals(Arrays.asList(), screen.rows());
            screen.click(R.id.next);
            assertEquals("There is no playlist", ShadowToast.getTextOfLatestToast());

            server = StreamServer.start(18000, 32);
            screen.menu(R.id.refresh);
            assertEquals(rows(), screen.rows());
            controller.pause().stop().destroy();
            // Runs work still queued after the teardown before the server is closed. The next
            // launch must find the list without the server.
            host.run();

            // The saved list comes back without the server.
            server.close();
            launch();
            assertEquals(rows(), screen.rows());
        } finally {
            // Closed and restarted whatever state the try left it in, so later tests find a
            // running server.
            server.close();
            server = StreamServer.start(18000, 32);
        }
    }

    @Test
    public void theMenuOpensThePreferencesAndAboutAndHasNoCurrentTrackToGoTo() throws Exception {
        launch();

        screen.menu(R.id.preferences);

        Intent preferences = shadowOf(radio).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), preferences.getComponent().getClassName());
        // resolveActivity checks that the started intent names an activity the package actually
        // declares.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(preferences, 0));

        screen.menu(R.id.about);
        assertEquals(radio.getString(R.string.app_name),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The go-to entry only ever says there is no current track.
        screen.menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChoiceForARowThatIsGoneSaysSoOrDoesNothing() throws Exception {
        launch();
        Dialog before = ShadowDialog.getLatestDialog();
        // The last test shows that group 6 with item id 0 asks for row 0's track info, so id 5
        // names a row past the two shown. Groups 4 and 6 take different paths for it.
        RoboMenuItem gone = new RoboMenuItem(5);

        gone.setGroupId(4);
        radio.onContextItemSelected(gone);
        assertEquals("Could not get the selected item", ShadowToast.getTextOfLatestToast());
        gone.setGroupId(6);
        radio.onContextItemSelected(gone);
        host.run();
        // No dialog opened for the missing row, so the latest dialog is still the one from before.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingTheWaitForTrackInfoStopsTheFetch() throws Exception {
        launch();
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);

        radio.onContextItemSelected(trackInfo);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // After the waiting dialog is cancelled and queued work runs, no track info dialog may
        // replace it.
        waiting.cancel();
        host.run();
        assertFalse(waiting.isShowing());
        assertEquals(waiting, ShadowDialog.getLatestDialog());
    }
}
