/*
 * Renaming a constant makes valueOf reject strings stored under the old name.
 */
package com.fenvetor.missouri;

/**
 * What the player is doing. The names go out in STATE_CHANGED broadcasts and into preferences, so
 * receivers read them back with valueOf.
 */
public enum PlayerState {
	Preparing, Stopped, Playing, Paused
}
