package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Listener to cancel the pending async track-info task when the
 * dialog is cancelled, and to reset the track-info state.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio131498 radio;

    CancelTaskOnCancelListener(Radio131498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a task is pending; otherwise cancelling the dialog leaves all state
        // untouched.
        if (radio.pendingTask != null) {
            // Passing true may interrupt the worker thread if the task has already started.
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            // Dialog 3 is removed last, after the state behind it has been reset.
            radio.removeDialog(3);
        }
    }
}
