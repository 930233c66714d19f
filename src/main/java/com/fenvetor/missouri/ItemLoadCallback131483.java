/*
 * TrackLoadCallback for one AudioItem of Radio131483. A successful load passes the item and its
 * StreamMetadata to showTrackMetadata. An error is sorted by its code, and only two named codes
 * are recorded.
 */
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
  public final void onError(final String url, final int errorCode) {
    final String message = "onError: " + errorCode + " for: " + url;
    // lastBadHtml holds only the most recent matching URL, because each matching error overwrites
    // it.
    switch (errorCode) {
      // Only codes -3 and -1 record the URL in lastBadHtml. Other codes are ignored.
      case MetadataFetchTask.BAD_URI:
      case MetadataFetchTask.NOT_A_STATUS_PAGE: {
        this.activity.lastBadHtml = url;
        break;
      }
      default:
        break;
    }
  }
}
