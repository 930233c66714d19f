/*
 * A button listener for a Radio131499 dialog. The which argument is ignored, so positive, negative
 * and neutral clicks all do the same thing.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Any button on the dialog clears the track-info flag.
 */
final class ClearFlagOnClickListener131499 implements DialogInterface.OnClickListener {
    final Radio131499 radio;

    ClearFlagOnClickListener131499(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
