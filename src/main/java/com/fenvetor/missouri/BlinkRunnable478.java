/*
 * Makes the current-time view blink: each run shows or hides it according to the activity's
 * modeFlag, then flips that flag for the next run.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current-time view.
 */
final class BlinkRunnable478 implements Runnable {
	final Radio131478 radio;

	BlinkRunnable478(final Radio131478 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// A null view leaves modeFlag unchanged.
		if (radio.currentTimeView != null) {
			if (radio.modeFlag) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.modeFlag = !radio.modeFlag;
		}
	}
}
