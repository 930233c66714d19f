/*
 * OnCancelListener bound to one Radio131492 activity. It touches only showingTrackInfo and leaves
 * tasks and dialogs as they are.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogCancelListener131492 implements DialogInterface.OnCancelListener {

	final Radio131492 radio;

	DialogCancelListener131492( Radio131492 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		// Cancelling the dialog marks track details as no longer shown.
		radio.showingTrackInfo = false;
	}
}
