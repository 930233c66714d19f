/*
 * Any button click on the dialog clears radio.showingTrackInfo; the which index is ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ClickResetListener131473
    implements android.content.DialogInterface.OnClickListener
{

    ClickResetListener131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    final Radio131473 radio;
}
