/*
 * Makes the radio's current time view blink: each run shows or hides the view according to the
 * pendingScroll flag.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131495 implements Runnable {
    final com.fenvetor.missouri.Radio131495 radio;

    BlinkRunnable131495(com.fenvetor.missouri.Radio131495 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.pendingScroll) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag means the next post of this runnable picks the opposite
            // visibility. When the view is null, the flag is left unchanged.
            radio.pendingScroll = !radio.pendingScroll;
        }
    }
}
