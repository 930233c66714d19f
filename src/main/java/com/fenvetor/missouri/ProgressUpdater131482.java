/*
 * Runnable that reads the current position from a Radio131482 activity's audio service and pushes
 * it to the seek bar and, through setCurrentTime, to the current-time label. Each run posts
 * activity.positionUpdater again on whichever view exists. The chain therefore continues only
 * while the service reports playing, and it stops silently when the service is null.
 */
package com.fenvetor.missouri;

/**
 * Shows the position once, then reposts itself every second only while the service reports
 * playing, so a pause or stop ends the loop.
 */
final class ProgressUpdater131482 implements Runnable {
  final Radio131482 activity;

  ProgressUpdater131482(final Radio131482 radio) {
    this.activity = radio;
  }

  @Override
  public final void run() {
    // A null service ends the chain without touching any view.
    if (this.activity.audioService != null) {
      if (this.activity.seekBar != null) {
        final int position = this.activity.audioService.getPosition();
        // -1 means no position, and the label then reads 0:00.
        if (position != -1) {
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(TimeFormatter.format(position));
        } else {
          // The bar is still given -1 here; only the label falls back to 0:00.
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime("0:00");
        }
        if (this.activity.audioService.isPlaying()) {
          this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
        }
      }
      else {
        // Without a progress bar the time label carries the repost, so currentTimeView must be non-null
        // here.
        final int position = this.activity.audioService.getPosition();
        if (position != -1) {
          this.activity.setCurrentTime(TimeFormatter.format(position));
        } else {
          this.activity.setCurrentTime("0:00");
        }
        if (this.activity.audioService.isPlaying()) {
          this.activity.currentTimeView.postDelayed(this.activity.positionUpdater, 1000L);
        }
      }
    }
  }
}
