/*
 * STREAM is the only constant, so it is the only play mode a stored name can parse to.
 */
package com.fenvetor.missouri;

/**
 * How a track reaches the player; the preferences screen stores the name as DEFAULT_PLAY_MODE.
 */
public enum PlayerType {
	STREAM
}
