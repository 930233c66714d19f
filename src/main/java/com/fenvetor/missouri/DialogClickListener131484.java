/*
 * Writes the Radio131484 screen's showingTrackInfo flag, which the rest of the screen shares. A
 * click turns it off, so code that reads the flag treats the dialog as closed.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/** Clears the visible-track-info flag when a dialog button is clicked. */
final class DialogClickListener131484 implements DialogInterface.OnClickListener {
    final Radio131484 radio;

    DialogClickListener131484(Radio131484 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so every dialog button clears the flag alike.
        radio.showingTrackInfo = false;
    }
}
