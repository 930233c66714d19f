/*
 * One blink step for Radio131479's currentTimeView, with the phase stored in the activity's ready
 * field: true shows the view, false hides it. A null view leaves ready untouched.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131479 implements Runnable {
	BlinkRunnable131479(final Radio131479 screen) {
		this.screen = screen;
	}
	/**
	 * Each run flips visibility, so repeated runs make the time view blink.
	 */
	public final void run() {
		if (screen.currentTimeView != null) {
			if (screen.ready) {
				screen.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				screen.currentTimeView.setVisibility(View.INVISIBLE);
			}
			screen.ready = !screen.ready;
		}
	}
	private final Radio131479 screen;
}
