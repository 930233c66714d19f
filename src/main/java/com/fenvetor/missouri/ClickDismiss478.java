package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnClickListener that clears {@code showingTrackInfo} when a button
 * of the track info dialog is clicked.
 */
final class ClickDismiss478 implements DialogInterface.OnClickListener {
	final Radio131478 radio;

	ClickDismiss478(final Radio131478 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Every button clears the flag, because which is never checked.
		radio.showingTrackInfo = false;
	}
}
