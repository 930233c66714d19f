/*
 * Cancels the pending track lookup, with interruption allowed, when its dialog is cancelled, then
 * clears the task and item and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTrackTaskListener131472
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTrackTaskListener131472(Radio131472 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no pending task nothing happens, dialog 3 included.
        if (radio.pendingTask != null)
        {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio131472 radio;
}
