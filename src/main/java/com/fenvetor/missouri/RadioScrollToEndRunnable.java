package com.fenvetor.missouri;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track info view back to the stored position.
 */
final class RadioScrollToEndRunnable implements Runnable {
    final Radio131496 radio;
    final ScrollView view;

    RadioScrollToEndRunnable(Radio131496 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        // The horizontal offset is always 0; only trackInfoScrollY is restored.
        this.view.scrollTo(0, radio.trackInfoScrollY);
    }
}
