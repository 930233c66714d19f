/*
 * Runnable that keeps a Radio131503 activity and one ScrollView, and on each run moves that view
 * to the activity's current trackInfoScrollY.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

/**
 * Scrolls the view to the saved trackInfoScrollY. The horizontal offset is always 0.
 */
final class ScrollToEndRunnable131503
        implements
        Runnable
{

    final Radio131503 radio;
    final ScrollView scrollView;

    ScrollToEndRunnable131503(Radio131503 activity,
			ScrollView scrollview)
    {
        super();
        radio = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView
		.scrollTo(0, radio.trackInfoScrollY);
    }
}
