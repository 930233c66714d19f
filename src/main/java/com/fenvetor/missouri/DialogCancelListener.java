/*
 * Clears radio.showingTrackInfo when the dialog it is attached to is cancelled, keeping the flag
 * in step with the dialog.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio131471 radio;

    DialogCancelListener(Radio131471 r) {
        radio = r;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
