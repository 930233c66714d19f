/*
 * Scrolls the given ScrollView to the screen's saved trackInfoScrollY offset, with the horizontal
 * position kept at 0.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	ScrollRunnable(final Radio131479 screen, final ScrollView scrollView) {
		this.screen = screen;
		this.scrollView = scrollView;
	}
	public final void run() {
		scrollView.scrollTo(0, screen.trackInfoScrollY);
	}
	final Radio131479 screen;
	final ScrollView scrollView;
}
