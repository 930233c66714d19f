/*
 * Runnable that holds a Radio131495 activity and a ScrollView; each run moves the view to the
 * activity's trackInfoScrollY as it is at that moment.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track info view back to the stored position.
 */
final class ScrollToEndRunnable131495 implements Runnable {
    final Radio131495 radio;
    final ScrollView view;

    ScrollToEndRunnable131495(Radio131495 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }


    @Override
    public final void run() {
        // The horizontal offset is always 0; only trackInfoScrollY is restored.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
