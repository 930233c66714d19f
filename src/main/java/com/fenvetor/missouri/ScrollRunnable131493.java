/*
 * Scrolls the track-info view to the radio's saved vertical offset, with horizontal offset 0; the
 * offset is read when the runnable runs, not when it is posted.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollRunnable131493 implements Runnable {
    final com.fenvetor.missouri.Radio131493 radio;
    final ScrollView view;

    ScrollRunnable131493(com.fenvetor.missouri.Radio131493 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
