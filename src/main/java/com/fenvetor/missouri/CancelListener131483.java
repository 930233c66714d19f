/*
 * OnCancelListener tied to one Radio131483 activity. Its only effect is the flag reset in
 * onCancel, and it leaves tasks and dialogs untouched.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled without a button.
 */
final class CancelListener131483 implements DialogInterface.OnCancelListener {
  final Radio131483 activity;

  CancelListener131483(final Radio131483 radio) {
    this.activity = radio;
  }

  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    this.activity.showingTrackInfo = false;
  }
}
