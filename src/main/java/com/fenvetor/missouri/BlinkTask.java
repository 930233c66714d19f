/*
 * Flips the current-time view between visible and invisible on each run, using the radio's
 * resumePending flag as the blink phase.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkTask
implements Runnable {
    final Radio131490 radio;

    BlinkTask(Radio131490 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (this.radio.timeCurrentView != null) {
            // When the flag is true the view is shown and the flag cleared, so the next run hides
            // it; a null view leaves the flag unchanged.
            if (this.radio.resumePending) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.resumePending = !this.radio.resumePending;
        }
    }
}
