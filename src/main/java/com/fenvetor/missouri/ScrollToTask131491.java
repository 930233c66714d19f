/*
 * Runnable that scrolls its ScrollView to the Radio131491 activity's trackInfoScrollY, which is
 * read when it runs rather than when it is built.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToTask131491
implements Runnable {
    final Radio131491 radio;
    final ScrollView scrollView;

    ScrollToTask131491(Radio131491 radio2, ScrollView scrollView) {
        this.radio = radio2;
        this.scrollView = scrollView;
    }

    /**
     * Restores trackInfoScrollY as the vertical offset; the horizontal offset is always reset to
     * 0.
     */
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
