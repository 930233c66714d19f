/*
 * Cancel listener for Radio131480's track-info dialog. It resets only the flag and leaves the
 * filled fields as they are.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class TrackInfoCancelListener131480 implements DialogInterface.OnCancelListener {
	TrackInfoCancelListener131480(final Radio131480 screen) {
		this.screen = screen;
	}
	/**
	 * Cancelling the track-info dialog clears the flag set when it opened.
	 */
	public final void onCancel(final DialogInterface dialog) {
		screen.showingTrackInfo = false;
	}
	private final Radio131480 screen;
}
