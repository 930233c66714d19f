/*
 * Listener that receives one item's lookup result, writes it into the activity's shared track-info
 * fields, and swaps dialog 3 for dialog 2. The pending item is dropped before the fields are
 * written, and the task reference only afterwards, just before the dialog opens.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131490
implements TrackInfoListener {
    final Radio131490 radio;
    final AudioItem item;

    TrackInfoCallback131490(Radio131490 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    /**
     * Fills the track-info fields for this item, then shows dialog 2 after removing dialog 3.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // Title and description always come from the item, not from trackInfo.
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year blanked so no
        // earlier item's values remain.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Shoutcast text is emptied whether or not info arrived, so no previous value remains.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll offset returns to the top and the flag is set before showDialog(2) reads
        // them.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
