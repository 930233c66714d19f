/*
 * Cancels trackInfoTask, with interruption allowed, when the dialog is cancelled, then clears it
 * and pendingItem and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTrackTaskListener131473
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTrackTaskListener131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A cancel with no task running changes nothing.
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio131473 radio;
}
