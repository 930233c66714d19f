/*
 * Takes the result of a TrackInfo lookup for one AudioItem. It clears pendingInfoItem and
 * metadataTask on Radio131484 and rewrites every track-info field, so nothing from an earlier item
 * remains.
 */
package com.fenvetor.missouri;

/** Fills in the track info fields from the looked-up metadata and shows the track info dialog. */
final class PlayerMetadataCallback131484 implements TrackInfoListener {
    final Radio131484 radio;
    final AudioItem item;

    PlayerMetadataCallback131484(Radio131484 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo meta) {
        // Dialog 3 is removed before any field is set.
        radio.removeDialog(3);

        radio.pendingInfoItem = null;

        radio.trackInfoTitle = item.getTitle();

        // A null result still opens dialog 2, with empty artist, album and year. Title and description
        // always come from the item.
        if (meta != null) {
            radio.trackInfoArtist = meta.getArtist();
            radio.trackInfoAlbum = meta.getAlbum();
            radio.trackInfoYear = meta.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // This path never sets Shoutcast data, so the field is blanked to hide a previous stream's
        // value.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // The details open at the top.
        radio.trackInfoScrollY = 0;

        // Here the task is cleared after the fields are filled. In ShowMetadataRunnable131484 it is
        // cleared before.
        radio.showingTrackInfo = true;
        radio.metadataTask = null;
        radio.showDialog(2);
    }
}
