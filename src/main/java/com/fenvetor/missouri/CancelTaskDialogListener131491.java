/*
 * OnCancelListener for a Radio131491 dialog. It aborts the activity's trackInfoTask, forgets the
 * pending item and removes dialog 3, all in one step.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTaskDialogListener131491
implements DialogInterface.OnCancelListener {
    final Radio131491 radio;

    CancelTaskDialogListener131491(Radio131491 radio2) {
        this.radio = radio2;
    }

    /**
     * Cancelling the dialog also cancels a running trackInfoTask; with no task set, this listener
     * does nothing.
     */
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.trackInfoTask != null) {
            // true allows the task's worker thread to be interrupted if it has started.
            this.radio.trackInfoTask.cancel(true);
            // Nulling the task makes a repeated cancel a no-op, because of the null check above.
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
