package com.fenvetor.missouri;

import android.widget.Toast;

/**
 * Runnable that dismisses the loading dialog and shows an error Toast
 * when track info cannot be retrieved.
 */
final class TrackInfoToast477 implements Runnable {
	final Radio131477 radio;

	TrackInfoToast477(final Radio131477 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		// On failure, only the toast is shown and showingTrackInfo is left unchanged.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
