/*
 * Opens dialog 2 for an item with no looked-up info, after closing dialog 3 and dropping the
 * radio's pending item and task.
 */
package com.fenvetor.missouri;

/**
 * Opens dialog 2 with only the item's title and description. Artist, album, year and shoutcast
 * are always blank here.
 */
final class TrackReadyRunnable131493 implements Runnable {
    final com.fenvetor.missouri.Radio131493 radio;
    final com.fenvetor.missouri.AudioItem item;

    TrackReadyRunnable131493(com.fenvetor.missouri.Radio131493 radio, com.fenvetor.missouri.AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        com.fenvetor.missouri.Radio131493.clearPendingItem(radio);
        // Clearing the pending task before dialog 2 opens means DownloadCancelListener131493 finds
        // nothing to cancel afterwards.
        com.fenvetor.missouri.Radio131493.clearPendingTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resets the offset restored by ScrollRunnable131493, so this item's dialog is not opened
        // at the previous item's position.
        com.fenvetor.missouri.Radio131493.resetTrackInfoScrollY(radio);
        // Cleared again by the cancel and click listeners when dialog 2 is dismissed.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
