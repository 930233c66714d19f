/*
 * Result listener for a track info fetch on Radio131470. It closes dialog 3, clears pendingItem
 * and infoTask, fills the info fields from the item and the fetched TrackInfo, and opens dialog 2
 * with the scroll reset.
 */
package com.fenvetor.missouri;

final class InfoListener131470 implements TrackInfoListener {

    final Radio131470 radio;
    final AudioItem item;

    InfoListener131470(Radio131470 r, AudioItem i) {
        radio = r;
        item = i;
    }

    /**
     * A null info still opens the dialog, with empty strings instead of null for artist, album
     * and year.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = (info != null) ? info.getArtist() : "";
        radio.infoAlbum = (info != null) ? info.getAlbum() : "";
        radio.infoYear = (info != null) ? info.getYear() : "";
        // The shoutcast field is always cleared here, and title and description come from item
        // rather than info.
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // Set before showDialog; the dialog's OK and cancel listeners set it back to false.
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
