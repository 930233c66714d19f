/*
 * Scrolls a ScrollView to the radio's trackInfoScrollY, read when the runnable runs rather than
 * when it is built, with the horizontal offset kept at 0.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Radio131498 radio;
    final ScrollView view;

    ScrollToOffsetRunnable(Radio131498 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
