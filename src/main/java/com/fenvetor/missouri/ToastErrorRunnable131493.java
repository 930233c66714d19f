/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; it must run on
 * the UI thread.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class ToastErrorRunnable131493 implements Runnable {
    final com.fenvetor.missouri.Radio131493 radio;

    ToastErrorRunnable131493(com.fenvetor.missouri.Radio131493 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
