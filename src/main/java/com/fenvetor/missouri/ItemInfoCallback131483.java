/*
 * TrackInfoListener bound to one AudioItem of Radio131483. When the result comes, it ends the
 * pending request by removing dialog 3 and clearing pendingItem and infoTask, writes the track
 * fields and opens dialog 2. ItemLoadRunnable131483 writes the same fields as this class does for
 * a null TrackInfo.
 */
package com.fenvetor.missouri;

/**
 * Fills the activity's track fields from fetched info, then replaces dialog 3 with dialog 2.
 */
final class ItemInfoCallback131483 implements TrackInfoListener {
  final Radio131483 activity;
  final AudioItem item;

  ItemInfoCallback131483(final Radio131483 radio, final AudioItem item) {
    this.activity = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    // Null info blanks artist, album and year, so values from an earlier track are never shown.
    if (trackInfo != null) {
      this.activity.trackInfoArtist = trackInfo.getArtist();
      this.activity.trackInfoAlbum = trackInfo.getAlbum();
      this.activity.trackInfoYear = trackInfo.getYear();
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }

    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    // The scroll resets to 0, so the dialog opens at the top of the new text.
    this.activity.trackInfoScrollY = 0;
    // The flag is set before showDialog so it is already true when dialog 2 appears.
    this.activity.showingTrackInfo = true;
    // infoTask is cleared only after the fields are set, just before the dialog opens.
    this.activity.infoTask = null;
    this.activity.showDialog(2);
  }
}
