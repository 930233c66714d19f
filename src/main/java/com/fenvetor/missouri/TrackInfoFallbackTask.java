package com.fenvetor.missouri;

/**
 * Opens the track dialog with only item's title and description. Every other field is emptied, so
 * values from an earlier track do not show.
 */
final class TrackInfoFallbackTask implements Runnable {

    final Radio131471 radio;
    final AudioItem item;

    TrackInfoFallbackTask(Radio131471 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio131471.clearPendingItem(radio);
        Radio131471.clearPendingTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio131471.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
