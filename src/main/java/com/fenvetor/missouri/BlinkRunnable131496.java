/*
 * Blink step for Radio131496's currentTimeView, using the activity's suppressStatus field as the
 * phase: true shows the view and false hides it. Since the field sits on the activity, anything
 * else that reads suppressStatus sees it invert with every blink that finds a view.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view so that it blinks.
 */
final class BlinkRunnable131496 implements Runnable {
    final Radio131496 radio;

    BlinkRunnable131496(Radio131496 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips visibility once and does not repost itself. Nothing happens without a time
     * view.
     */
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.suppressStatus) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.suppressStatus = !radio.suppressStatus;
        }
    }
}
