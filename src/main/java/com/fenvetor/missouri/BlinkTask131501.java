/*
 * Blink step for Radio131501's timeCurrentView, with the phase held in the activity's
 * cacheServiceBindRequested field, which therefore inverts on every run that finds a view. True
 * shows the view, false hides it.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Runnable for blinking current time view.
 */
final class BlinkTask131501 implements Runnable {
	final Radio131501 radio;
	
	BlinkTask131501(final Radio131501 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.cacheServiceBindRequested) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
		
			// Flips the flag, so each run shows or hides the view the opposite way to the last
			// run.
			radio.cacheServiceBindRequested = !radio.cacheServiceBindRequested ? true : false;
		}
	}
}
