package com.fenvetor.missouri;

import android.view.View;

/**
 * Toggles the time label on each run. The flag holds the visibility to apply next, so it flips
 * after use.
 */
final class SecondaryBlinkRunnable implements Runnable {
  final Radio131483 activity;

  SecondaryBlinkRunnable(final Radio131483 radio1483) {
    this.activity = radio1483;
  }

  @Override
  public final void run() {
    if ( this.activity.timeLabel != null) {
      if (this.activity.timeLabelVisible) this.activity.timeLabel.setVisibility(View.VISIBLE);
      else  this.activity.timeLabel.setVisibility(View.INVISIBLE);
      this.activity.timeLabelVisible = !this.activity.timeLabelVisible;
    }
  }
}
