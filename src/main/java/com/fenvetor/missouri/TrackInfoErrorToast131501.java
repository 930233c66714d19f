/*
 * Runnable that ends a failed track-info lookup on Radio131501 with a long toast. It holds only
 * the activity it was built with.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class TrackInfoErrorToast131501 implements Runnable {
	TrackInfoErrorToast131501(final Radio131501 radio) {
		this.radio = radio;
	}

	/**
	 * Used both for removeDialog and as the toast's Context.
	 */
	final Radio131501 radio;
	
	@Override
	public final void run() {
		// Dialog 3 is removed before the toast. This must run on a thread with a Looper.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
