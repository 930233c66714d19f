/*
 * Clears radio.showingTrackInfo when the dialog this listener is attached to is cancelled, for
 * example with the back key.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131485CancelListener implements DialogInterface.OnCancelListener {

	final Radio131485 radio;
	
	Radio131485CancelListener(Radio131485 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
