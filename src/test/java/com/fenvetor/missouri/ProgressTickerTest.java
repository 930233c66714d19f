/*
 * Drives a ProgressTicker on Robolectric's paused main looper, with a runnable that flips a view's
 * visibility. Each idle call lets only the ticks that fall due run, so the test can count flips
 * per 500 ms step.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressTickerTest {
	@Test
	public void blinksTheViewWhileTickingAndLeavesItShownWhenStopped() {
		final View time = new View(RuntimeEnvironment.getApplication());
		// what the screens' blink runnables do to their time view
		ProgressTicker ticker = new ProgressTicker(new Runnable() {
			public void run() {
				time.setVisibility(time.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		});

		ticker.start();
		// The first tick runs at once on idle, hiding the view; each later 500 ms brings one more
		// flip.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, time.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, time.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, time.getVisibility());

		// stop must leave the view shown and stop further ticks, as the 2 s idle after it
		// confirms.
		ticker.stop();
		assertEquals(View.VISIBLE, time.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, time.getVisibility());
	}
}
