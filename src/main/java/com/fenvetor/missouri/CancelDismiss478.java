package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that clears {@code showingTrackInfo} when the track info
 * dialog is cancelled.
 */
final class CancelDismiss478 implements DialogInterface.OnCancelListener {
	final Radio131478 radio;

	CancelDismiss478(final Radio131478 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// A cancel clears the flag just as a button click does.
		radio.showingTrackInfo = false;
	}
}
