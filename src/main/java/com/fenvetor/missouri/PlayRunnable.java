package com.fenvetor.missouri;

/**
 * Applies loaded metadata for the item, then replaces dialog 3 with dialog 2.
 */
final class PlayRunnable implements Runnable {
  final Radio131483 activity;
  final AudioItem item;
  final StreamMetadata metadata;

  PlayRunnable(final Radio131483 radio, final AudioItem item, final StreamMetadata metadata) {
    this.activity = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    // Metadata is applied before updateTrackInfo so the refresh sees it.
    this.activity.setTrackMetadata(this.item, this.metadata);
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
