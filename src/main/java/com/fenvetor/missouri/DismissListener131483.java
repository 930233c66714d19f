/*
 * Holds the Radio131483 given to its constructor and only ever writes that screen's
 * showingTrackInfo flag.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a button click. The button index is ignored.
 */
final class DismissListener131483 implements DialogInterface.OnClickListener {
  final Radio131483 activity;

  DismissListener131483(final Radio131483 radio) {
    this.activity = radio;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int n) {
    this.activity.showingTrackInfo = false;
  }
}
