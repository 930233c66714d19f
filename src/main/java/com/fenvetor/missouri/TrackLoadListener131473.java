/*
 * Relays one item's metadata load. Success goes to radio.showTrackInfo with the item and metadata;
 * a BAD_URI or NOT_A_STATUS_PAGE error stores the returned HTML in lastTrackInfoHtml.
 */
package com.fenvetor.missouri;

final class TrackLoadListener131473
    implements TrackLoadCallback
{

    TrackLoadListener131473(Radio131473 radio, AudioItem audioItem)
    {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(final StreamMetadata trackInfo)
    {
        radio.showTrackInfo(audioItem, trackInfo);
    }

    @Override
    public final void onError(final String html, final int errorCode)
    {
        // Any other error code leaves lastTrackInfoHtml as it was.
        switch (errorCode)
        {
        case MetadataFetchTask.BAD_URI:
        case MetadataFetchTask.NOT_A_STATUS_PAGE: 
            radio.lastTrackInfoHtml = html;
            break;
        }
    }

    final AudioItem audioItem;
    final Radio131473 radio;
}
