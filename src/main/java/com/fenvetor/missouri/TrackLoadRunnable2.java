package com.fenvetor.missouri;

/**
 * Applies loaded metadata to the item, replaces dialog 3 with dialog 2, then starts a metadata
 * task for the item's URL.
 */
final class TrackLoadRunnable2
        implements
        Runnable
{

    final AudioItem item;
    final Radio131503 radio;
    final StreamMetadata result;

    TrackLoadRunnable2(Radio131503 radio,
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
        radio.applyMetadata(item, result);
        Radio131503.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Started after the dialog is shown. It receives the item's URL, not the loaded metadata.
        Radio131503.startMetadataTask(radio,
                item.getUrl());
    }
}
