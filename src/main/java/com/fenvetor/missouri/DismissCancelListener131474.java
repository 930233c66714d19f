/*
 * Sets the activity's showingTrackInfo flag to false whenever the dialog this listener is
 * registered on is cancelled.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissCancelListener131474
implements DialogInterface.OnCancelListener
{
    DismissCancelListener131474(Radio131474 radio)
    {
        this.radio = radio;
    }
	
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
	
	final Radio131474 radio;
}
