/*
 * Clears the host's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key; a plain dismiss does not reach it.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131487DismissListener implements DialogInterface.OnCancelListener {
    private final Radio131487 radio;

    Radio131487DismissListener(Radio131487 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
