/*
 * Blinks currentTimeView: each run shows the view if trackInfoRequested is true, hides it if
 * false, then flips the flag, so runs alternate between visible and invisible.
 */
package com.fenvetor.missouri;

import android.view.View;

final class ToggleVisibilityRunnable131473
    implements Runnable
{

    ToggleVisibilityRunnable131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // With no view, nothing changes, including trackInfoRequested.
        if (radio.currentTimeView != null)
        {
            if (radio.trackInfoRequested)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                // INVISIBLE keeps the view's layout space, so neighbouring views do not shift
                // while it blinks.
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            boolean toggled;
            if (!radio.trackInfoRequested)
            {
                toggled = true;
            } else
            {
                toggled = false;
            }
            // Example: true shows the view and stores false; the next run hides it and stores
            // true.
            radio.trackInfoRequested = toggled;
        }
    }

    final Radio131473 radio;
}
