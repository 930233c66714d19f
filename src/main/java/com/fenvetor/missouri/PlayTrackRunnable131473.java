package com.fenvetor.missouri;

/**
 * Shows dialog 2 for a track's metadata and then passes the item's id to the activity.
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
        // access$3000 receives the metadata before access$4400 runs and before the dialog is
        // shown.
        Radio131473.access$3000(radio, audioItem, metadata);
        Radio131473.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Called only after showDialog(2) has been issued.
        Radio131473.access$3900(radio, audioItem.getId());
    }

    final AudioItem audioItem;
    final StreamMetadata metadata;
    final Radio131473 radio;
}
