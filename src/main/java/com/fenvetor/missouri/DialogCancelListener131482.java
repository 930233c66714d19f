package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * OnCancelListener for a Radio131482 dialog. It aborts the activity's metadataTask, drops
 * pendingItem and removes dialog 3.
 */
final class DialogCancelListener131482 implements DialogInterface.OnCancelListener {
  final Radio131482 activity;

  DialogCancelListener131482(final Radio131482 radio) {
    this.activity = radio;
  }

  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    // With no pending info task, cancelling does nothing. Otherwise the task is cancelled and the
    // loading state and dialog 3 are cleared.
    if (this.activity.metadataTask != null) {
      // true allows the task's thread to be interrupted if it is already running.
      this.activity.metadataTask.cancel(true);
      // Nulling the task makes any repeat cancel skip this block.
      this.activity.metadataTask = null;
      this.activity.pendingItem = null;
      this.activity.removeDialog(3);
    }
  }
}
