/*
 * Button listener that turns off Radio131492's showingTrackInfo flag when the user presses any
 * button of the track details dialog.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogClickListener131492 implements DialogInterface.OnClickListener {

	final Radio131492 radio;

	DialogClickListener131492( Radio131492 radio )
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
