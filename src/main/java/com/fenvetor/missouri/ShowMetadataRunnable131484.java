/*
 * Runnable that closes dialog 3 and opens dialog 2 once the activity's shared track-info fields
 * are written from one item. No stream metadata is used.
 */
package com.fenvetor.missouri;

/** Shows the track info dialog with only the item's title and description filled in. */
final class ShowMetadataRunnable131484 implements Runnable {
    final Radio131484 radio;
    final AudioItem item;

    ShowMetadataRunnable131484(Radio131484 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        // The pending item is dropped together with the task below, so neither still points at
        // this lookup once the dialog is up.
        radio.pendingInfoItem = null;

        // The item and task are cleared first; the scroll position is reset after the fields.
        radio.metadataTask = null;

        // Only title and description come from the item. The other fields are empty strings, never null.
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
