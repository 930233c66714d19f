/*
 * Closes dialog 3 on the Radio131490 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class UnableToGetInfoTask
implements Runnable {
    final Radio131490 radio;

    UnableToGetInfoTask(Radio131490 radio2) {
        this.radio = radio2;
    }

    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
