/*
 * Blink step for Radio131498's timeView, with the activity's ready field as the phase. nextState
 * begins false and is set true only when ready was false, so ready always ends inverted; for
 * example, true on entry leaves false.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131498
implements Runnable {
	final Radio131498 radio;
	BlinkRunnable131498(Radio131498 radio) { this.radio = radio; }
	@Override
	public final void run() {
		// Each run shows the view if ready is set and hides it otherwise, then inverts ready. With
		// no view, nothing changes.
		boolean nextState = false;
		if(this.radio.timeView == null) {
		}
		else {
			if(this.radio.ready) {
				this.radio.timeView.setVisibility(View.VISIBLE);
			}
			else {
				this.radio.timeView.setVisibility(View.INVISIBLE);
			}

			// toggle the flag for the next blink
			if(!this.radio.ready) {
				nextState = true;
			}

			this.radio.ready = nextState;
		}
	}
}
