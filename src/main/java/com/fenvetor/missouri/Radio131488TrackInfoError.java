/*
 * Failure path of a track-info lookup: it removes dialog 3, then shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class Radio131488TrackInfoError implements Runnable {
    private final Radio131488 radio;

    Radio131488TrackInfoError(Radio131488 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
