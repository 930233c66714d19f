/*
 * Scrolls scrollView to the vertical offset in radio.trackInfoScrollY with x at zero; the field is
 * read when run, not when constructed.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class Radio131485ScrollRunnable implements Runnable {
	
	final ScrollView scrollView;
	final Radio131485 radio;
	
	Radio131485ScrollRunnable(Radio131485 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
