/*
 * Clears radio.showingTrackInfo when any button of the dialog is clicked; which button it was,
 * given in which, is ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131485DismissListener implements DialogInterface.OnClickListener {

	final Radio131485 radio;
	
	Radio131485DismissListener(Radio131485 radio) {
		this.radio = radio;
	}
	
	public final void onClick(DialogInterface dialog, int which) { 
		radio.showingTrackInfo = false; 
	}

}
