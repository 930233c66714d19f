/*
 * Click listener for Radio131480's track-info dialog; the button index is ignored, so any click
 * clears the flag.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class TrackInfoOkListener131480 implements DialogInterface.OnClickListener {
	TrackInfoOkListener131480(final Radio131480 screen) {
		this.screen = screen;
	}
	/**
	 * Any button on the track-info dialog clears the flag set when it opened.
	 */
	public final void onClick(final DialogInterface dialog, final int which) {
		screen.showingTrackInfo = false;
	}
	/**
	 * The activity whose flag is cleared.
	 */
	private final Radio131480 screen;
}
