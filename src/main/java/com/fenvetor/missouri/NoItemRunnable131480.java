/*
 * A Runnable for Radio131480 that shows a long toast saying track info is unavailable, using the
 * screen as the toast's Context.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class NoItemRunnable131480 implements Runnable {
	NoItemRunnable131480(final Radio131480 screen) {
		this.screen = screen;
	}
	/**
	 * Closes dialog 3 first so it doesn't stay open behind the toast.
	 */
	public final void run() {
		screen.removeDialog(3);
		Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	final Radio131480 screen;
}
