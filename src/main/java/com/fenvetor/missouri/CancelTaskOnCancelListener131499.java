/*
 * OnCancelListener for a Radio131499 dialog. Cancelling it aborts the activity's trackInfoTask,
 * clears the task and pendingItem references, and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener131499 implements DialogInterface.OnCancelListener {
    final Radio131499 radio;

    CancelTaskOnCancelListener131499(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while trackInfoTask is set; otherwise a cancel changes nothing.
        if (this.radio.trackInfoTask != null) {
            // true may interrupt the worker thread if it has already started.
            this.radio.trackInfoTask.cancel(true);
            // Clearing the task reference makes a repeated cancel do nothing, because of the null
            // check.
            this.radio.trackInfoTask = null;
            this.radio.pendingItem = null;
            // Dialog 3 is removed only on this path, when a task was still set.
            this.radio.removeDialog(3);
        }
    }
}
