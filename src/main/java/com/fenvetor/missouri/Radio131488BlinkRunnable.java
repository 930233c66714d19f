/*
 * Performs one blink step for the time display, using pendingScroll as the toggle state; does
 * nothing while timeView is null.
 */
package com.fenvetor.missouri;

import android.view.View;

final class Radio131488BlinkRunnable implements Runnable {
    private final Radio131488 radio;

    Radio131488BlinkRunnable(Radio131488 host) { this.radio = host; }

    // Toggles the time display on and off on each run
    @Override
    public void run() {
        if (radio.timeView != null) {
            if (radio.pendingScroll) radio.timeView.setVisibility(View.VISIBLE);
            else radio.timeView.setVisibility(View.INVISIBLE);
            // A run that finds true makes the view visible and stores false, so the next run hides
            // it again.
            radio.pendingScroll = !radio.pendingScroll;
        }
    }
}
