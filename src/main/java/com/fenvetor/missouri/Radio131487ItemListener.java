/*
 * Callback for loading one item's stream metadata. On success it passes the metadata and the item
 * to the host's showTrackInfo.
 */
package com.fenvetor.missouri;

final class Radio131487ItemListener implements TrackLoadCallback {
    private final Radio131487 radio;
    private final AudioItem item;

    Radio131487ItemListener(Radio131487 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onLoaded(StreamMetadata metadata) {
        radio.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String html, int code) {
        String message = "onError: " + code + " for: " + html;
        // Only BAD_URI and NOT_A_STATUS_PAGE store the returned html in lastMetadataHtml; other
        // error codes change nothing.
        switch (code) {
            case MetadataFetchTask.BAD_URI:
            case MetadataFetchTask.NOT_A_STATUS_PAGE:
                radio.lastMetadataHtml = html;
                break;
        }
    }
}
