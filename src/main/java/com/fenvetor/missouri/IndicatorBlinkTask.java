/*
 * Toggles the Radio131491 current-time view between visible and invisible on each run, using its
 * finishedLoading flag as the blink phase.
 */
package com.fenvetor.missouri;

import android.view.View;

final class IndicatorBlinkTask
implements Runnable {
    final Radio131491 radio;

    IndicatorBlinkTask(Radio131491 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (this.radio.timeCurrentView != null) {
            // A true flag shows the view and is then cleared, so the following run hides it;
            // nothing changes while the view is null.
            if (this.radio.finishedLoading) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.finishedLoading = !this.radio.finishedLoading;
        }
    }
}
