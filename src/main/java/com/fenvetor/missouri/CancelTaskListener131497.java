/*
 * Cancel listener for a Radio131497 dialog. It stops trackInfoTask and clears the activity's task
 * and item references before removing dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelTaskListener131497
implements DialogInterface.OnCancelListener {
	final Radio131497 radio;
	CancelTaskListener131497(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task, cancelling changes nothing. Passing true lets a running task's thread be
		// interrupted.
		if(this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			// After this, a second cancel skips the whole block.
			this.radio.trackInfoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
