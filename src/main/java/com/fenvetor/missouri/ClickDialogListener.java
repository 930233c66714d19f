/*
 * Clears the radio's showingTrackInfo flag when any dialog button is clicked; the button index n
 * is not consulted.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ClickDialogListener
implements DialogInterface.OnClickListener {
    final Radio131490 radio;

    ClickDialogListener(Radio131490 radio2) {
        this.radio = radio2;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        this.radio.showingTrackInfo = false;
    }
}
