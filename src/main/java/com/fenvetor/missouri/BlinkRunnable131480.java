/*
 * One blink step for Radio131480's timeView, reading and inverting the activity's serviceReady
 * field as its phase, so serviceReady changes on each run that finds a view; with no view the run
 * does nothing.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131480 implements Runnable {
	BlinkRunnable131480(final Radio131480 screen) {
		this.screen = screen;
	}
	/**
	 * Each run flips visibility, so repeated runs make the time view blink.
	 */
	public final void run() {
		if (screen.timeView != null) {
			if (screen.serviceReady) {
				screen.timeView.setVisibility(View.VISIBLE);
			}
			else {
				screen.timeView.setVisibility(View.INVISIBLE);
			}
			screen.serviceReady = !screen.serviceReady;
		}
	}
	private final Radio131480 screen;
}
