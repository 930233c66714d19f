package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DownloadCancelListener131494 implements android.content.DialogInterface.OnCancelListener {
    final com.fenvetor.missouri.Radio131494 radio;

    DownloadCancelListener131494(com.fenvetor.missouri.Radio131494 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no metadata task this does nothing. The task, the pending item and dialog 3 are only
        // cleaned up together with a cancel.
        if (radio.metadataTask != null) {
            radio.metadataTask.cancel(true);
            radio.metadataTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
