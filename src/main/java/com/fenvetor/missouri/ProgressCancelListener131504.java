/*
 * Cancel handler for a Radio131504 dialog. It stops the screen's loaderTask, clears trackInfoItem
 * and discards dialog 3 so it is created again when next shown.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ProgressCancelListener131504 implements DialogInterface.OnCancelListener {

	final Radio131504 radio;

	ProgressCancelListener131504( Radio131504 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		// If no track info task exists, cancelling does nothing; otherwise it is cancelled with
		// interruption.
		if ( radio.loaderTask != null ) {
			radio.loaderTask.cancel( true );
			// Cleared so that a second cancel does nothing.
			radio.loaderTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog( 3 );
		}
	}
}
