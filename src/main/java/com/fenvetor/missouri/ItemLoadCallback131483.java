package com.fenvetor.missouri;

/**
 * Forwards loaded stream metadata for one item to the activity.
 */
final class ItemLoadCallback131483 implements TrackLoadCallback {
  final Radio131483 activity;
  final AudioItem item;

  ItemLoadCallback131483(final Radio131483 radio, final AudioItem item) {
    this.activity = radio;
    this.item = item;
  }

  @Override
  public final void onLoaded(final StreamMetadata streamMetadata) {
    this.activity.showTrackMetadata(this.item, streamMetadata);
  }

  @Override
  public final void onError(final String str, final int errorCode) {
    final String s = "onError: " + errorCode + " for: " + str;
    switch (errorCode) {
      // Only codes -3 and -1 record the URL in lastBadHtml. Other codes are ignored.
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
