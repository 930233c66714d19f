/*
 * Closes dialog 3, fills the screen's track info from the item and metadata, refreshes the track
 * info views, then marks the info as showing and opens dialog 2. The fill must come before the
 * view update so the views show the new values.
 */
package com.fenvetor.missouri;

final class PlayTrackRunnable131474
    implements Runnable
{

    PlayTrackRunnable131474(Radio131474 radio, AudioItem audioItem, StreamMetadata metadata)
    {
        this.radio = radio;
        this.audioItem = audioItem;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio131474.fillTrackInfo(radio, audioItem, metadata);
        Radio131474.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem audioItem;
    final StreamMetadata metadata;
    final Radio131474 radio;
}
