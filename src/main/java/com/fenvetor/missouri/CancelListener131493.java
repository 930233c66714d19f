/*
 * Clears the radio's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class CancelListener131493 implements android.content.DialogInterface.OnCancelListener {
    final com.fenvetor.missouri.Radio131493 radio;

    CancelListener131493(com.fenvetor.missouri.Radio131493 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
