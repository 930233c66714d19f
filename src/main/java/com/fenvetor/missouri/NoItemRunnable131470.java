/*
 * Ends a Radio131470 track-info lookup that produced nothing by showing a long toast, with the
 * activity serving as the toast's Context.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class NoItemRunnable131470 implements Runnable {

    final Radio131470 radio;

    NoItemRunnable131470(Radio131470 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // The progress dialog 3 is closed first.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
