/*
 * Holds attribute arrays in the form obtainStyledAttributes takes; the private constructor stops
 * instances.
 */
package com.fenvetor.missouri;

/**
 * The attributes the app's own views read from their layouts.
 */
final class StyleableAttrs {
	/** SlidingPanel's: index 0 is its animation's duration in milliseconds. */
	static final int[] SlidingPanel = { android.R.attr.animationDuration };

	private StyleableAttrs() {
	}
}
