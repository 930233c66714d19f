/*
 * Runnable holding a Radio131484 activity and a ScrollView; each run scrolls that view to the
 * activity's trackInfoScrollY, so a later change to that field is still used.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track info view. */
final class ScrollRunnable131484 implements Runnable {
    final Radio131484 radio;
    final ScrollView scrollView;

    ScrollRunnable131484(Radio131484 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Only the vertical offset is restored. The horizontal position is always reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
