package com.fenvetor.missouri;

/**
 * Runnable that resets and then refreshes the target of the given
 * {@link PlayerRefresher}.
 */
final class RefreshPlayerTask implements Runnable {
	final PlayerRefresher player;

	RefreshPlayerTask(final PlayerRefresher player) {
		this.player = player;
	}

	@Override
	public void run() {
		// The order matters: reset always runs before refresh on the same target.
		player.target.reset();
		player.target.refresh();
	}
}
