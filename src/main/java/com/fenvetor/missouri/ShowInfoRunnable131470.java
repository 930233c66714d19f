/*
 * Runnable that swaps dialog 3 for dialog 2 after fillTrackInfo writes the activity's track-info
 * fields from an item and its stream metadata. The scroll offset is reset to the top before the
 * dialog opens.
 */
package com.fenvetor.missouri;

final class ShowInfoRunnable131470 implements Runnable {

    final Radio131470 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowInfoRunnable131470(Radio131470 r, AudioItem i, StreamMetadata s) {
        radio = r;
        item = i;
        metadata = s;
    }

    @Override
    public final void run() {
        // Dialog 3 closes before dialog 2 opens. showingTrackInfo is already true when
        // showDialog(2) builds the dialog.
        radio.removeDialog(3);
        radio.fillTrackInfo(item, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
