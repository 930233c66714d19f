/*
 * Restores the track info scroll: moves scrollView to radio.trackInfoScrollY at x 0, read at run
 * time rather than when created.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToPositionTask131473
    implements Runnable
{

    ScrollToPositionTask131473(Radio131473 radio, ScrollView scrollView)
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
    final Radio131473 radio;
}
