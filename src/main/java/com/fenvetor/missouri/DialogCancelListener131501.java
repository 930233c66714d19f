/*
 * Clears showingTrackInfo on the given Radio131501 when its dialog is cancelled. It is paired with
 * DialogClickListener131501, so both ways of closing leave the same state.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogCancelListener131501 implements DialogInterface.OnCancelListener {
	DialogCancelListener131501(final Radio131501 radio) {
		this.radio = radio;
	}

	final Radio131501 radio;
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling clears the same flag as a button click does.
		radio.showingTrackInfo = false;
	}
}
