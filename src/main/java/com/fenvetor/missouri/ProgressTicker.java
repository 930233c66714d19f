/*
 * Drives a repeating task on the main thread. start posts the inner tick to a main-looper Handler,
 * and each tick runs the task, counts the run and reposts itself after INTERVAL ms. stop removes
 * pending ticks and uses the run count to put the task's flip state back. runs is a plain int that
 * tick changes on the main thread, so start and stop belong on the main thread too.
 */
package com.fenvetor.missouri;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the Runnable it is made with again and again on the main thread while it ticks. The
 * screens give it a Runnable that flips the time view between shown and hidden, and start it
 * while playback is paused: the time blinks then, and stays steady once the ticker stops.
 */
public class ProgressTicker {
	/** Milliseconds between two runs. */
	private static final long INTERVAL = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final Runnable tick = new Runnable() {
		public void run() {
			task.run();
			runs++;
			handler.postDelayed(this, INTERVAL);
		}
	};
	/**
	 * Counts runs since the last stop, and only its parity matters. Example: three runs leave the
	 * flipped state opposite to where it began, so stop runs the task a fourth time.
	 */
	private int runs;

	public ProgressTicker(Runnable task) {
		this.task = task;
	}

	/**
	 * Starts ticking, the first run at once; a ticker already ticking starts over.
	 */
	public void start() {
		// Removing first keeps two tick chains from running at once. runs is not reset here, so
		// parity still counts from the last stop.
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	/**
	 * Stops ticking. After an odd number of runs the Runnable runs once more, so what it flips is
	 * left as it was before the ticker started: the time shown.
	 */
	public void stop() {
		handler.removeCallbacks(tick);
		if (runs % 2 != 0) {
			task.run();
		}
		// Reset so that the next start begins counting from an unflipped state.
		runs = 0;
	}
}
