/*
 * Callback for loading one item's stream metadata. On success it hands the item and the metadata
 * to the host's postTrackInfo.
 */
package com.fenvetor.missouri;

final class Radio131488ItemListener implements TrackLoadCallback {
    private final Radio131488 radio;
    private final AudioItem item;

    Radio131488ItemListener(Radio131488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onLoaded(StreamMetadata metadata) {
        radio.postTrackInfo(item, metadata);
    }

    @Override
    public void onError(String html, int code) {
        String message = "onError: " + code + " for: " + html;
        // Only BAD_URI and NOT_A_STATUS_PAGE keep the returned html in lastHtml; other error codes
        // change nothing.
        switch (code) {
            case MetadataFetchTask.BAD_URI:
            case MetadataFetchTask.NOT_A_STATUS_PAGE:
                radio.lastHtml = html;
                break;
        }
    }
}
