/*
 * Cancel listener for Radio131481's track-info dialog. It resets only the flag that
 * ShowTrackInfoRunnable131481 sets and keeps the filled fields.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class TrackInfoCancelListener131481 implements DialogInterface.OnCancelListener {
	TrackInfoCancelListener131481(final Radio131481 screen) {
		this.screen = screen;
	}
	/**
	 * Cancelling the track-info dialog clears the flag set when it opened.
	 */
	public final void onCancel(final DialogInterface dialog) {
		screen.showingTrackInfo = false;
	}
	private final Radio131481 screen;
}
