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
     * Fills dialog 2 with only the item's title and URL. Artist, album, year and shoutcast are
     * blanked after resetTrackInfo.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        radio.resetTaskState();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        radio.refreshTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
