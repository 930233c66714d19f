/*
 * AUTOMATIC is the only value, so every built list is loaded the same way.
 */
package com.fenvetor.missouri;

/**
 * When a built playlist is loaded.
 */
public enum PlaylistLoadMode {
	AUTOMATIC
}
