/*
 * Clears the screen's showingTrackInfo flag when any button of the attached dialog is clicked;
 * which button was clicked is ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(final Radio131479 screen) {
		this.screen = screen;
	}
	public final void onClick(final DialogInterface dialog, final int which) {
		screen.showingTrackInfo = false;
	}
	private final Radio131479 screen;
}
