/*
 * Pairs with DialogCancelListener131500. Both set Radio131500.showingTrackInfo to false, this
 * class on a button press and the other on a cancel, so the flag is false after either.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener implementation that clears the track info flag.
 */
final class DialogClickListener131500 implements DialogInterface.OnClickListener {
	final Radio131500 radio;
	
	DialogClickListener131500(final Radio131500 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// Any button, whatever whichButton is, ends the track info state the same way as
		// cancelling.
		radio.showingTrackInfo = false;
	}
}
