/*
 * Restores a saved vertical position: each run scrolls the given ScrollView to the host's
 * trackInfoScrollY, with the x offset kept at zero.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class Radio131487ScrollRunnable implements Runnable {
    private final Radio131487 radio;
    private final ScrollView scrollView;

    Radio131487ScrollRunnable(Radio131487 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
