/*
 * Blink step for Radio131502's timeCurrentView, whose phase is the activity's hasTrackInfo field:
 * true makes the view visible, false invisible. Every run that finds a view inverts that field, so
 * other readers of hasTrackInfo see it change with the blink. The runnable never schedules itself
 * again.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible. It does nothing while the
 * view is null.
 */
final class BlinkRunnable131502
        implements
        Runnable
{

    final Radio131502 radio;

    BlinkRunnable131502(Radio131502 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.hasTrackInfo)
                radio.timeCurrentView
                        .setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView
                        .setVisibility(View.INVISIBLE);
            // Flipped after applying, so the next run shows the opposite state.
            radio.hasTrackInfo = !radio.hasTrackInfo;
        }
    }
}
