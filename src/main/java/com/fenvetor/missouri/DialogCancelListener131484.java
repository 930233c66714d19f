/*
 * OnCancelListener bound to one Radio131484 activity. It changes only showingTrackInfo and does
 * not touch tasks or remove dialogs.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/** Clears the visible-track-info flag when the dialog is cancelled. */
final class DialogCancelListener131484 implements DialogInterface.OnCancelListener {
    final Radio131484 radio;

    DialogCancelListener131484(Radio131484 radio) {
        // The activity is held for the listener's lifetime, and the field is final.
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog resets the flag that the track info runnables set before showing
        // dialog 2.
        radio.showingTrackInfo = false;
    }
}
