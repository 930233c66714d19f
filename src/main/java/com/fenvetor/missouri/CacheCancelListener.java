/*
 * When the dialog is cancelled, stops any running info task on the activity, interrupting it if
 * needed, and clears the pending item and dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CacheCancelListener
        implements
        android.content.DialogInterface.OnCancelListener
{

    final Radio131502 radio;

    CacheCancelListener(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task running, a later cancel finds null and does nothing.
        if (radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
