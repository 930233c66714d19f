/*
 * Failure-path Runnable for Radio131497. No track-info field, pending item or task reference is
 * changed here.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class TrackInfoErrorRunnable131497
implements Runnable {
	final Radio131497 radio;
	TrackInfoErrorRunnable131497(Radio131497 radio) { this.radio = radio; }
	@Override
	public final void run() {
		// Discards dialog 3 before telling the user the lookup failed.
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
