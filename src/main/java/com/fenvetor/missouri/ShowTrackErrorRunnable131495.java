/*
 * Runnable for the failure path of Radio131495's track lookup. It closes dialog 3 and shows a
 * toast instead of opening the info dialog.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

/**
 * Runnable that shows an error toast if metadata cannot be retrieved.
 */
final class ShowTrackErrorRunnable131495 implements Runnable {
    /**
     * The activity owns the dialog and is also the toast's context.
     */
    final Radio131495 radio;

    ShowTrackErrorRunnable131495(Radio131495 radio) {
        this.radio = radio;
    }


    /**
     * Removes dialog 3, then shows a long toast. The track info fields are left untouched.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
