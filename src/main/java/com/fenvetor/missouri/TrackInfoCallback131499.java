/*
 * Listener that receives one item's lookup result, turns it into Radio131499's display fields, and
 * then replaces dialog 3 with dialog 2. The pending item is dropped at the start and the task
 * reference at the end, so both are cleared once the dialog is requested.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131499 implements TrackInfoListener {
    final Radio131499 radio;
    final AudioItem item;

    TrackInfoCallback131499(Radio131499 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    /**
     * Fills the track-info fields and shows dialog 2 in place of dialog 3.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        // Reset first, so nothing from a previous track survives.
        this.radio.pendingItem = null;
        // The title comes from the item, not from info, so it is set even when info is null.
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null info blanks artist, album and year rather than keeping old values.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // This path always leaves the shoutcast field blank.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
