/*
 * Stops a metadata fetch when the user cancels its progress dialog: it cancels the task, clears
 * the screen's references to it and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/** Cancels the running metadata task when its progress dialog is cancelled. */
final class DialogCancelTaskListener131484 implements DialogInterface.OnCancelListener {
    final Radio131484 radio;

    DialogCancelTaskListener131484(Radio131484 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Without a metadataTask the cancel does nothing more, and dialog 3 is removed only when a
        // task exists.
        if (radio.metadataTask != null) {
            // true interrupts the worker thread if the task is running.
            radio.metadataTask.cancel(true);

            // Clearing both fields means the screen no longer holds the cancelled task or the item
            // it was fetching for.
            radio.metadataTask = null;
            radio.pendingInfoItem = null;
            // removeDialog drops the dialog, so it is built anew the next time it is shown.
            radio.removeDialog(3);
        }
    }
}
