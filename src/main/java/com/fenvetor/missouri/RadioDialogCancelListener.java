package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that resets the track info state when the dialog is dismissed.
 */
final class RadioDialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio131496 radio;

    RadioDialogCancelListener(Radio131496 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling clears showingTrackInfo, the same as the OK button in RadioDialogOkListener.
     */
    @Override
    public void onCancel(DialogInterface ignored) {
        radio.showingTrackInfo = false;
    }
}
