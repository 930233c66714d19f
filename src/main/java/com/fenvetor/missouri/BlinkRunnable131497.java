/*
 * Blink step for Radio131497's currentTimeView, whose phase is the activity's autoPlayEnabled
 * field. nextState starts false and turns true only when the flag was false, so the final write is
 * a plain inversion: true becomes false and false becomes true.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131497
implements Runnable {
	final Radio131497 radio;
	BlinkRunnable131497(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void run() {
		// Each run shows the view if the flag is set and hides it otherwise, then inverts the
		// flag. With no view, nothing changes.
		boolean nextState = false;
		if(this.radio.currentTimeView == null) {
		}
		else {
			if(this.radio.autoPlayEnabled) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// toggle the flag for the next blink
			if(!this.radio.autoPlayEnabled) {
				nextState = true;
			}

			this.radio.autoPlayEnabled = nextState;
		}
	}
}
