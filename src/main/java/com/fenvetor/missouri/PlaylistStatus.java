/*
 * The constants form loading, expanding and saving phases, plus UNKNOWN; only saving has no
 * cancelled step.
 */
package com.fenvetor.missouri;

/**
 * The steps a playlist manager reports. The names are stored in each manager's preferences and
 * sent in its STATUS extra.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
