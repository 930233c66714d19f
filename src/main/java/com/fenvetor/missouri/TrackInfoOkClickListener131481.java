/*
 * Click listener that Radio131481 can give its track-info dialog; which is ignored, so every
 * button has the same effect.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class TrackInfoOkClickListener131481 implements DialogInterface.OnClickListener {
	TrackInfoOkClickListener131481(final Radio131481 screen) {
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
	private final Radio131481 screen;
}
