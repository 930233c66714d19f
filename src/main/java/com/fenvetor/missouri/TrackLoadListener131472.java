/*
 * Relays one audio item's metadata load. On success the item and metadata go to
 * radio.postMetadata; a BAD_URI or NOT_A_STATUS_PAGE error keeps the returned HTML in
 * radio.lastHtml.
 */
package com.fenvetor.missouri;

final class TrackLoadListener131472
    implements TrackLoadCallback
{
    TrackLoadListener131472(Radio131472 radio, AudioItem audioItem)
    {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(final StreamMetadata trackInfo)
    {
        radio.postMetadata(audioItem, trackInfo);
    }

    @Override
    public final void onError(final String html, final int errorCode)
    {
        // Other error codes are ignored and lastHtml keeps its earlier value.
        switch (errorCode)
        {
        case MetadataFetchTask.BAD_URI: case MetadataFetchTask.NOT_A_STATUS_PAGE: 
            radio.lastHtml = html;
            break;
        }
    }

    final AudioItem audioItem;
    final Radio131472 radio;
}
