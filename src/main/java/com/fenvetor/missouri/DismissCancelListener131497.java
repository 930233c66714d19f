/*
 * Cancel half of the Radio131497 dialog listeners. DismissClickListener131497 clears the same
 * showingTrackInfo flag when a button is pressed.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissCancelListener131497
implements DialogInterface.OnCancelListener {
	final Radio131497 radio;
	DismissCancelListener131497(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears the flag when the dialog is cancelled, such as by Back.
		this.radio.showingTrackInfo = false;
	}
}
