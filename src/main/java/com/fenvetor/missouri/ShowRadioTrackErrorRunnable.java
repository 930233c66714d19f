package com.fenvetor.missouri;

import android.widget.Toast;

/**
 * Runnable that shows an error toast if metadata cannot be retrieved.
 */
final class ShowRadioTrackErrorRunnable implements Runnable {
    final Radio131496 radio;

    ShowRadioTrackErrorRunnable(Radio131496 radio) {
        this.radio = radio;
    }

    /**
     * Removes dialog 3, then shows a long toast. The track info fields are left untouched.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
