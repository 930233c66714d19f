package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogCancelListenerV2 implements DialogInterface.OnCancelListener {
	DialogCancelListenerV2(final Radio131501 radio) {
		this.radio = radio;
	}

	final Radio131501 radio;
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling clears the same flag as a button click does.
		radio.showingTrackInfo = false;
	}
}
