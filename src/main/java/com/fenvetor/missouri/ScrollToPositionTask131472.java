/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY; the offset is read when run
 * executes, not at construction.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToPositionTask131472
    implements Runnable
{

    ScrollToPositionTask131472(Radio131472 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Radio131472 radio;
}
