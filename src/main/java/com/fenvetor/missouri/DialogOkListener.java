package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnClickListener for dismissing the track info dialog.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
    final Radio131495 radio;


    DialogOkListener(Radio131495 radio) {
        this.radio = radio;
    }


    /**
     * The button index is ignored. Any click clears showingTrackInfo, matching
     * DialogCancelListener131495.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
