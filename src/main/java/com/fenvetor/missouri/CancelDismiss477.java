package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that clears {@code showingTrackInfo} when the track info
 * dialog is cancelled.
 */
final class CancelDismiss477 implements DialogInterface.OnCancelListener {
	final Radio131477 radio;

	CancelDismiss477(final Radio131477 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// A cancel clears the flag just as a button click does.
		radio.showingTrackInfo = false;
	}
}
