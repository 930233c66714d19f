/*
 * Clears Radio131470.showingTrackInfo on a press of any button; InfoCancelListener131470 covers
 * the cancel case.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class InfoOkListener131470 implements DialogInterface.OnClickListener {

    final Radio131470 radio;

    InfoOkListener131470(Radio131470 r) {
        radio = r;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
