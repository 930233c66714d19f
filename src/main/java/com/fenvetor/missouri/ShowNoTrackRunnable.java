/*
 * Runnable for the failed track-info path: it closes dialog 3 and reports the failure. The shared
 * track-info fields and dialog 2 are left untouched.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast with duration 1 (Toast.LENGTH_LONG) saying track info is
 * unavailable.
 */
final class ShowNoTrackRunnable
        implements
        Runnable
{

    final Radio131503 radio;

    ShowNoTrackRunnable(Radio131503 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // The activity itself is the toast's context.
        Toast
                .makeText(
                        radio,
                        R.string.unable_to_get_track_info,
                        1).show();
    }
}
