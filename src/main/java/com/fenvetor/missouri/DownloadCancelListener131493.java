/*
 * On cancelling the dialog, cancels the radio's pending task with interruption allowed, clears the
 * task and pending item, and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DownloadCancelListener131493 implements android.content.DialogInterface.OnCancelListener {
    final com.fenvetor.missouri.Radio131493 radio;

    DownloadCancelListener131493(com.fenvetor.missouri.Radio131493 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no pending task, nothing happens, so a second cancel is harmless.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
