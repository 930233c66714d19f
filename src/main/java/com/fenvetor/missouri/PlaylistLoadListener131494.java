/*
 * Routes the result of one metadata request to the radio. A success is handed on to showMetadata
 * together with the item captured at construction, and an error only updates lastHtml for two
 * error codes.
 */
package com.fenvetor.missouri;

/**
 * Passes loaded stream metadata on to showMetadata with the item it was requested for.
 */
final class PlaylistLoadListener131494 implements com.fenvetor.missouri.TrackLoadCallback {
    final com.fenvetor.missouri.Radio131494 radio;
    final com.fenvetor.missouri.AudioItem item;

    PlaylistLoadListener131494(com.fenvetor.missouri.Radio131494 radio, com.fenvetor.missouri.AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onLoaded(com.fenvetor.missouri.StreamMetadata streamMetadata) {
        radio.showMetadata(item, streamMetadata);
    }

    @Override
    public void onError(String html, int errorCode) {
        String message = "onError: " + errorCode + " for: " + html;
        switch (errorCode) {
            // BAD_URI and NOT_A_STATUS_PAGE store the returned html in lastHtml, and any other
            // code leaves it unchanged. Neither path calls showMetadata, so an error shows
            // nothing.
            case MetadataFetchTask.BAD_URI:
            case MetadataFetchTask.NOT_A_STATUS_PAGE:
                radio.lastHtml = html;
                return;
            default:
                return;
        }
    }
}
