package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelLoadingListenerV2 implements DialogInterface.OnCancelListener {
	CancelLoadingListenerV2(final Radio131501 radio) {
		this.radio = radio;
	}

	final Radio131501 radio;
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Does nothing when no task exists. cancel(true) interrupts a running worker.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio131501.clearTrackInfoTask(radio);
			Radio131501.clearTrackInfoItem(radio);
			radio.removeDialog(3);
		}
	}
}
