package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Any button on the dialog clears the track-info flag.
 */
final class ClearFlagOnClickListenerAlt implements DialogInterface.OnClickListener {
    final Radio131499 radio;

    ClearFlagOnClickListenerAlt(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
