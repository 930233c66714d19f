/*
 * Clears the host's showingTrackInfo flag on a click of any dialog button; the which argument is
 * ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131488ClickListener implements DialogInterface.OnClickListener {
    private final Radio131488 radio;

    Radio131488ClickListener(Radio131488 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
