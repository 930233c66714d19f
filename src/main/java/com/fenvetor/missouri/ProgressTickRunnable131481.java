/*
 * Blinks a Radio131481 screen's timeCurrentView, using the screen's tracksLoaded field as the
 * blink phase. Every run flips that field, so other code that reads tracksLoaded sees it
 * alternate.
 */
package com.fenvetor.missouri;

import android.view.View;

final class ProgressTickRunnable131481 implements Runnable {
	ProgressTickRunnable131481(final Radio131481 screen) {
		this.screen = screen;
	}
	/**
	 * Each run flips visibility, so repeated runs make the time view blink.
	 */
	public final void run() {
		// With no view, neither the visibility nor the flag changes.
		if (screen.timeCurrentView != null) {
			if (screen.tracksLoaded) {
				screen.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				screen.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			screen.tracksLoaded = !screen.tracksLoaded;
		}
	}
	private final Radio131481 screen;
}
