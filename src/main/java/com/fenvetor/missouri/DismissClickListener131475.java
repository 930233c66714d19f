/*
 * Sets the activity's showingTrackInfo flag to false on any button click in its dialog, whatever
 * the which value.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissClickListener131475
implements DialogInterface.OnClickListener
{
    DismissClickListener131475(Radio131475 radio)
    {
        this.radio = radio;
    }
	
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
	
	final Radio131475 radio;
}
