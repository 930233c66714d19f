/*
 * Cancel listener for a Radio131501 dialog: it stops the pending track-info task, clears its task
 * and item through Radio131501's static helpers, and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelLoadingListener131501 implements DialogInterface.OnCancelListener {
	CancelLoadingListener131501(final Radio131501 radio) {
		this.radio = radio;
	}

	final Radio131501 radio;
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Does nothing when no task exists. cancel(true) interrupts a running worker.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			// Once the references are cleared, a later cancel finds no task and does nothing.
			Radio131501.clearTrackInfoTask(radio);
			Radio131501.clearTrackInfoItem(radio);
			radio.removeDialog(3);
		}
	}
}
