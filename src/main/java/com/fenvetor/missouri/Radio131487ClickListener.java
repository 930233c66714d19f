/*
 * Clears the host's showingTrackInfo flag on a click of any dialog button; the which argument is
 * ignored.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131487ClickListener implements DialogInterface.OnClickListener {
    private final Radio131487 radio;

    Radio131487ClickListener(Radio131487 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
