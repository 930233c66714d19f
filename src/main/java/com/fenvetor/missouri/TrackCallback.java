package com.fenvetor.missouri;

/**
 * Passes loaded stream metadata for one item back to the activity.
 */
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
        this.radio.postTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String string, int n) {
        String message = "onError: " + n + " for: " + string;
        // Only codes -3 and -1 fall through to store the string in lastBad7Html; others are
        // ignored.
        switch (n) {
            default: {
                return;
            }
            case -3: 
            case -1: 
        }
        this.radio.lastBad7Html = string;
    }
}
