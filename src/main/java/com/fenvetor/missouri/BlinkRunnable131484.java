/*
 * Blink step for Radio131484's timeCurrentView. The phase lives in the activity's headerVisible
 * field rather than in this runnable, so a new instance continues from wherever that field stands.
 * Nothing here reposts the runnable, so the caller sets the blink rate.
 */
package com.fenvetor.missouri;

import android.view.View;

/** Toggles the current-time view's visibility so that it blinks. */
final class BlinkRunnable131484 implements Runnable {
    final Radio131484 radio;

    BlinkRunnable131484(Radio131484 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            // headerVisible holds what the next call applies. It then flips, so successive runs
            // alternate.
            if (radio.headerVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // A null view leaves the flag unchanged.
            radio.headerVisible = !radio.headerVisible;
        }
    }
}
