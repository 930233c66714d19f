package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Listener to clear the track-info-showing flag when the dialog
 * button is clicked.
 */
final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio131498 radio;

    ClearFlagOnClickListener(Radio131498 radio) {
        this.radio = radio;
    }

    /**
     * Any button press on the dialog clears the flag, whichever button index arrives in which.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
