/*
 * Runnable holding a Radio131499 activity and a ScrollView; each run scrolls the view to the
 * activity's trackInfoScrollY as it is at that moment.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll position saved in trackInfoScrollY.
 */
final class ScrollToOffsetRunnable131499 implements Runnable {
    final Radio131499 radio;
    final ScrollView view;

    ScrollToOffsetRunnable131499(Radio131499 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        // x is always 0; only the vertical offset is restored.
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
