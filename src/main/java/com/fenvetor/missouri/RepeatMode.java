/*
 * The three repeat settings a playlist can carry, applied to it with setRepeatMode.
 */
package com.fenvetor.missouri;

/**
 * What happens when a track or the whole list ends. The name is stored as REPEAT_MODE.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
