/*
 * Blink step for Radio131499's timeCurrentView, with its phase kept on the activity in blinkOn so
 * that it carries over between runs and instances.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Each run applies the current blinkOn state and then flips it. The runnable does not repost
 * itself.
 */
final class BlinkRunnable131499 implements Runnable {
    final Radio131499 radio;

    BlinkRunnable131499(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Starts false and becomes true only when blinkOn was false, so the final write is an
        // inversion: blinkOn true on entry shows the view and leaves blinkOn false.
        boolean nextBlinkOn = false;
        // With no view there is nothing to blink, and blinkOn is left unchanged.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkOn) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!this.radio.blinkOn) {
                nextBlinkOn = true;
            }
            this.radio.blinkOn = nextBlinkOn;
        }
    }
}
