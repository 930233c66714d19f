/*
 * Scrolls scrollView to the vertical offset in radio.trackInfoScrollY with x at zero; the field is
 * read at run time, not at construction.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class Radio131486ScrollRunnable implements Runnable {
	
	final ScrollView scrollView;
	final Radio131486 radio;
	
	Radio131486ScrollRunnable(Radio131486 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
