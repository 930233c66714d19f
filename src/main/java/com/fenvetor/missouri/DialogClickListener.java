/*
 * Clears radio.showingTrackInfo on any button click in its dialog; which button was pressed is not
 * checked.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    final Radio131471 radio;

    DialogClickListener(Radio131471 r) {
        radio = r;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
