/*
 * Makes the radio's time view blink: each run shows or hides the view according to the
 * metadataLoaded flag.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131494 implements Runnable {
    final com.fenvetor.missouri.Radio131494 radio;

    BlinkRunnable131494(com.fenvetor.missouri.Radio131494 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            if (radio.metadataLoaded) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag means the next run picks the other visibility. When the view is
            // null, the flag is left as it is.
            radio.metadataLoaded = !radio.metadataLoaded;
        }
    }
}
