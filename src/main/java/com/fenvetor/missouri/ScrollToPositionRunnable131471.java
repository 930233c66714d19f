/*
 * Runnable that moves a ScrollView to the vertical offset stored in the Radio131471 activity;
 * running it again repeats the same scroll.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

/**
 * Reads trackInfoScrollY when it runs, not when posted; x always stays 0.
 */
final class ScrollToPositionRunnable131471 implements Runnable {

    final Radio131471 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable131471(Radio131471 r, ScrollView s) {
        radio = r;
        scrollView = s;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
