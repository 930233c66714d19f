/*
 * Clears the radio client's showingTrackInfo flag when any button of the track info dialog is
 * clicked; the button index is ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnClickListener for dismissing the track info dialog.
 */
final class RadioDialogOkListener implements DialogInterface.OnClickListener {
    final Radio131496 radio;

    RadioDialogOkListener(Radio131496 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface ignored, int whichButton) {
        radio.showingTrackInfo = false;
    }
}
