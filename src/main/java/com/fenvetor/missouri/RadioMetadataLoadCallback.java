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

    /**
     * Removes dialog 3 and resets the old info before filling the fields. A null info leaves
     * artist, album and year empty.
     */
    @Override
    public void onInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.resetTrackInfo();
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
        radio.trackInfoUrl = item.getUrl();
        radio.refreshTrackInfo();
        // Set before dialog 2 is shown. RadioDialogOkListener and RadioDialogCancelListener clear
        // it.
        radio.showingTrackInfo = true;
        radio.resetTaskState();
        radio.showDialog(2);
    }
}
