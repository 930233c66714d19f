/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a long toast; it is meant to be
 * posted to the UI thread.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class ToastErrorRunnable131494 implements Runnable {
    final com.fenvetor.missouri.Radio131494 radio;

    ToastErrorRunnable131494(com.fenvetor.missouri.Radio131494 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
