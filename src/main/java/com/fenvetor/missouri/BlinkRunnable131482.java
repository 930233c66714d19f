/*
 * One blink step on Radio131482's currentTimeView. Its phase lives in the activity's playRequested
 * field, so any other write to that field also shifts the blink. The runnable never reschedules
 * itself; whoever posts it sets the rate.
 */
package com.fenvetor.missouri;

import android.view.View;

/**
 * Toggles the time label each run. The flag holds the visibility to apply next, so it flips after
 * use.
 */
final class BlinkRunnable131482 implements Runnable {
  final Radio131482 activity;

  BlinkRunnable131482(final Radio131482 radio1482) {
    this.activity = radio1482;
  }

  @Override
  public final void run() {
    if ( this.activity.currentTimeView != null) {
      if (this.activity.playRequested) this.activity.currentTimeView.setVisibility(View.VISIBLE);
      else  this.activity.currentTimeView.setVisibility(View.INVISIBLE);
      this.activity.playRequested = !this.activity.playRequested;
    }
  }
}
