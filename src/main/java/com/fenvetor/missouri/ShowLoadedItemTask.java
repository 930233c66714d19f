package com.fenvetor.missouri;

final class ShowLoadedItemTask
implements Runnable {
    final Radio131491 radio;
    final AudioItem item;
    final StreamMetadata info;

    ShowLoadedItemTask(Radio131491 radio2, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio2;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    /**
     * Dialog 3 is removed before dialog 2 opens. The now-playing line is left as it is.
     */
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.showTrackInfo(this.item, this.info);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
