/*
 * Blink step for Radio131500's timeCurrentView, storing the phase in the activity's blinkOn field
 * so that successive runs share it.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Applies blinkOn to the time view, then flips it; the runnable never reposts itself.
 */
final class BlinkRunnable131500 implements Runnable {
    final Radio131500 radio;

    BlinkRunnable131500(Radio131500 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Set true only when blinkOn was false, so the final assignment inverts it; entering with
        // blinkOn false hides the view and leaves blinkOn true.
        boolean nextBlinkOn = false;
        // Without a view, blinkOn is left as it was.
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
