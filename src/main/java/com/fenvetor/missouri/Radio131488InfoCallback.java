/*
 * Handles the result of a track-info lookup for one item. It removes dialog 3, clears
 * gettingTrackItem and trackInfoLoader, fills the host's trackInfo fields from the item and the
 * result, sets showingTrackInfo, and opens dialog 2 only after every field is set.
 */
package com.fenvetor.missouri;

final class Radio131488InfoCallback implements TrackInfoListener {
    private final Radio131488 radio;
    private final AudioItem item;

    Radio131488InfoCallback(Radio131488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.gettingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with empty artist, album and year, and with only the
        // title and description taken from the item.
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
        // The scroll position goes back to the top for each new result.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
