/*
 * Switches Radio131496 from dialog 3 to dialog 2 once an item's StreamMetadata is ready. The field
 * named callback holds that StreamMetadata, which loadTrackInfo receives with the item.
 */
package com.fenvetor.missouri;

/**
 * Runnable that displays track metadata after it has been loaded.
 */
final class LoadTrackRunnable131496 implements Runnable {
    final Radio131496 radio;
    final AudioItem item;
    final StreamMetadata callback;

    LoadTrackRunnable131496(Radio131496 radio, AudioItem item, StreamMetadata callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Removes dialog 3, fills and refreshes track info, sets the flag, and shows dialog 2.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.loadTrackInfo(item, callback);
        // The scroll is reset so the new text starts at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
