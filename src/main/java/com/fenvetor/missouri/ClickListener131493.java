/*
 * Clears the radio's showingTrackInfo flag when any button of the dialog is clicked; the which
 * argument is ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ClickListener131493 implements android.content.DialogInterface.OnClickListener {
    final com.fenvetor.missouri.Radio131493 radio;

    ClickListener131493(com.fenvetor.missouri.Radio131493 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
