/*
 * Clears radio.showingTrackInfo when any dialog button is clicked, whatever the value of which.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ClickResetListener131472
    implements android.content.DialogInterface.OnClickListener
{

    ClickResetListener131472(Radio131472 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    final Radio131472 radio;
}
