/*
 * Button listener for Radio131504's track details dialog and the click partner of
 * InfoCancelListener; both write false to showingTrackInfo.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {

	final Radio131504 radio;

	InfoOkListener( Radio131504 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{	
		// Any button, whatever "which" is, marks the details as no longer shown.
		radio.showingTrackInfo = false;
	}
}
