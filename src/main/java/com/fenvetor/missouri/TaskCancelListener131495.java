/*
 * Dialog cancel listener for Radio131495's track-info lookup. Cancelling the dialog stops the
 * running task and drops the references the activity keeps for it.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that cancels the metadata loading task when the dialog is dismissed.
 */
final class TaskCancelListener131495 implements DialogInterface.OnCancelListener {
    final Radio131495 radio;

    TaskCancelListener131495(Radio131495 radio) {
        this.radio = radio;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when there is no task. Otherwise it cancels with interrupt, then resets the
        // task and track info and removes dialog 3.
        if (radio.trackInfoTask != null) {
            // Passing true lets the task's thread be interrupted if it is already running, not
            // only skipped if it is still queued.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
