package com.fenvetor.missouri;

/**
 * Shows dialog 2 for a track's metadata.
 */
final class PlayTrackRunnable131473
    implements Runnable
{
    PlayTrackRunnable131473(Radio131473 radio, AudioItem audioItem,
                                    StreamMetadata metadata)
    {
        this.radio = radio;
        this.audioItem = audioItem;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // The fields are filled and the scroll reset before the dialog is shown.
        radio.fillTrackInfo(audioItem, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem audioItem;
    final StreamMetadata metadata;
    final Radio131473 radio;
}
