/*
 * Carries one AudioItem and its StreamMetadata to wherever run executes, then hands both to the
 * static Radio131482.setTrackInfo. Nothing here checks metadata for null.
 */
package com.fenvetor.missouri;

/**
 * Applies loaded metadata for the item, then replaces dialog 3 with dialog 2.
 */
final class TrackInfoRunnable131482 implements Runnable {
  final Radio131482 activity;
  final AudioItem item;
  final StreamMetadata metadata;

  TrackInfoRunnable131482(final Radio131482 radio, final AudioItem item, final StreamMetadata metadata) {
    this.activity = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    // Metadata is applied before the scroll resets, so dialog 2 shows it from the top.
    Radio131482.setTrackInfo(this.activity, this.item, this.metadata);
    this.activity.trackInfoScrollY = 0;
    // The flag is set only after the content is in place, right before showDialog(2).
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
