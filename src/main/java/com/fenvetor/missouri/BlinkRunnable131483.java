/*
 * Blink step for Radio131483's currentTimeView. Its phase is the activity's autoPlayRequested
 * field, which each run that finds a view inverts. The runnable never posts itself again, so its
 * caller controls the timing.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Toggles the time label on each run. The flag holds the visibility to apply next, so it flips
 * after use.
 */
final class BlinkRunnable131483 implements Runnable {
  final Radio131483 activity;

  BlinkRunnable131483(final Radio131483 radio1483) {
    this.activity = radio1483;
  }

  @Override
  public final void run() {
    if ( this.activity.currentTimeView != null) {
      if (this.activity.autoPlayRequested) this.activity.currentTimeView.setVisibility(View.VISIBLE);
      else  this.activity.currentTimeView.setVisibility(View.INVISIBLE);
      this.activity.autoPlayRequested = !this.activity.autoPlayRequested;
    }
  }
}
