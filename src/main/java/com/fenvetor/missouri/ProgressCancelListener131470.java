/*
 * Handles cancelling a Radio131470 progress dialog. It stops the screen's infoTask, forgets the
 * task and the pending item, then removes dialog 3 so that it is built anew the next time it is
 * shown.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ProgressCancelListener131470 implements DialogInterface.OnCancelListener {

    final Radio131470 radio;

    ProgressCancelListener131470(Radio131470 r) {
        radio = r;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing without a pending task. Otherwise the task is cancelled before dialog 3 is
        // removed.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            // With the task nulled, a second cancel finds nothing and returns.
            radio.infoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
