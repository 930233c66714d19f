/*
 * Opens dialog 2 for an item without fetched metadata. It removes dialog 3, clears the pending
 * item and the task, takes the title and description from the item, blanks artist, album, year and
 * shoutcast, resets the scroll, and sets showingTrackInfo.
 */
package com.fenvetor.missouri;

final class Radio131487ShowTrackRunnable implements Runnable {
    private final Radio131487 radio;
    private final AudioItem item;

    Radio131487ShowTrackRunnable(Radio131487 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.metadataTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
