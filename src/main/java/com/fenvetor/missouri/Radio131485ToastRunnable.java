/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message, using radio
 * as the context.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class Radio131485ToastRunnable implements Runnable {
	
	final Radio131485 radio;
	
	Radio131485ToastRunnable(Radio131485 radio) {
		this.radio = radio;
	}

	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
