/*
 * Sets Radio131470.showingTrackInfo to false when the track dialog is cancelled, as
 * InfoOkListener131470 does on a button press.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class InfoCancelListener131470 implements DialogInterface.OnCancelListener {
    final Radio131470 radio;

    InfoCancelListener131470(Radio131470 r) {
        radio = r;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
