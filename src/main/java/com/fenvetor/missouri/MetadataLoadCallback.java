/*
 * Receives metadata for one AudioItem and copies the item's title and description, plus the info's
 * artist, album and year, into the Radio131495 track-info fields. It then replaces dialog 3 with
 * dialog 2, clearing the pending item and task first.
 */
package com.fenvetor.missouri;

/**
 * TrackInfoListener implementation for showing current track metadata.
 */
final class MetadataLoadCallback implements TrackInfoListener {
    final Radio131495 radio;
    final AudioItem item;

    MetadataLoadCallback(Radio131495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year, so dialog 2 still opens with just the title
        // and description.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // Set before dialog 2 is shown. DialogOkListener and DialogCancelListener131495 clear it.
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
