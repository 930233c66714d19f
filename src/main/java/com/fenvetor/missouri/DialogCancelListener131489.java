/*
 * OnCancelListener bound to one Radio131489 activity. It touches only showingTrackInfo and leaves
 * tasks and dialogs as they are.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogCancelListener131489 implements DialogInterface.OnCancelListener
{
	final Radio131489 radio;
	
	DialogCancelListener131489(final Radio131489 radio)
	{
		this.radio = radio;
	}
	
	public void onCancel(final DialogInterface dialog)
	{
		// Cancelling the dialog clears the flag that marks track info as showing.
		radio.showingTrackInfo = false;
	}
}
