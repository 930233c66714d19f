package com.fenvetor.missouri;

/** Shows the track info dialog with only the item's title and URL filled in. */
final class ShowMetadataRunnableTwo implements Runnable {
    final Radio131484 radio;
    final AudioItem item;

    ShowMetadataRunnableTwo(Radio131484 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        Radio131484.clearTrackInfo(radio);

        // Clear and reset run first. The fields set below are then pushed out by refreshTrackInfo.
        Radio131484.resetTrackInfo(radio);

        // Only title and URL come from the item. The other fields are empty strings, never null.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();

        Radio131484.refreshTrackInfo(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
