/*
 * Cancels a pending track info load when its dialog is cancelled. It interrupts the task, clears
 * the task and item fields and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * DialogInterface.OnCancelListener implementation for track info loading dialog.
 */
final class CancelLoadingListener implements DialogInterface.OnCancelListener {
	final Radio131500 radio;
	
	CancelLoadingListener(final Radio131500 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Once the task field is null, a further cancel does nothing.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.gettingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
