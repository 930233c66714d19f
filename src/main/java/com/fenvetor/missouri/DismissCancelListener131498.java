/*
 * Holds a Radio131498 screen and, on cancel, sets its showingTrackInfo to false, so the screen no
 * longer treats the dialog as shown.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissCancelListener131498
implements DialogInterface.OnCancelListener {
	final Radio131498 radio;
	DismissCancelListener131498(Radio131498 radio) { this.radio = radio; }
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears the flag when the dialog is cancelled, such as by Back.
		this.radio.showingTrackInfo = false;
	}
}
