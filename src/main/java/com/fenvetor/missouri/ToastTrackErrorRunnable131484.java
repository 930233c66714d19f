/*
 * Runnable for the failed metadata path of Radio131484. Unlike ShowMetadataRunnable131484, it
 * writes no track-info field, clears no pending item or task, and opens no dialog.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

/** Reports a track metadata failure after closing the progress dialog. */
final class ToastTrackErrorRunnable131484 implements Runnable {
    final Radio131484 radio;

    ToastTrackErrorRunnable131484(Radio131484 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Dialog 3 is removed even though no data arrived. The toast is long and uses the activity
        // as context.
        radio.removeDialog(3);

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
