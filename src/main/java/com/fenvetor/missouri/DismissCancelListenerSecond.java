package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissCancelListenerSecond
implements DialogInterface.OnCancelListener {
	final Radio131498 radio;
	DismissCancelListenerSecond(Radio131498 radio) { this.radio = radio; }
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears the flag when the dialog is cancelled, such as by Back.
		this.radio.showingTrackInfo = false;
	}
}
