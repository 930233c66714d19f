package com.fenvetor.missouri;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track info dialog to the last saved vertical
 * scroll position.
 */
final class ScrollToBottom478 implements Runnable {
	final Radio131478 radio;
	final ScrollView scrollView;

	ScrollToBottom478(final Radio131478 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// Only the saved vertical position is restored, and horizontal scroll is always set to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
