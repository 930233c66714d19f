/*
 * Runnable that moves a ScrollView to the vertical offset stored in the Radio131501 activity; it
 * keeps both references and nothing else.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToPositionTask131501 implements Runnable {
	ScrollToPositionTask131501(final Radio131501 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	final Radio131501 radio;
	final ScrollView scrollView;
	
	@Override
	public final void run() {
		// Y is read when the task runs, so a later change to trackInfoScrollY is used. X is always
		// 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
