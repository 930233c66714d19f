/*
 * Relays the result of a metadata lookup for one audio item back to its Radio131471. On success
 * the metadata goes to deliverTrackInfo. On failure the failing URL may be recorded on the radio.
 */
package com.fenvetor.missouri;

final class AudioEventHandler implements TrackLoadCallback {

    final Radio131471 radio;
    final AudioItem item;

    AudioEventHandler(Radio131471 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onLoaded(final StreamMetadata metadata) {
        Radio131471.deliverTrackInfo(radio, item, metadata);
    }

    @Override
    public final void onError(final String url, final int errorType) {
        String err = "onError: " + errorType + " for: " + url;

        // Only BAD_URI and NOT_A_STATUS_PAGE store the URL; every other error type leaves
        // lastMetadataHtml unchanged.
        switch (errorType) {
            case MetadataFetchTask.BAD_URI:
            case MetadataFetchTask.NOT_A_STATUS_PAGE:
                // Remember the URL whose metadata lookup failed
                radio.lastMetadataHtml = url;
                break;
            default:
                break;
        }
    }
}
