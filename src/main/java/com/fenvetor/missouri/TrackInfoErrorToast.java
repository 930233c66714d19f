package com.fenvetor.missouri;

import android.widget.Toast;

/**
 * Toast display on track info error for Radio131500.
 */
final class TrackInfoErrorToast implements Runnable {
	final Radio131500 radio;
	
	TrackInfoErrorToast(final Radio131500 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first so it does not stay on screen behind the toast.
		radio.removeDialog(3);
		// Toast.show needs a thread with a Looper, so this task is meant to be posted, not run on
		// a worker.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
