package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131487CancelListener implements DialogInterface.OnCancelListener {
    private final Radio131487 radio;

    Radio131487CancelListener(Radio131487 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing happens when metadataTask is null; otherwise the task is cancelled before it
        // and the pending item are cleared.
        if (radio.metadataTask != null) {
            radio.metadataTask.cancel(true);
            radio.metadataTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
