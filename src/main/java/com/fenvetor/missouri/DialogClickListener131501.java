/*
 * Button counterpart of DialogCancelListener131501: a press on any button sets
 * Radio131501.showingTrackInfo back to false.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogClickListener131501 implements DialogInterface.OnClickListener {
	DialogClickListener131501(final Radio131501 radio) {
		this.radio = radio;
	}

	/**
	 * The screen whose flag is cleared, assigned once by the constructor.
	 */
	final Radio131501 radio;
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// Every button, whatever whichButton is, clears the flag the same way.
		radio.showingTrackInfo = false;
	}
}
