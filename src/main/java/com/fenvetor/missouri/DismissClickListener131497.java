/*
 * Sets Radio131497.showingTrackInfo to false on a button press; it is the click partner of
 * DismissCancelListener131497.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissClickListener131497
implements DialogInterface.OnClickListener {
	final Radio131497 radio;
	DismissClickListener131497(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button of the dialog clears the flag, whichever was pressed.
		this.radio.showingTrackInfo = false;
	}
}
