/*
 * Scrolls the view vertically to the activity's trackInfoScrollY, read at run time rather than at
 * construction.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Radio131500 radio;
	final ScrollView scrollView;

	ScrollToPositionTask(final Radio131500 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
