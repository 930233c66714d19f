/*
 * Cancel listener that holds the Radio131491 screen. On cancel it writes false to that screen's
 * showingTrackInfo, the same flag DismissClickListener131491 clears on button presses.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissCancelListener131491
implements DialogInterface.OnCancelListener {
    final Radio131491 radio;

    DismissCancelListener131491(Radio131491 radio2) {
        this.radio = radio2;
    }

    /**
     * Cancelling with back or an outside tap must clear showingTrackInfo, just as a button click
     * does.
     */
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
