package com.fenvetor.missouri;

/**
 * Fills the activity's track fields from fetched info, then replaces dialog 3 with dialog 2.
 */
final class ItemInfoCallback implements TrackInfoListener {
  final Radio131482 activity;
  final AudioItem item;

  ItemInfoCallback(final Radio131482 radio, final AudioItem item) {
    this.activity = radio;
    this.item = item;
  }

  @Override
  public final void onInfo(final TrackInfo trackInfo) {
    this.activity.removeDialog(3);
    this.activity.stopInfoLoading();
    this.activity.trackTitle = this.item.getTitle();
    // Null info blanks artist, album and genre, so values from an earlier track are never shown.
    if (trackInfo != null) {
      this.activity.trackArtist = trackInfo.getArtist();
      this.activity.trackAlbum = trackInfo.getAlbum();
      this.activity.trackGenre = trackInfo.getGenre();
    } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
    }

    this.activity.trackComment = "";
    this.activity.trackDescription = this.item.getDescription();
    this.activity.updateTrackInfo();
    // The flag is set before showDialog so it is already true when dialog 2 appears.
    this.activity.infoDialogShown = true;
    this.activity.clearInfoTask();
    this.activity.showDialog(2);
  }
}
