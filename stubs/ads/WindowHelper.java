/*
 * apply ignores its activity and returns.
 */
package com.fenvetor.missouri;

import android.app.Activity;

/**
 * Stand-in for the part of the outside ads and analytics service (see ActivityTracker) that each
 * station screen calls once, in onCreate, after handing the tracker its content layout. The
 * service is not rebuilt: the call does nothing.
 */
public final class WindowHelper {
	private WindowHelper() {
	}

	public static void apply(Activity activity) {
	}
}
