/*
 * Takes the result of loading metadata for one AudioItem and passes success on to loadTrackInfo
 * with that item.
 */
package com.fenvetor.missouri;

final class TrackItemCallback implements TrackLoadCallback {
    final Radio131499 radio;
    final AudioItem item;

    TrackItemCallback(Radio131499 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata) {
        this.radio.loadTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String error, int errorCode) {
        String message = "onError: " + errorCode + " for: " + error;
        switch (errorCode) {
            // For BAD_URI and NOT_A_STATUS_PAGE the error text is kept in lastBadHtml; every other
            // code is ignored.
            case MetadataFetchTask.BAD_URI:
            case MetadataFetchTask.NOT_A_STATUS_PAGE:
                this.radio.lastBadHtml = error;
                return;
            default:
                return;
        }
    }
}
