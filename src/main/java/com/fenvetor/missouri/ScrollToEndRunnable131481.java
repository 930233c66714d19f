/*
 * Runnable that scrolls its ScrollView to the Radio131481 screen's trackInfoScrollY, which is read
 * when it runs rather than when it is built.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToEndRunnable131481 implements Runnable {
	ScrollToEndRunnable131481(final Radio131481 screen, final ScrollView scrollView) {
		this.screen = screen;
		this.scrollView = scrollView;
	}
	public final void run() {
		// Scrolls only vertically to the saved offset; x always stays 0.
		scrollView.scrollTo(0, screen.trackInfoScrollY);
	}
	final Radio131481 screen;
	final ScrollView scrollView;
}
