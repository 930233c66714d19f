/*
 * Makes the current-time view blink: each run shows or hides it according to radio.dirty and then
 * flips that flag, so successive runs alternate.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio131471 radio;

    BlinkRunnable(Radio131471 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // When currentTimeView is null nothing changes, and dirty keeps its value.
        if (radio.currentTimeView != null) {
            if (radio.dirty) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.dirty = radio.dirty ? false : true;
        }
    }
}
