/*
 * Routes the result of a metadata load for one AudioItem back to Radio131495: a successful load
 * goes to applyTrackInfo, and an error only records its HTML.
 */
package com.fenvetor.missouri;

/**
 * TrackLoadCallback implementation for loading playback metadata.
 */
final class PlaybackResultListener implements TrackLoadCallback {
    final Radio131495 radio;
    final AudioItem item;

    PlaybackResultListener(Radio131495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }


    @Override
    public final void onLoaded(StreamMetadata metadata) {
        radio.applyTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String html, int status) {
        String message = "onError: " + status + " for: " + html;

        // BAD_URI falls through to NOT_A_STATUS_PAGE, so both store the HTML in lastHtml; any
        // other status does nothing.
        switch (status) {
            case MetadataFetchTask.BAD_URI:
            case MetadataFetchTask.NOT_A_STATUS_PAGE:
                radio.lastHtml = html;
        }
    }
}
