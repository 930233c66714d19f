/*
 * Callback given to a track load for one AudioItem. On success it hands the item and the metadata
 * to Radio131470.postTrackInfo, and on failure it may store the URL in lastBadHtml.
 */
package com.fenvetor.missouri;

/**
 * Forwards loaded metadata for item. A failure only records the URL.
 */
final class DownloadListener131470 implements TrackLoadCallback {

    final Radio131470 radio;
    /**
     * Kept so the result is paired with the item it was requested for.
     */
    final AudioItem item;

    DownloadListener131470(Radio131470 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onLoaded(final StreamMetadata metadata) {
        radio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(final String url, final int errorType) {
        // Only error types -3 and -1 record the URL; any other type leaves lastBadHtml as it was.
        if (errorType == -3 || errorType == -1) {
            radio.lastBadHtml = url;
        }
    }
}
