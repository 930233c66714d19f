package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a button click. The button index is ignored.
 */
final class DismissListener implements DialogInterface.OnClickListener {
  final Radio131482 activity;

  DismissListener(final Radio131482 radio) {
    this.activity = radio;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int n) {
    this.activity.showingTrackInfo = false;
  }
}
