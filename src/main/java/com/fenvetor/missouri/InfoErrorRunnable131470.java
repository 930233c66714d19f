/*
 * Ends a pending info request on Radio131470 and opens dialog 2 from the item alone: it removes
 * dialog 3, drops pendingItem and infoTask, and resets the scroll.
 */
package com.fenvetor.missouri;

/**
 * Opens the track dialog with only item's title and description. Every other field is emptied, so
 * values from an earlier track do not show.
 */
final class InfoErrorRunnable131470 implements Runnable {

    final Radio131470 radio;
    final AudioItem item;

    InfoErrorRunnable131470(Radio131470 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoTask = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The flag is set before showDialog; InfoOkListener131470 or InfoCancelListener131470 sets
        // it to false again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
