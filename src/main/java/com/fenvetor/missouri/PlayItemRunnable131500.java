/*
 * Applies one item's loaded StreamMetadata to Radio131500 through setStreamTrackInfo and opens the
 * track-info dialog. The item and result are fixed at construction, so a later run still shows the
 * pair that was requested.
 */
package com.fenvetor.missouri;

/**
 * Swaps dialog 3 for dialog 2 after the item's metadata has arrived.
 */
final class PlayItemRunnable131500 implements Runnable {
    final Radio131500 radio;
    final AudioItem item;
    final StreamMetadata result;

    PlayItemRunnable131500(Radio131500 radio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    @Override
    public final void run() {
        // Removing dialog 3 first keeps both dialogs from showing at once.
        this.radio.removeDialog(3);
        this.radio.setStreamTrackInfo(this.item, this.result);
        // The new details open at the top.
        this.radio.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag holds when the dialog appears.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
