/*
 * Runnable that scrolls a ScrollView to the offset held in the Radio131480 screen's scrollY field,
 * which is read when it runs.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToBottomRunnable131480 implements Runnable {
	ScrollToBottomRunnable131480(final Radio131480 screen, final ScrollView scrollView) {
		this.screen = screen;
		this.scrollView = scrollView;
	}
	public final void run() {
		// Scrolls only vertically to the saved offset; x always stays 0.
		scrollView.scrollTo(0, screen.scrollY);
	}
	final Radio131480 screen;
	final ScrollView scrollView;
}
