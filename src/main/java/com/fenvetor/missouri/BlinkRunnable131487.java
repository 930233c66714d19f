/*
 * One blink step for Radio131487's timeCurrentView. The phase is the activity's autoResume field,
 * which every run that finds a view inverts. The runnable keeps no state of its own and never
 * reschedules itself.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131487 implements Runnable {
    private final Radio131487 radio;

    BlinkRunnable131487(Radio131487 host) { this.radio = host; }

    // Toggles the time display on and off on each run
    @Override
    public void run() {
        // Does nothing while timeCurrentView is null, and autoResume then stays unflipped.
        if (radio.timeCurrentView != null) {
            if (radio.autoResume) radio.timeCurrentView.setVisibility(View.VISIBLE);
            else radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // autoResume holds the visibility to apply on the next run.
            radio.autoResume = !radio.autoResume;
        }
    }
}
