package com.fenvetor.missouri;

/**
 * Runnable that updates track metadata display to fallback values.
 */
final class MetadataDefaultsRunnable implements Runnable {
    final Radio131495 radio;
    final AudioItem item;


    MetadataDefaultsRunnable(Radio131495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }


    /**
     * Fills dialog 2 with only the item's title and URL. Artist, album, year and shoutcast are
     * blanked after resetTrackInfo.
     */
    @Override
    public final void run() {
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
