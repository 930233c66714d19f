/*
 * A Runnable that hands an item and its loaded StreamMetadata to Radio131472's applyMetadata, then
 * swaps dialog 3 for dialog 2.
 */
package com.fenvetor.missouri;

final class PlaybackStartTask131472 implements Runnable {

    final Radio131472 radio;
    final AudioItem item;
    final StreamMetadata info;

    PlaybackStartTask131472(Radio131472 r, AudioItem i, StreamMetadata s) {
        radio = r;
        item = i;
        info = s;
    }

    @Override
    public final void run() {
        // Dialog 3 closes before dialog 2 opens. showingTrackInfo is already true when
        // showDialog(2) builds the dialog.
        radio.removeDialog(3);
        radio.applyMetadata(item, info);
        // Each opening starts the details scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
