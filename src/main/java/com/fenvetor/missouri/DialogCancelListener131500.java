/*
 * Sets the Radio131500 screen's showingTrackInfo flag to false when its track info dialog is
 * cancelled, which matches what DialogClickListener131500 does for button presses.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * DialogInterface.OnCancelListener implementation for track info dialog.
 */
final class DialogCancelListener131500 implements DialogInterface.OnCancelListener {
	final Radio131500 radio;
	
	DialogCancelListener131500(final Radio131500 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Back or outside-touch cancel clears the same flag as the button in DialogClickListener131500.
		radio.showingTrackInfo = false;
	}
}
