/*
 * When the dialog is cancelled while a track-info lookup is pending, cancels that task with
 * interruption, clears the pending task and item, and removes dialog 3; otherwise it does nothing.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {

    final Radio131471 radio;

    CancelTrackInfoListener(Radio131471 r) {
        radio = r;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            Radio131471.clearPendingTask(radio);
            Radio131471.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }
}
