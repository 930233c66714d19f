/*
 * Runnable that scrolls its ScrollView to the Radio131489 activity's trackInfoScrollY, which is
 * read when it runs rather than when it is built.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToPositionRunnable131489 implements Runnable
{
	final Radio131489 radio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable131489(final Radio131489 radio, final ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	public void run()
	{
		// Restores the vertical offset held in trackInfoScrollY. The horizontal offset is always
		// 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
