/*
 * Button listener for Radio131491 dialogs. It shares showingTrackInfo with
 * DismissCancelListener131491: that class clears the flag on cancel and this one clears it on a
 * press.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DismissClickListener131491
implements DialogInterface.OnClickListener {
    final Radio131491 radio;

    DismissClickListener131491(Radio131491 radio2) {
        this.radio = radio2;
    }

    /**
     * Any button clears showingTrackInfo; which button was pressed is ignored.
     */
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.radio.showingTrackInfo = false;
    }
}
