/*
 * When its dialog is cancelled while a metadata task exists, interrupts that task, resets and
 * clears the activity's track-info fields, then removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTaskListener131474
implements DialogInterface.OnCancelListener
{
    CancelTaskListener131474(Radio131474 radio)
    {
        this.radio = radio;
    }
	
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.metadataTask != null)
        {
            radio.metadataTask.cancel(true);
            Radio131474.resetTrackInfo(radio);
            Radio131474.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
	
	final Radio131474 radio;
}
