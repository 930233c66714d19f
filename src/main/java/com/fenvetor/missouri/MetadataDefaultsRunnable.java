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
     * Fills dialog 2 with only the item's title and description. Artist, album, year and
     * shoutcast are blanked after the pending item is cleared.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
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
