/*
 * Listener that receives one item's lookup result, turns it into the activity's shared display
 * fields, and then swaps dialog 3 for dialog 2. It clears the pending item first and the pending
 * task just before showing the dialog, both through Radio131471's static helpers.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131471 implements TrackInfoListener {

    final Radio131471 radio;
    final AudioItem item;

    TrackInfoCallback131471(Radio131471 r, AudioItem i) {
        radio = r;
        item = i;
    }

    /**
     * A null trackInfo still opens the dialog, with empty strings instead of null for artist,
     * album and year.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio131471.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here, and title and description come from item
        // rather than trackInfo.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // resetTrackInfoScroll and clearPendingTask are static methods on the activity that take
        // it as an argument, not direct field writes.
        Radio131471.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio131471.clearPendingTask(radio);
        radio.showDialog(2);
    }
}
