package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that cancels the pending task when the loading dialog
 * is cancelled, resets view state, and removes the dialog.
 */
final class CancelTask477 implements DialogInterface.OnCancelListener {
	final Radio131477 radio;

	CancelTask477(final Radio131477 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// With no active task, nothing is cancelled and dialog 3 is not removed here.
		if (radio.activeTask != null) {
			radio.activeTask.cancel(true);
			Radio131477.clearActiveTask(radio);
			Radio131477.clearGettingTrackInfo(radio);
			radio.removeDialog(3);
		}
	}
}
