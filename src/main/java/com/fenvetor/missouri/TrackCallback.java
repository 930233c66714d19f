/*
 * Receives the outcome of a track-info load for one AudioItem on a Radio131491. Metadata goes with
 * that item to postTrackInfo, and some error codes store the failing URL.
 */
package com.fenvetor.missouri;

final class TrackCallback
implements TrackLoadCallback {
    final Radio131491 radio;
    final AudioItem item;

    TrackCallback(Radio131491 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(StreamMetadata streamMetadata) {
        // The item captured at construction ties the returned metadata to the track it was
        // requested for.
        this.radio.postTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        // Only BAD_URI and NOT_A_STATUS_PAGE fall through to store the URL in lastBad7Html; others
        // are ignored.
        switch (errorCode) {
            default: {
                return;
            }
            case MetadataFetchTask.BAD_URI: 
            case MetadataFetchTask.NOT_A_STATUS_PAGE: 
        }
        // A later matching error overwrites the URL stored earlier; other codes leave lastBad7Html
        // as it was.
        this.radio.lastBad7Html = url;
    }
}
