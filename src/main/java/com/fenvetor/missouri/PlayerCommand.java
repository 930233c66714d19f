/*
 * Its only constant, SEEK_TO, is granted only to a seekable player.
 */
package com.fenvetor.missouri;

/**
 * A command the prepared player may or may not take (see PlayerController.hasCommand).
 */
enum PlayerCommand {
    SEEK_TO
}
