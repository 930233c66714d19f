/*
 * Runnable that, when run, scrolls its ScrollView to the Radio131497 activity's trackInfoScrollY
 * as it stands at that moment.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollRunnable131497
implements Runnable {
	final Radio131497 radio;
	final ScrollView scrollView;
	ScrollRunnable131497(Radio131497 radio, ScrollView scrollView) { this.radio = radio; this.scrollView = scrollView; }
	@Override
	public final void run() {
		// Restores the saved vertical offset. The horizontal scroll is always reset to 0.
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
