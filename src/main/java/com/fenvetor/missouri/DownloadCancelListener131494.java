package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DownloadCancelListener131494 implements android.content.DialogInterface.OnCancelListener {
    final com.fenvetor.missouri.Radio131494 radio;

    DownloadCancelListener131494(com.fenvetor.missouri.Radio131494 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no metadata task this does nothing. Loading state, progress and dialog 3 are only
        // cleaned up together with a cancel.
        if (radio.metadataTask != null) {
            radio.metadataTask.cancel(true);
            com.fenvetor.missouri.Radio131494.resetTrackLoading(radio);
            com.fenvetor.missouri.Radio131494.hideRefreshProgress(radio);
            radio.removeDialog(3);
        }
    }
}
