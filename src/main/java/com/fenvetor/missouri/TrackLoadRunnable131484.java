/*
 * Captures a Radio131484, the AudioItem asked about and its StreamMetadata so that all three are
 * applied together in one step later. trackInfo is not checked for null and reaches setTrackInfo
 * as it is.
 */
package com.fenvetor.missouri;

/** Shows the resolved track metadata on the UI thread. */
final class TrackLoadRunnable131484 implements Runnable {
    final Radio131484 radio;
    final AudioItem item;
    final StreamMetadata trackInfo;

    TrackLoadRunnable131484(Radio131484 radio, AudioItem item, StreamMetadata trackInfo) {
        this.radio = radio;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    /**
     * Dialog 3 is removed and the metadata applied before dialog 2 opens.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, trackInfo);
        // Zero resets the saved scroll position so the new dialog starts at the top.
        radio.trackInfoScrollY = 0;

        // The flag is set before dialog 2 opens. The dialog listeners clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
