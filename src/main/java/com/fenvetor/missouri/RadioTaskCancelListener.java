package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener that cancels the metadata loading task when the dialog is dismissed.
 */
final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio131496 radio;

    RadioTaskCancelListener(Radio131496 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface ignored) {
        // Does nothing when there is no task. Otherwise it cancels with interrupt, then resets the
        // task and track info and removes dialog 3.
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
