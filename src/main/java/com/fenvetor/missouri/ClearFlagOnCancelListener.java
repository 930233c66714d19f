/*
 * Clears showingTrackInfo on the given Radio131499 when the dialog is cancelled; no other
 * track-info state is reset.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio131499 radio;

    ClearFlagOnCancelListener(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
