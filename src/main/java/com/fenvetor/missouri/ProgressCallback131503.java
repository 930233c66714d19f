/*
 * Blinks a Radio131503 screen's timeCurrentView, using the screen's playRequested field as the
 * phase. The field belongs to the screen, so every run also changes playRequested for the rest of
 * that screen.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible. It does nothing while the
 * view is null.
 */
final class ProgressCallback131503
        implements
        Runnable
{

    final Radio131503 radio;

    ProgressCallback131503(Radio131503 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            // Example: playRequested true makes the view visible and leaves the flag false, so the
            // next run hides it.
            if (radio.playRequested)
                radio.timeCurrentView
                        .setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView
                        .setVisibility(View.INVISIBLE);
            // Flipped after applying, so the next run shows the opposite state.
            radio.playRequested = !radio.playRequested;
        }
    }
}
