/*
 * Opens dialog 2 for an item with no metadata. Title and description come from the item and the
 * other fields are blank, after dialog 3, pendingItem and metadataTask are cleared.
 */
package com.fenvetor.missouri;

final class TrackReadyRunnable131494b implements Runnable {
    final com.fenvetor.missouri.Radio131494 radio;
    final com.fenvetor.missouri.AudioItem item;

    TrackReadyRunnable131494b(com.fenvetor.missouri.Radio131494 radio, com.fenvetor.missouri.AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        // With metadataTask null, a later cancel of dialog 3 finds no task in
        // DownloadCancelListener131494.
        radio.metadataTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Reset so ScrollRunnable131494 scrolls the new dialog to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
