package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131488CancelListener implements DialogInterface.OnCancelListener {
    private final Radio131488 radio;

    Radio131488CancelListener(Radio131488 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing happens when trackInfoLoader is null; otherwise it is cancelled before it
        // and the pending item are cleared.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.gettingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
