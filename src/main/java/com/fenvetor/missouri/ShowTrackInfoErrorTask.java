/*
 * Reports a failed track-info lookup: dismisses dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {

    final Radio131471 radio;

    ShowTrackInfoErrorTask(Radio131471 r) {
        radio = r;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
