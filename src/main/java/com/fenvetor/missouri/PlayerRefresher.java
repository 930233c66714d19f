/*
 * target starts as null until assigned, and nothing here limits when it is replaced.
 */
package com.fenvetor.missouri;

/**
 * Holds the target that {@link RefreshPlayerTask} resets and then refreshes. No shared class has
 * both calls, so the target is anything that declares them.
 */
final class PlayerRefresher {
	/** What a refresh resets and refreshes. */
	interface Target {
		void reset();

		void refresh();
	}

	Target target;
}
