/*
 * Receives metadata for one AudioItem and fills the Radio131496 track-info fields from the item's
 * title and description and the info's artist, album and year, blanking those three when info is
 * null. It then removes dialog 3, clears pendingTrack and currentTask, resets the scroll position
 * and shows dialog 2.
 */
package com.fenvetor.missouri;

/**
 * TrackInfoListener implementation for showing current track metadata on the radio client.
 */
final class RadioMetadataLoadCallback implements TrackInfoListener {
    final Radio131496 radio;
    final AudioItem item;

    RadioMetadataLoadCallback(Radio131496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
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
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
