/*
 * A dialog OnCancelListener bound to one Radio131503 activity. It touches no other state and does
 * not dismiss anything itself.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, so later code sees it as closed.
 */
final class CancelListener
        implements
        android.content.DialogInterface.OnCancelListener
{

    final Radio131503 radio;

    CancelListener(Radio131503 activity)
    {
        super();
        // Kept for the listener's lifetime. The field is final.
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
