package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio131482's jobs (StationTest), and what its own code does besides. */
@RunWith(RobolectricTestRunner.class)
public class Radio131482Test extends StationTest {
	public Radio131482Test() {
		super("Radio131482");
	}

	@Test
	public void aScreenThatFindsThePlayerPausedLetsTheTimeBlink() throws Exception {
		launch();
		host.idleFor(Duration.ofMillis(500));
		screen.click(R.id.pause);
		controller.pause().stop().destroy();

		launch();
		assertEquals(PlayerState.Paused, state());
		assertTrue(screen.shown(R.id.play));
		assertFalse(screen.shown(R.id.time_current));
	}

	@Test
	public void aStreamWhoseServerDoesNotAnswerShowsItsTitleAlone() throws Exception {
		launch();
		server.close();
		try {
			screen.contextMenu(0, "Track info");
			assertEquals("Sine tone, 440 Hz", Screen.dialogText(R.id.title_text));
			assertNull(Screen.dialogText(R.id.shoutcast_text));
		} finally {
			restartServer();
		}
	}
}
