/*
 * Runnable that blinks a Radio131470 screen's current-time view, one visibility change per run.
 * The screen's playbackStarted field serves as the blink phase, so anything else that reads it
 * sees the value flip on every run.
 */
package com.fenvetor.missouri;

import android.view.View;

final class ProgressCallback131470 implements Runnable {
    final Radio131470 radio;

    ProgressCallback131470(Radio131470 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // playbackStarted holds the visibility to apply next: true shows the view, false hides it.
        // It then flips.
        if (radio.mCurrentTimeView != null) {
            if (radio.playbackStarted) {
                radio.mCurrentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.mCurrentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.playbackStarted = !radio.playbackStarted;
        }
    }
}
