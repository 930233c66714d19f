/*
 * Shows fetched track details. It removes dialog 3, copies the item and metadata into the radio,
 * resets the scroll position, sets showingTrackInfo and then shows dialog 2.
 */
package com.fenvetor.missouri;

final class PlaybackStartTask implements Runnable {

    final Radio131471 radio;
    final AudioItem item;
    final StreamMetadata info;

    PlaybackStartTask(Radio131471 r, AudioItem i, StreamMetadata s) {
        radio = r;
        item = i;
        info = s;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio131471.applyTrackInfo(radio, item, info);
        Radio131471.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
