/*
 * Clears radio.showingTrackInfo when the dialog is cancelled, so the screen stops treating the
 * track info as showing.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelResetListener131472
    implements android.content.DialogInterface.OnCancelListener
{

    CancelResetListener131472(Radio131472 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    final Radio131472 radio;
}
