package com.fenvetor.missouri;

/**
 * Forwards loaded stream metadata for one item to the activity.
 */
final class ItemLoadCallback implements TrackLoadCallback {
  final Radio131482 activity;
  final AudioItem item;

  ItemLoadCallback(final Radio131482 radio1482, final AudioItem item) {
    this.activity = radio1482;
    this.item = item;
  }

  @Override
  public final void onLoaded(final StreamMetadata streamMetadata) {
    this.activity.loadTrackInfo(this.item, streamMetadata);
  }

  @Override
  public final void onError(final String str, final int errorCode) {
    final String s = "onError: " + errorCode + " for: " + str;
    switch (errorCode) {
      // Only codes -3 and -1 record the URL in failedUrl. Other codes are ignored.
      case -3:
      case -1: {
        this.activity.lastBadHtml = str;
        break;
      }
      default:
        break;
    }
  }
}
