/*
 * Runnable that applies a loaded StreamMetadata for one item through
 * Radio131503.setStreamTrackInfo. It then resets the scroll and swaps dialog 3 for dialog 2.
 */
package com.fenvetor.missouri;

/**
 * Fills the track info from the loaded metadata and replaces dialog 3 with dialog 2.
 */
final class TrackLoadRunnable131503
        implements
        Runnable
{

    final AudioItem item;
    final Radio131503 radio;
    final StreamMetadata result;

    TrackLoadRunnable131503(Radio131503 radio,
			AudioItem audioitem,
			StreamMetadata streammetadata)
    {
        super();
        this.radio = radio;
        item = audioitem;
        result = streammetadata;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.setStreamTrackInfo(item, result);
        // The order matters: content first, then scroll 0 and the flag, so dialog 2 opens at the
        // top with the new data.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
