/*
 * OnCancelListener tied to one Radio131482 activity. Its only effect is the flag reset in
 * onCancel, and it leaves tasks and dialogs untouched.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled without a button.
 */
final class CancelListener131482 implements DialogInterface.OnCancelListener {
  final Radio131482 activity;

  CancelListener131482 (final Radio131482 radio) {
    this.activity = radio;
  }

  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    this.activity.showingTrackInfo = false;
  }
}
