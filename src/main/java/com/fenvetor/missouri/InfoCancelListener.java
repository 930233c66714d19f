/*
 * Cancel listener for Radio131504's track details dialog. InfoOkListener clears the same
 * showingTrackInfo flag on button presses.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio131504 radio;

	InfoCancelListener( Radio131504 radio )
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
