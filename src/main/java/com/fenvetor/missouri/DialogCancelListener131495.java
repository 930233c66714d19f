/*
 * Cancel listener bound to one Radio131495 activity. It only changes the showingTrackInfo flag,
 * and it neither stops tasks nor removes dialogs.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that resets the track info state when the dialog is dismissed.
 */
final class DialogCancelListener131495 implements DialogInterface.OnCancelListener {

    final Radio131495 radio;

    DialogCancelListener131495(Radio131495 radio) {
        // The activity is kept for the listener's lifetime, and the field is final.
        this.radio = radio;
    }

    /**
     * Cancelling clears showingTrackInfo, the same as the OK button in DialogOkListener.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
