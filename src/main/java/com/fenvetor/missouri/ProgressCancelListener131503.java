/*
 * Cancel handler for a Radio131503 progress dialog. It stops the screen's metadataTask, forgets
 * the pending track, and drops dialog 3 through Activity.removeDialog so the next showing builds
 * it again.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * On cancel, stops a pending info task and clears track info. With no task, nothing else happens.
 */
final class ProgressCancelListener131503
        implements
        android.content.DialogInterface.OnCancelListener
{

    final Radio131503 radio;

    ProgressCancelListener131503(Radio131503 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.metadataTask != null)
        {
            // Passing true allows the task's running thread to be interrupted.
            radio.metadataTask.cancel(true);
            // With the task and track nulled, a repeated cancel finds nothing and returns at once.
            radio.metadataTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
