/*
 * Clears the screen's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, such as by the back key.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	DismissCancelListener(final Radio131479 screen) {
		this.screen = screen;
	}
	public final void onCancel(final DialogInterface dialog) {
		screen.showingTrackInfo = false;
	}
	private final Radio131479 screen;
}
