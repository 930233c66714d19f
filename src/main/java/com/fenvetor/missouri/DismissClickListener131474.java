/*
 * Sets the activity's showingTrackInfo flag to false on any button click in its dialog, whatever
 * the which value.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissClickListener131474
implements DialogInterface.OnClickListener
{
    DismissClickListener131474(Radio131474 radio)
    {
        this.radio = radio;
    }
	
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
	
	final Radio131474 radio;
}
