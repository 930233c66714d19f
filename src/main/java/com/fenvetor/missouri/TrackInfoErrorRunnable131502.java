/*
 * Reports a failed track-info lookup on Radio131502. It keeps only the activity reference, and all
 * its work happens in run. Toast.makeText needs a thread with a Looper, so run belongs on the main
 * thread.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast with duration 1 (Toast.LENGTH_LONG) saying track info is
 * unavailable.
 */
final class TrackInfoErrorRunnable131502
        implements
        Runnable
{

    /**
     * The activity whose dialog is closed and which serves as the toast's Context.
     */
    final Radio131502 radio;

    TrackInfoErrorRunnable131502(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void run()
    {
        // The dialog is removed before the toast appears.
        radio.removeDialog(3);
        Toast
                .makeText(
                        radio,
                        R.string.unable_to_get_track_info,
                        1).show();
    }
}
