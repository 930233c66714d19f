/*
 * Built for one AudioItem of Radio131484 and handed to a metadata lookup. onLoaded pairs the
 * result with that item for showTrackMetadata, and onError can only change lastBadHtml.
 */
package com.fenvetor.missouri;

/** Passes resolved stream metadata for the selected item back to the activity. */
final class PlayerResolveListener131484 implements TrackLoadCallback {
    final Radio131484 radio;
    /**
     * Fixed at construction, so a result that arrives late still goes to the item the lookup was
     * started for.
     */
    final AudioItem item;

    PlayerResolveListener131484(Radio131484 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onLoaded(StreamMetadata meta) {
        // Only a successful resolve reaches the activity.
        radio.showTrackMetadata(item, meta);
    }

    @Override
    public void onError(String url, int httpStatus) {
        String strStatusCode = "onError: " + httpStatus + " for: " + url;

        // Only the -3 and -1 codes store the URL in lastBadHtml. Every other status is dropped.
        switch (httpStatus) {
        case MetadataFetchTask.BAD_URI:
        case MetadataFetchTask.NOT_A_STATUS_PAGE:
            radio.lastBadHtml = url;
            break;
        default:
            break;
        }
    }
}
