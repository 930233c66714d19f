/*
 * Holds one item and its loaded metadata until it runs on the thread it is posted to.
 */
package com.fenvetor.missouri;

/**
 * Swaps dialog 3 for dialog 2, filled from the callback's metadata.
 */
final class Radio131488PlayItemRunnable implements Runnable {
    private final Radio131488 radio;
    private final AudioItem item;
    /**
     * callback holds the loaded StreamMetadata that is passed to applyTrackInfo.
     */
    private final StreamMetadata callback;

    Radio131488PlayItemRunnable(Radio131488 radio, AudioItem item, StreamMetadata callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // The host fields are applied after dialog 3 is removed and before showDialog(2) runs.
        radio.applyTrackInfo(item, callback);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
