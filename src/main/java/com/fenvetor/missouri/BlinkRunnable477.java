/*
 * Blink step for Radio131477's timeCurrentView, keeping its phase in the activity's hintShown
 * field. Runs are independent: the runnable never reposts itself, and a null view leaves both the
 * view and hintShown as they were.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current-time view, written after BlinkRunnable478.
 */
final class BlinkRunnable477 implements Runnable {
	final Radio131477 radio;

	BlinkRunnable477(final Radio131477 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			// The view is shown when hintShown is set, then the flag flips, so successive runs
			// alternate visibility.
			if (radio.hintShown) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.hintShown = !radio.hintShown;
		}
	}
}
