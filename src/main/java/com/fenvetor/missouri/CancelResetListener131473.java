/*
 * Clears radio.showingTrackInfo on dialog cancel, so the screen no longer regards the track info
 * dialog as open.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelResetListener131473
    implements android.content.DialogInterface.OnCancelListener
{

    CancelResetListener131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    final Radio131473 radio;
}
