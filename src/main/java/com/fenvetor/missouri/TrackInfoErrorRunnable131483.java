/*
 * Failure-path Runnable for Radio131483. It writes no track-info field and opens no dialog, so the
 * fields from any earlier lookup stay as they were.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class TrackInfoErrorRunnable131483 implements Runnable {
  final Radio131483 activity;

  TrackInfoErrorRunnable131483(final Radio131483 radio) {
    this.activity = radio;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(
            this.activity,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG
    ).show();
  }
}
