/*
 * Receives a TrackInfo result for one item and turns it into the radio's track-info fields. It
 * first clears dialog 3 and the pending item, fills title and description from the item and the
 * rest from the result, then opens dialog 2.
 */
package com.fenvetor.missouri;

final class TrackInfoReadyListener131493 implements com.fenvetor.missouri.TrackInfoListener {
    final com.fenvetor.missouri.Radio131493 radio;
    final com.fenvetor.missouri.AudioItem item;

    TrackInfoReadyListener131493(com.fenvetor.missouri.Radio131493 radio, com.fenvetor.missouri.AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(com.fenvetor.missouri.TrackInfo trackInfo) {
        radio.removeDialog(3);
        com.fenvetor.missouri.Radio131493.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result gives blank artist, album and year, while title and description still come
        // from the item.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is blank on every call of this listener.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resets the offset that ScrollRunnable131493 restores, so the new dialog does not reuse
        // the previous item's scroll position.
        com.fenvetor.missouri.Radio131493.resetTrackInfoScrollY(radio);
        // Set before the dialog opens; the cancel and click listeners clear it again when the
        // dialog is dismissed.
        radio.showingTrackInfo = true;
        com.fenvetor.missouri.Radio131493.clearPendingTask(radio);
        radio.showDialog(2);
    }
}
