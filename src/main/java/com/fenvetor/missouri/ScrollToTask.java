/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset held in the radio's
 * trackInfoScrollY at the moment it runs.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToTask
implements Runnable {
    final Radio131490 radio;
    final ScrollView scrollView;

    ScrollToTask(Radio131490 radio2, ScrollView scrollView) {
        this.radio = radio2;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
