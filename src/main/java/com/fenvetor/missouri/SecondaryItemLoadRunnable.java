package com.fenvetor.missouri;

/**
 * Shows dialog 2 with only the item's title and description. Every other track field is blanked so
 * earlier values cannot leak in.
 */
final class SecondaryItemLoadRunnable implements Runnable {
  final Radio131483 activity;
  final AudioItem item;

  SecondaryItemLoadRunnable(final Radio131483 radio, final AudioItem item) {
    this.activity = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    this.activity.stopInfoLoading();
    this.activity.clearInfoTask();
    this.activity.trackTitle = this.item.getTitle();
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackDescription = this.item.getDescription();
    this.activity.updateTrackInfo();
    this.activity.infoDialogShown = true;
    this.activity.showDialog(2);
  }
}
