/*
 * When the track-info dialog is cancelled, cancels the running loader on Radio131492, clears its
 * item and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

	final Radio131492 radio;

	TaskCancelListener( Radio131492 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		// Without a loader nothing happens. Nulling it makes repeated cancels harmless.
		if ( radio.trackInfoLoader != null ) {
			radio.trackInfoLoader.cancel( true );
			radio.trackInfoLoader = null;
			radio.trackInfoItem = null;
			radio.removeDialog( 3 );
		}
	}
}
