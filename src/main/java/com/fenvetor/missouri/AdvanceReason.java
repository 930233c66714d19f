/*
 * Passed along when a playlist advances, to tell its two causes apart.
 */
package com.fenvetor.missouri;

/**
 * Why a playlist moves on: the user asked for the next track, or the current one ended, which
 * replays it under RepeatMode.ONE_TRACK.
 */
public enum AdvanceReason {
	MANUAL, TRACK_ENDED
}
