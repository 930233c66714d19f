/*
 * Only two constants exist. Since the name is what gets stored, renaming one changes the stored
 * value.
 */
package com.fenvetor.missouri;

/**
 * The order a playlist plays in. The name is stored as PLAYLIST_MODE.
 */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
