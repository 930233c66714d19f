/*
 * Writes false to Radio131489.showingTrackInfo on any dialog button press, so the screen's flag
 * follows the dialog closing.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Radio131489 dialog click listener
 * 
 */
final class DialogClickListener131489 implements DialogInterface.OnClickListener
{
	final Radio131489 radio;
	
	DialogClickListener131489(final Radio131489 radio)
	{
		this.radio = radio;
	}
	
	public void onClick(final DialogInterface dialog, final int which)
	{
		// Any button clears the track info flag, whatever the value of which.
		radio.showingTrackInfo = false;
	}
}
