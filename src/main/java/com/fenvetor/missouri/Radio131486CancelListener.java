/*
 * Clears radio.showingTrackInfo when the dialog this listener is attached to is cancelled, for
 * example with the back key.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131486CancelListener implements DialogInterface.OnCancelListener {

	final Radio131486 radio;
	
	Radio131486CancelListener(Radio131486 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
