/*
 * On dialog cancel, stops any running track-info task and clears the activity's task and pending
 * item before removing dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
	final Radio131489 radio;
	
	CancelTaskDialogListener(final Radio131489 radio)
	{
		this.radio = radio;
	}
	
	public void onCancel(final DialogInterface dialog)
	{
		// Does nothing when no task is pending.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
