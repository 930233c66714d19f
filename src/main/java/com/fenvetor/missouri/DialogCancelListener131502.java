/*
 * Writes false into Radio131502.showingTrackInfo on cancel. DialogOkListener131502 does the same
 * for button clicks, so both ways out of the dialog end in the same state.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, so later code sees it as closed.
 */
final class DialogCancelListener131502
        implements
        android.content.DialogInterface.OnCancelListener
{

    /**
     * The activity passed to the constructor; only its flag is ever touched.
     */
    final Radio131502 radio;

    DialogCancelListener131502(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
