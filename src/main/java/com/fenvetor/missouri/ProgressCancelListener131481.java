/*
 * Cancel handler for a Radio131481 screen's progress dialog. It works only through the screen's
 * trackInfoTask, pendingItem and removeDialog, so the screen holds all the state.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ProgressCancelListener131481 implements DialogInterface.OnCancelListener {
	ProgressCancelListener131481(final Radio131481 screen) {
		this.screen = screen;
	}
	/**
	 * Does nothing with no pending task; otherwise it interrupts the task and removes dialog 3.
	 */
	public final void onCancel(final DialogInterface dialog) {
		if (screen.trackInfoTask != null) {
			screen.trackInfoTask.cancel(true);
			// Nulled so that a later cancel finds no task and does nothing.
			screen.trackInfoTask = null;
			screen.pendingItem = null;
			screen.removeDialog(3);
		}
	}
	/**
	 * The screen is set once in the constructor; this listener keeps no state of its own.
	 */
	private final Radio131481 screen;
}
