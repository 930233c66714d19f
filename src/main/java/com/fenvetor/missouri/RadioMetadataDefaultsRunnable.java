package com.fenvetor.missouri;

/**
 * Runnable that updates track metadata display to fallback values.
 */
final class RadioMetadataDefaultsRunnable implements Runnable {
    final Radio131496 radio;
    final AudioItem item;

    RadioMetadataDefaultsRunnable(Radio131496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Fills dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
     * blanked after the pending track is cleared.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.currentTask = null;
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
