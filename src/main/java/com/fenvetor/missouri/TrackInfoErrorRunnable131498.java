/*
 * Failure-path Runnable for Radio131498. pendingItem, pendingTask and the track-info fields are
 * left as they were.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class TrackInfoErrorRunnable131498
implements Runnable {
	final Radio131498 radio;
	TrackInfoErrorRunnable131498(Radio131498 radio) { this.radio = radio; }
	@Override
	public final void run() {
		// Discards dialog 3 before telling the user that the lookup failed.
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
