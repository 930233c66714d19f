/*
 * When its dialog is cancelled while a metadata task exists, interrupts that task, resets and
 * clears the activity's track-info fields, then removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTaskListener131475
implements DialogInterface.OnCancelListener
{
    CancelTaskListener131475(Radio131475 radio)
    {
        this.radio = radio;
    }
	
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.metadataTask != null)
        {
            radio.metadataTask.cancel(true);
            Radio131475.resetTrackInfo(radio);
            Radio131475.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
	
	final Radio131475 radio;
}
