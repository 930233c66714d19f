package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that cancels the pending task when the loading dialog
 * is cancelled, resets view state, and removes the dialog.
 */
final class CancelTask478 implements DialogInterface.OnCancelListener {
	final Radio131478 radio;

	CancelTask478(final Radio131478 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// With no pending task, nothing is cancelled and dialog 3 is not removed here.
		if (radio.pendingTask != null) {
			radio.pendingTask.cancel(true);
			radio.refreshTrackInfoView();
			radio.clearTaskState();
			radio.removeDialog(3);
		}
	}
}
