/*
 * Button side of the Radio131502 track info dialog. Together with DialogCancelListener131502 it
 * keeps showingTrackInfo false once the dialog is left by a button or by cancelling.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click; which button is ignored.
 */
final class DialogOkListener131502
        implements
        android.content.DialogInterface.OnClickListener
{

    final Radio131502 radio;

    DialogOkListener131502(Radio131502 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
