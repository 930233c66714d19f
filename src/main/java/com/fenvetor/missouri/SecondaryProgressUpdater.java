package com.fenvetor.missouri;

/**
 * Shows the position once, then reposts itself every second only while the service reports
 * playing, so a pause or stop ends the loop.
 */
final class SecondaryProgressUpdater implements Runnable {
  final Radio131483 activity;

  SecondaryProgressUpdater(final Radio131483 radio1483) {
    this.activity = radio1483;
  }

  @Override
  public final void run() {
    if (this.activity.audioService != null) {
      if (this.activity.progressBar != null) {
        final int position = this.activity.audioService.getPosition();
        // -1 means no position, and the label then reads 0:00.
        if (position != -1) {
          this.activity.progressBar.setProgress(position);
          this.activity.setTimeText(Radio131483.formatTime(position));
        } else {
          this.activity.progressBar.setProgress(position);
          this.activity.setTimeText("0:00");
        }
        if (this.activity.audioService.isPlaying()) {
          this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
        }
      }
      else {
        // Without a progress bar the time label carries the repost, so timeLabel must be non-null
        // here.
        Radio131483.getLogTag();
        final int position = this.activity.audioService.getPosition();
        if (position != -1) {
          this.activity.setTimeText(Radio131483.formatTime(position));
        } else {
          this.activity.setTimeText("0:00");
        }
        if (this.activity.audioService.isPlaying()) {
          this.activity.timeLabel.postDelayed(this.activity.progressUpdater, 1000L);
        }
      }
    }
  }
}
