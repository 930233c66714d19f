/*
 * Cancels the screen's pending task when a dialog is cancelled, then clears the pending task and
 * item and removes dialog id 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	CancelTaskListener(final Radio131479 screen) {
		this.screen = screen;
	}
	public final void onCancel(final DialogInterface dialog) {
		if (screen.pendingTask != null) {
			screen.pendingTask.cancel(true);
			screen.pendingTask = null;
			screen.pendingItem = null;
			screen.removeDialog(3);
		}
	}
	private final Radio131479 screen;
}
