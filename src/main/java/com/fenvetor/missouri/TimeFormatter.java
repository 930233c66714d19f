/*
 * Stateless formatting utility; the private constructor stops instances.
 */
package com.fenvetor.missouri;

import java.util.Locale;

/**
 * Formats a play position for the time view.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	/**
	 * "m:ss" from milliseconds: 0 (or no position, -1) gives "0:00", 83000 gives "1:23".
	 */
	public static String format(int millis) {
		// Negative values clamp to 0 and the division truncates, so 1999 ms shows as "0:01".
		int seconds = Math.max(millis, 0) / 1000;

		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
