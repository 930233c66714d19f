/*
 * On each run, shows radio.timeCurrent if blinkVisible is true and hides it otherwise, then flips
 * blinkVisible so the next run does the opposite. It does nothing while timeCurrent is null.
 */
package com.fenvetor.missouri;

import android.view.View;

final class Radio131486BlinkRunnable implements Runnable {

	final Radio131486 radio;
	
	Radio131486BlinkRunnable(Radio131486 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		if (radio.timeCurrent != null) {
			if (radio.blinkVisible)
				radio.timeCurrent.setVisibility(View.VISIBLE);
			else
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
