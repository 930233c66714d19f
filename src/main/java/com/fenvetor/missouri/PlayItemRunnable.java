/*
 * Shows loaded track metadata: closes dialog 3, stores the item and metadata through setTrackInfo,
 * moves the saved scroll to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.fenvetor.missouri;

final class PlayItemRunnable implements Runnable {
    final Radio131499 radio;
    final AudioItem item;
    final StreamMetadata result;

    PlayItemRunnable(Radio131499 radio, AudioItem item, StreamMetadata result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
