/*
 * Runnable that scrolls the given ScrollView to the Radio131482 activity's trackInfoScrollY; the
 * value is read when it runs, not when the runnable is built.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll position saved in infoScrollY. x is always reset to 0.
 */
final class ScrollRunnable131482 implements Runnable {
  final ScrollView scrollView;
  final Radio131482 activity;

  ScrollRunnable131482(final Radio131482 radio, final ScrollView scrollView) {
    this.activity = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
