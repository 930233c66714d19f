/*
 * hasCommand answers true only for SEEK_TO on a player built as seekable. seekTo does not consult
 * that flag and passes the position, in milliseconds, straight to MediaPlayer.
 */
package com.fenvetor.missouri;

import android.media.MediaPlayer;

/**
 * The commands AudioService can give its player once the track is prepared. A live stream has no
 * position to seek to.
 */
class PlayerController {
    private final MediaPlayer player;
    private final boolean seekable;

    PlayerController(MediaPlayer player, boolean seekable) {
        this.player = player;
        this.seekable = seekable;
    }

    boolean hasCommand(PlayerCommand command) {
        return (command == PlayerCommand.SEEK_TO) && seekable;
    }

    void seekTo(int position) {
        player.seekTo(position);
    }
}
