/*
 * OnCancelListener for a Radio131483 dialog. It aborts the activity's infoTask, drops pendingItem
 * and removes dialog 3.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogCancelListener131483 implements DialogInterface.OnCancelListener {
  final Radio131483 activity;

  DialogCancelListener131483(final Radio131483 radio) {
    this.activity = radio;
  }

  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    // With no pending info task, cancelling does nothing. Otherwise the task is cancelled and the
    // loading state and dialog 3 are cleared.
    if (this.activity.infoTask != null) {
      // true allows the task's thread to be interrupted if it is already running.
      this.activity.infoTask.cancel(true);
      // Nulling the task makes any repeat cancel skip this block.
      this.activity.infoTask = null;
      this.activity.pendingItem = null;
      this.activity.removeDialog(3);
    }
  }
}
