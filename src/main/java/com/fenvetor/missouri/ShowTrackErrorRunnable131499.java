/*
 * Runnable that closes dialog 3 on the activity and shows a long toast saying track info could not
 * be obtained. No track-info field changes.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class ShowTrackErrorRunnable131499 implements Runnable {
    final Radio131499 radio;

    ShowTrackErrorRunnable131499(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
