/*
 * Runs one blink step on Radio131472's timeView, using the activity's autoPlay field as the blink
 * phase, so that field changes on every run that finds a view. Nothing here reposts the runnable.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131472 implements Runnable {
    final Radio131472 radio;

    BlinkRunnable131472(Radio131472 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // autoPlay holds the visibility to apply next and flips on every run, so the view
        // alternates.
        if (radio.timeView != null) {
            if (radio.autoPlay) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }

            radio.autoPlay = radio.autoPlay ? false : true;
        }
    }
}
