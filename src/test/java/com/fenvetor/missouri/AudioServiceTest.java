/*
 * Robolectric tests of AudioService and its SoundboardService subclass. The services are driven by
 * start intents and checked through their broadcasts, their state and the foreground notification.
 * Each test binds a service holding a two-item playlist, sends play, pause, next, previous and
 * stop commands and idles the main looper so the posted work runs. broadcasts turns the recorded
 * intents into short strings and clears them, so each check covers only what the latest commands
 * sent.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String FIRST = "http://localhost:18000/first.wav";
    private static final String SECOND = "http://localhost:18000/second.wav";
    /**
     * The prefix stripped from broadcast actions, so "com.fenvetor.missouri.broadcast.ERROR"
     * compares as "ERROR".
     */
    private static final String BROADCAST = "com.fenvetor.missouri.broadcast.";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test starts with an unchanged playlist;
     * the first test changes its current index.
     */
    private final Playlist playlist = new Playlist("Radio/test", "Owner", Arrays.asList(
            new AudioItem(FIRST, "First", "", PlaylistItemType.FILE),
            new AudioItem(SECOND, "Second", "", PlaylistItemType.FILE)));

    // The host's part: the media each data source holds, 2 s long and prepared at once
    @Before
    public void registerMedia() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new MediaInfo(2000, 0));
    }

    // Binds the service as an activity does and hands it the playlist
    private <T extends AudioService> ServiceController<T> bind(Class<T> type) {
        // The same START action and class that Host registers for binding.
        Intent start = new Intent("com.fenvetor.missouri.audio.action.START", null, application, type);
        ServiceController<T> controller = Robolectric.buildService(type, start).create();
        AudioService service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
        service.setPlaylist(playlist);
        service.refresh();
        // Auto-play is switched off so nothing plays until a test sends a command, which keeps the
        // first broadcasts predictable.
        service.setAutoPlay(false);
        return controller;
    }

    /**
     * A negative index leaves TRACK_INDEX out, for commands that act on the current track. The
     * looper is idled afterwards so the effects of the command are visible before the asserts.
     */
    private static void command(ServiceController<? extends AudioService> controller, String action, int index) {
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), controller.get().getClass());
        if (index >= 0) {
            intent.putExtra("com.fenvetor.missouri.extra.TRACK_INDEX", index);
        }
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The broadcasts sent since the last call, as "ACTION" or "STATE_CHANGED:State"
    private List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            String action = intent.getAction().replace(BROADCAST, "");
            // POSITION_CHANGED is left out so the lists hold only discrete events; a STATE_CHANGED
            // intent whose STATE is "Paused" becomes "STATE_CHANGED:Paused".
            if (!action.equals("POSITION_CHANGED")) {
                sent.add(action.equals("STATE_CHANGED")
                        ? action + ":" + intent.getStringExtra("com.fenvetor.missouri.extra.STATE") : action);
            }
        }
        shadowOf(application).clearBroadcastIntents();
        return sent;
    }

    private static String notificationText(AudioService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // null when the service has not posted a foreground notification.
        return (notification == null) ? null
                : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void playsPausesSkipsAndStopsThePlaylistItGets() {
        ServiceController<AudioService> controller = bind(AudioService.class);
        AudioService service = controller.get();

        // The broadcasts a track start produces, in order; the play, previous and next commands
        // below must each send exactly these.
        List<String> trackStarts = Arrays.asList("NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED",
                "STATE_CHANGED:Preparing", "STATE_CHANGED:Playing");
        command(controller, service.getPlayAction(), 0);
        assertEquals(trackStarts, broadcasts());
        assertEquals("First", service.getNowPlayingText());
        assertEquals(FIRST, service.getCurrentItem().getUri());
        assertEquals("First (playing)", notificationText(service));
        assertTrue(service.isPlaying());

        command(controller, service.getPauseAction(), -1);
        assertEquals(Arrays.asList("STATE_CHANGED:Paused"), broadcasts());
        // Playing the paused track again resumes it.
        command(controller, service.getPlayAction(), 0);
        assertEquals(Arrays.asList("STATE_CHANGED:Playing"), broadcasts());

        // A tap on the other row: the activity makes it current, hands the list over and plays it.
        playlist.setCurrentIndex(1);
        service.setPlaylist(playlist);
        service.refresh();
        command(controller, service.getPlayAction(), 1);
        assertEquals(SECOND, service.getCurrentItem().getUri());
        assertEquals(trackStarts, broadcasts());
        // Previous from the second item goes back to the first.
        command(controller, service.getPreviousAction(), -1);
        assertEquals(FIRST, service.getCurrentItem().getUri());
        assertEquals(trackStarts, broadcasts());
        command(controller, service.getNextAction(), -1);
        assertEquals(SECOND, service.getCurrentItem().getUri());
        assertEquals(trackStarts, broadcasts());
        // The playlist handed in also records the player's state.
        assertEquals(PlayerState.Playing, playlist.getPlayerState());

        // Stop sends only a state change, leaves the foreground and stops the service.
        command(controller, service.getStopAction(), -1);
        assertEquals(Arrays.asList("STATE_CHANGED:Stopped"), broadcasts());
        assertTrue(service.isIdle());
        assertFalse(service.hasTrack());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTrackThatEndsMovesOnOrStopsByTheRepeatMode() {
        ServiceController<AudioService> controller = bind(AudioService.class);
        AudioService service = controller.get();

        command(controller, service.getPlayAction(), 0);
        // 2100 ms passes the 2000 ms clip length, so the first item completes and the second
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(SECOND, service.getCurrentItem().getUri());
        assertTrue(service.isPlaying());

        // The last track ends: without repeat the player stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(PlayerState.Stopped, service.getState());

        // Repeating all tracks, the end of the last one wraps to the first.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Index 1 is the last item, so its end must wrap to index 0.
        command(controller, service.getPlayAction(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(FIRST, service.getCurrentItem().getUri());
        assertTrue(service.isPlaying());
    }

    @Test
    public void losingTheAudioFocusPausesPlayback() {
        ServiceController<AudioService> controller = bind(AudioService.class);
        AudioService service = controller.get();
        command(controller, service.getPlayAction(), 0);
        AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);

        // Calls the listener from the service's latest focus request directly, as the system does
        // on a permanent loss.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

        assertEquals(PlayerState.Paused, service.getState());
    }

    @Test
    public void anItemWhoseDataSourceFailsSendsError() {
        ServiceController<AudioService> controller = bind(AudioService.class);
        AudioService service = controller.get();
        // Setting SECOND as a data source will now throw.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SECOND), new IOException("unreadable"));

        command(controller, service.getPlayAction(), 1);

        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        // The last broadcast must be ERROR and the one before it a STATE_CHANGED to Stopped.
        Intent error = sent.get(sent.size() - 1);
        assertEquals(BROADCAST + "ERROR", error.getAction());
        assertEquals("Unable to play Second", error.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE"));
        assertEquals("Stopped", sent.get(sent.size() - 2).getStringExtra("com.fenvetor.missouri.extra.STATE"));
    }

    @Test
    public void theSoundboardPlaysAndPausesThroughTheAudioService() {
        // The soundboard is bound through the same helper because it extends AudioService.
        ServiceController<SoundboardService> controller = bind(SoundboardService.class);
        SoundboardService service = controller.get();

        command(controller, "com.fenvetor.missouri.soundboard.action.PLAY", 0);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("First (playing)", notificationText(service));
        // The soundboard sends no now-playing text.
        assertFalse(broadcasts().contains("NOW_PLAYING_TEXT_CHANGED"));

        // Playing the clip again while it plays restarts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 500 ms of looper time moves the shadow player to position 500.
        assertEquals(500, service.getPosition());
        command(controller, "com.fenvetor.missouri.soundboard.action.PLAY", 0);
        assertEquals(0, service.getPosition());
        // Called only to clear what the restart sent.
        broadcasts();

        command(controller, "com.fenvetor.missouri.soundboard.action.PAUSE", -1);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(Arrays.asList("STATE_CHANGED:Paused"), broadcasts());
    }
}
