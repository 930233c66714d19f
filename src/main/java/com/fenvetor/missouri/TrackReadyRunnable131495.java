/*
 * Replaces dialog 3 with dialog 2 once metadata for the item is available, with the scroll offset
 * reset.
 */
package com.fenvetor.missouri;

/**
 * Applies fetched stream metadata and shows dialog 2.
 */
final class TrackReadyRunnable131495 implements Runnable {
    final com.fenvetor.missouri.Radio131495 radio;
    final com.fenvetor.missouri.AudioItem item;
    final com.fenvetor.missouri.StreamMetadata info;

    TrackReadyRunnable131495(com.fenvetor.missouri.Radio131495 radio, com.fenvetor.missouri.AudioItem audioItem, com.fenvetor.missouri.StreamMetadata streamMetadata) {
        this.radio = radio;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // The radio's pending state is not cleared on this path; only the track-info fields,
        // scroll offset and showing flag change.
        radio.setTrackInfo(item, info);
        // A zero offset means the dialog's scroll view starts at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
