/*
 * Ends a Radio131483 track info request without tag data: dialog 3 is removed, pendingItem and
 * infoTask are released, the scroll resets, and dialog 2 opens from the item alone. It writes the
 * same fields ItemInfoCallback131483 writes for a null TrackInfo.
 */
package com.fenvetor.missouri;

/**
 * Shows dialog 2 with only the item's title and description. Every other track field is blanked so
 * earlier values cannot leak in.
 */
final class ItemLoadRunnable131483 implements Runnable {
  final Radio131483 activity;
  final AudioItem item;

  ItemLoadRunnable131483(final Radio131483 radio, final AudioItem item) {
    this.activity = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.infoTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    // Set before showDialog; DismissListener131483 turns it off again on a button press.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
