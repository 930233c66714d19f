/*
 * Clears radio.showingTrackInfo when any button of the dialog is clicked; the which argument
 * naming the button is ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131486DismissListener implements DialogInterface.OnClickListener {

	final Radio131486 radio;
	
	Radio131486DismissListener(Radio131486 radio) {
		this.radio = radio;
	}
	
	public final void onClick(DialogInterface dialog, int which) { 
		radio.showingTrackInfo = false; 
	}

}
