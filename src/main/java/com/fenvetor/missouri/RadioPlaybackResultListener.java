/*
 * Routes a metadata load result for one AudioItem to Radio131496: a loaded StreamMetadata goes to
 * showTrackInfo together with the item, while an error keeps only its HTML.
 */
package com.fenvetor.missouri;

/**
 * TrackLoadCallback implementation for loading playback metadata.
 */
final class RadioPlaybackResultListener implements TrackLoadCallback {
    final Radio131496 radio;
    final AudioItem item;

    RadioPlaybackResultListener(Radio131496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onLoaded(StreamMetadata callback) {
        radio.showTrackInfo(item, callback);
    }

    @Override
    public void onError(String HTML, int errorCode) {
        String message = "onError: " + errorCode + " for: " + HTML;

        // BAD_URI falls through to NOT_A_STATUS_PAGE, so both save the HTML in mLastBad7Html; any
        // other code is ignored.
        switch (errorCode) {
            case MetadataFetchTask.BAD_URI:
            case MetadataFetchTask.NOT_A_STATUS_PAGE:
                radio.mLastBad7Html = HTML;
        }
    }
}
