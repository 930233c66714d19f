/*
 * Blink step for Radio131485's timeView, with its phase held in the activity's headerVisible
 * field. Because the field is on the activity, a fresh runnable picks up the blink where the last
 * one stopped. Each run is single-shot and must be scheduled from outside.
 */
package com.fenvetor.missouri;

import android.view.View;

/** Toggles the current-time view's visibility so that it blinks. */
final class BlinkRunnable131485 implements Runnable {
    final Radio131485 radio;

    BlinkRunnable131485(Radio131485 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            // headerVisible holds what the next call applies. It then flips, so successive runs
            // alternate.
            if (radio.headerVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            // A null view leaves the flag unchanged.
            radio.headerVisible = !radio.headerVisible;
        }
    }
}
