/*
 * Clears the radio's showingTrackInfo flag when a dialog is cancelled, so the track info no longer
 * counts as shown.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelDialogListener
implements DialogInterface.OnCancelListener {
    final Radio131490 radio;

    CancelDialogListener(Radio131490 radio2) {
        this.radio = radio2;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
